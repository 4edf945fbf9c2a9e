/*
 * Defines the view and presenter pair for choosing labels and uploading a post. The presenter
 * fetches the user's labels and the recommended unchosen ones and uploads video or image posts
 * with title, content, areas and types. The view gets back label lists, upload progress and
 * flagged words.
 */
package com.calrefen.ci101.upload.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.upload.bean.TypeItem;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeContract {
    public interface View extends BaseView {
        void setLabels(List<TypeItem> data);

        void setUnChooseLabel(List<Label> data);

        /**
         * Reports bytes written so far against the total; done marks the end of the upload.
         */
        void setProgress(long writtenBytes, long totalBytes, boolean done);

        void hasErrWords(String w);
    }

    public interface Presenter {
        //获取标签
        void getLabels();

        //获取推荐未选标签
        void getUnChoose();

        void uploadVideo(String title, String content, String areas, String typeList, String coverUrl, String type
                , long duration
                , ArrayList<GroupInfor> area);

        void uploadImage(String title, String content, String areas, ArrayList<String> typeList
                , long duanZi
                , ArrayList<GroupInfor> area);
    }
}
