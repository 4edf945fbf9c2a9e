/*
 * Builds StateListDrawable backgrounds that switch between a normal and an alternate image. The
 * images come either from drawable resources, applied right away, or from URLs loaded by Glide.
 * The network variants block on Glide inside an AsyncTask background thread and apply the result
 * in onPostExecute on the main thread. They load through ContextUtil's application context, so no
 * caller Context is needed.
 */
package com.calrefen.ci101.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SelectorUtil {

    /**
     * The pressed entry is added first because a StateListDrawable shows the first entry whose
     * states match; the second entry covers the not-pressed case.
     */
    public static void addSelectorFromDrawable(Context context, int normal, int press, ImageView imageView) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal11 = context.getResources().getDrawable(normal);
        Drawable press3 = context.getResources().getDrawable(press);
        bg.addState(new int[]{android.R.attr.state_pressed}, press3);
        bg.addState(new int[]{-android.R.attr.state_pressed}, normal11);
        imageView.setBackgroundDrawable(bg);
    }

    public static void addSelectorFromDrawable(Context context, int normal, int press, Button button) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal11 = context.getResources().getDrawable(normal);
        Drawable press3 = context.getResources().getDrawable(press);
        bg.addState(new int[]{android.R.attr.state_pressed}, press3);
        bg.addState(new int[]{-android.R.attr.state_pressed}, normal11);
        button.setBackgroundDrawable(bg);

    }

    /**
     * Any load failure makes doInBackground return null, and onPostExecute then sets that null as
     * the background, clearing it.
     */
    public static void addSeletorFromNet(String normalUrl, String pressUrl, ImageView imageView) {
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... voids) {
                try {
                    StateListDrawable bg = new StateListDrawable();
                    Drawable normal11 = loadImageFromNet(normalUrl);
                    Drawable press3 = loadImageFromNet(pressUrl);
                    bg.addState(new int[]{android.R.attr.state_pressed}, press3);
                    bg.addState(new int[]{-android.R.attr.state_pressed}, normal11);
                    return bg;

                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                imageView.setBackground(drawable);

            }
        }.execute();
    }

    /**
     * Unlike the ImageView variant, the states are keyed on selected rather than pressed, and the
     * images are sized to w by h. A failed load falls back to the resource res.
     */
    public static void addSeletorFromNet(String normalUrl, String pressUrl, Button button, int res, int w, int h) {
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... voids) {
                try {
                    StateListDrawable bg = new StateListDrawable();
                    Drawable normal11 = loadImageFromNet(normalUrl, w, h);
                    Drawable press3 = loadImageFromNet(pressUrl, w, h);
                    bg.addState(new int[]{android.R.attr.state_selected}, press3);
                    bg.addState(new int[]{-android.R.attr.state_selected}, normal11);
                    return bg;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                if (drawable == null) {
                    button.setBackgroundResource(res);
                } else {
                    button.setBackground(drawable);
                }
            }
        }.execute();
    }

    /**
     * submit().get() waits for Glide to finish, so it must run off the main thread, as it does in
     * the doInBackground callers; load errors surface as the thrown exception.
     */
    private static Drawable loadImageFromNet(String url, int w, int h) throws Exception {
        return Glide.with(ContextUtil.getInstance().getApplicationContext())
                .asDrawable()
                .apply(new RequestOptions().override(w, h))
                .load(url)
                .submit()
                .get();
    }

    private static Drawable loadImageFromNet(String url) throws Exception {
        return Glide.with(ContextUtil.getInstance().getApplicationContext())
                .asDrawable()
                .load(url)
                .submit()
                .get();

    }

}
