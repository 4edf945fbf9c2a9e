// Stand-in for Umeng push (not served by any registry): one pushed message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    // Text of a custom (silent) message.
    public String custom;
    // Key/value extras of a notification.
    public Map<String, String> extra;
}
