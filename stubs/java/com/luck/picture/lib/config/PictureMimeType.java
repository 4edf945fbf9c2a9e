// Stand-in for PictureSelector (not served by any registry): which kind of media the picker lists.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofVideo() {
        return 2;
    }
}
