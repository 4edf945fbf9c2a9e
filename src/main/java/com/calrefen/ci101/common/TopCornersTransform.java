/*
 * Glide bitmap transformation that center-crops the image to the requested size, then rounds only
 * its two top corners with a radius of 4 dp converted to pixels by Tools.dip2px. topCorners draws
 * an opaque white mask and paints the cropped image through it.
 */
package com.calrefen.ci101.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.calrefen.ci101.util.Tools;

import java.security.MessageDigest;

public class TopCornersTransform extends BitmapTransformation {
    public TopCornersTransform(){

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return topCorners(pool,TransformationUtils.centerCrop(pool,toTransform,outWidth,outHeight));
    }

    private Bitmap topCorners(BitmapPool pool, Bitmap bitmap) {
        Bitmap bitmapout = null;
        if (bitmap == null) {
            return null;
        }

        // Reuses a same-size bitmap from Glide's pool when one is available; otherwise it
        // allocates one.
        bitmapout = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmapout == null)
            bitmapout = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        float roundPx = Tools.dip2px(4);

        Canvas canvas = new Canvas(bitmapout);
        final Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // White mask: the rounded rect over the top half gives the rounded top corners. The plain
        // rect covers the body from roundPx down to the bottom edge.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()/2), roundPx, roundPx, paint);
        // Example: for a 100×60 image and a radius of 8 px, the round rect spans rows 0–30 and
        // this rect spans rows 8–60, covering the round rect's lower corners so only the top two
        // stay curved.
        canvas.drawRect(new Rect(0, (int)roundPx, bitmap.getWidth(), bitmap.getHeight()), paint);

        // SRC_IN keeps the image's pixels only where the mask is opaque, leaving the cut-off
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmapout;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
