package com.calrefen.ci101.rank.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

/**
 * getList: rankType 1 authors, otherwise works; type is the period; a labelId of "0" means all.
 */
public class RankListContract {
    public interface View extends BaseView {
        void addStarSuccess();
        void cancelStarSuccess();
    }

    public interface Presenter extends IBasePresenter {
        void getList(int rankType, int type, String labelId);
        void addStar(String userid);
        void cancelStar(String userid);
    }
}
