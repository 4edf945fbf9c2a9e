package com.calrefen.ci101.common.cardbanner.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image; datas is the image URL of the item.
 */
public interface CardImageLoader {
    void load(Context context, ImageView imageView, Object datas);
}
