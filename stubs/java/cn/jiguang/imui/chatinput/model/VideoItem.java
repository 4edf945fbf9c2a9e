// Stand-in for the IMUI chat UI library (not served by any registry): a chosen video with its length in seconds.
package cn.jiguang.imui.chatinput.model;

public class VideoItem extends FileItem {
    private final long mDuration;

    public VideoItem(String path, String name, String size, String date, long duration) {
        super(path, name, size, date);
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public Type getType() {
        return Type.Video;
    }
}
