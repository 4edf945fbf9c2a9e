package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Log collector, shaped as c.java needs it: zips the newest log files of <external files>/logs that
 * were written between two dates into one file.
 */
class a {
    private int maxFiles = Integer.MAX_VALUE;

    void a(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /** The zip in outDir, or null when no log file falls in the range or writing fails. */
    File a(Context context, Date start, Date end, File outDir) {
        File[] logs = new File(context.getExternalFilesDir(null), "logs").listFiles();
        if (logs == null) return null;
        List<File> picked = new ArrayList<>();
        for (File f : logs) {
            long t = f.lastModified();
            if (f.isFile() && t >= start.getTime() && t <= end.getTime()) picked.add(f);
        }
        if (picked.isEmpty()) return null;
        Collections.sort(picked, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        File out = new File(outDir, "log_" + start.getTime() + "_" + end.getTime() + ".zip");
        byte[] buf = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (File f : picked.subList(0, Math.min(maxFiles, picked.size()))) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) zip.write(buf, 0, n);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            out.delete();
            return null;
        }
        return out;
    }
}
