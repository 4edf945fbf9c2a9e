/*
 * Inner subclass of b.b_2 tied to its outer b. b() creates a .logcache folder under the owner's
 * external files directory, then stores in field a the File that a new a() returns for the count,
 * both dates and that folder. c() relies on b() having run first: when that file exists, it adds
 * an entry built from e, f, the file and g to the owner's list a, then calls back into b with 0L.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * 把指定日期范围内的日志收集到 .logcache 目录，收集成功后加入外部类的队列
 */
class c extends b.b_2 {

    /**
     * 收集得到的缓存文件
     */
    File a;

    /**
     * 外部类
     */
    final b h;

    /**
     * 传给日志收集器的数量参数
     */
    final int b_3;

    /**
     * 文件的开始日期
     */
    final Date c;

    /**
     * 文件的结束日期
     */
    final Date d_4;

    /**
     * Passed on unchanged, together with f and g, to the entry that c() queues.
     */
    final String e;

    final String f;

    final boolean g;

    /**
     * 构造函数
     *
     * @param maxFiles     传给日志收集器的数量参数
     * @param startDate    开始日期
     * @param endDate      结束日期
     */
    c(final b Owner, int maxFiles, Date startDate, Date endDate, String userId, String deviceId, boolean forceUpload) {
        Owner.super();
        h = Owner;
        b_3 = maxFiles;

        c = startDate;
        d_4 = endDate;

        e = userId;
        f = deviceId;

        g = forceUpload;
    }

    @Override
    public void b() {
        // When this returns false, b() leaves a null, so c() queues nothing.
        if (!com.xiaomi.channel.commonutils.file.d.d()) {
            return;
        }

        try {
            File cacheDir = new File(h.b_3.getExternalFilesDir(null) + "/.logcache");
            cacheDir.mkdirs();

            if (cacheDir.isDirectory()) {
                a logCollector = new a();

                logCollector.a(b_3);
                a = logCollector.a(h.b_3, c, d_4, cacheDir);
            }
        } catch (NullPointerException e) {
            // 出错时不生成缓存文件
        }
    }

    @Override
    public void c() {
        if (a != null && a.exists()) {
            h.a.add(h.new c(e, f, a, g));
        }
        // Runs whether or not an entry was queued.
        b.access$32800(h, 0L);
    }
}
