// Stand-in for the IMUI chat UI library (not served by any registry): a picture or video chosen in the input's gallery panel.
package cn.jiguang.imui.chatinput.model;

import java.io.File;

public class FileItem {
    // The ordinal is sent to the server as the upload type: keep the order.
    public enum Type { Image, Video }

    private final String mFilePath;

    public FileItem(String path, String name, String size, String date) {
        mFilePath = path;
    }

    public String getFilePath() {
        return mFilePath;
    }

    // Bytes, read from the file.
    public long getLongFileSize() {
        return new File(mFilePath).length();
    }

    public Type getType() {
        return Type.Image;
    }
}
