// Stand-in for BGAPhotoPicker (not served by any registry): names the file a camera shot is saved to.
package cn.bingoogolapple.photopicker.util;

import java.io.File;

public class BGAPhotoHelper {
    private final String mCameraFilePath;

    public BGAPhotoHelper(File cameraFileDir) {
        mCameraFilePath = new File(cameraFileDir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public String getCameraFilePath() {
        return mCameraFilePath;
    }
}
