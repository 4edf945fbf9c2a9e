/*
 * Measures files or whole directory trees and prepares images for upload. Sizes are summed
 * recursively in bytes and then divided into the chosen unit. An image is first read for its
 * bounds to pick a power-of-two sample size, then decoded, turned upright from its EXIF
 * orientation, and written as a new JPEG in the cache directory. uploadImage runs that step for a
 * list of paths on a background thread.
 */
package com.calrefen.ci101.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * File sizes and image compression before upload.
 */
public class FileUtils {
    /**
     * Values of the sizeType argument. Any other value returns plain bytes.
     */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;
    // Longest side kept when compressing.
    private static final int MAX_SIDE = 1920;

    // Size of a file or a whole directory, in B (1), KB (2), MB (3) or GB (4).
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // A null path counts as size 0.
        long size = filePath == null ? 0 : sizeOf(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024d;
            case SIZETYPE_MB:
                return size / 1048576d;
            case SIZETYPE_GB:
                return size / 1073741824d;
            default:
                return size;
        }
    }

    /**
     * Adds up every file below a directory. A directory that cannot be listed, or a path that does
     * not exist, adds 0.
     */
    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.exists() ? file.length() : 0;
    }

    // Decodes srcPath (downscaled, upright), writes it as a new JPEG at quality and returns its path.
    public String saveImageToSD(String srcPath, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + srcPath);
        }
        int sample = 1;
        // Doubles the sample only while the halved longest side still reaches MAX_SIDE. For
        // 4000x3000: 4000/2 = 2000 is at least 1920, so sample becomes 2; 4000/4 = 1000 is not, so
        // it stops and the decode is about 2000x1500. For 3000 wide, 1500 is below 1920, so the
        // sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so this decode returns pixels rather than bounds only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + srcPath);
        }
        // Decoding ignores EXIF orientation, so the rotation is applied by hand.
        int degrees = rotation(srcPath);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source itself when nothing changes, so the source is
            // recycled only when it is a new bitmap.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        String dir = ContextUtil.getCachePath();
        if (dir == null) {
            dir = ContextUtil.getInstance().getCacheDir().getPath();
        }
        // The nanoTime suffix gives each call its own file name.
        File out = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                throw new IOException("compress failed: " + srcPath);
            }
        } finally {
            // Runs on success and on failure, so the bitmap's memory is freed either way.
            bitmap.recycle();
        }
        return out.getPath();
    }

    /**
     * Only the three rotation tags count. Flipped orientations, a missing tag or an unreadable
     * file give 0.
     */
    private static int rotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    // Compresses every image off the main thread; the File[] (same order) or the error arrives on the main thread.
    public void uploadImage(final ArrayList<String> paths, Observer<File[]> observer) {
        // The first failing path stops the batch, and its IOException goes to onError instead of a
        // partial array.
        Observable.fromCallable(() -> {
            File[] files = new File[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                files[i] = new File(saveImageToSD(paths.get(i), 50));
            }
            return files;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
