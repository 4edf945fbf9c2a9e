// Stand-in for XUpdate (not served by any registry): receives the update log lines.
package com.xuexiang.xupdate.logs;

public interface ILogger {
    void log(int priority, String tag, String msg, Throwable tr);
}
