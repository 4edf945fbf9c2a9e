// Stand-in for the IMUI chat UI library (not served by any registry): results of the camera panel.
package cn.jiguang.imui.chatinput.listener;

public interface OnCameraCallbackListener {
    void onTakePictureCompleted(String path);

    void onStartVideoRecord();

    void onFinishVideoRecord(String path);

    void onCancelVideoRecord();
}
