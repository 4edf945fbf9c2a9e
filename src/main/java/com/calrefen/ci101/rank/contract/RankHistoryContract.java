package com.calrefen.ci101.rank.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.upload.bean.TypeItem;

import java.util.List;

/**
 * getHistory: type 1 authors, 2 works; the result reaches the view through setRefresh.
 */
public class RankHistoryContract {
    public interface View extends BaseView {
        void setLabelPop(List<TypeItem> labels);
    }

    public interface Presenter extends IBasePresenter {
        void getLabels();
        void getHistory(int type, String timeType, String labelId, String bTime);
    }
}
