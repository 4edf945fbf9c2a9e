package com.calrefen.ci101.rank.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.upload.bean.TypeItem;

import java.util.List;

/**
 * Pairs the ranking screen's view, which receives label items for a popup, with a presenter that
 * loads those labels.
 */
public class RankContract {
    public interface View extends BaseView {
        void setLabelPop(List<TypeItem> labels);
    }

    public interface Presenter extends IBasePresenter {
        void getLabels();
    }
}
