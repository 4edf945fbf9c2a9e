/*
 * Presenter loads videos using an Android Context and returns the list to the view through
 * setVideos.
 */
package com.calrefen.ci101.upload.contract;

import android.content.Context;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.upload.bean.Video;

import java.util.List;

public class VideoContract {
    public interface View extends BaseView {
        void setVideos(List<Video> list);
    }

    public interface Presenter {
        void getVideos(Context context);
    }
}
