/*
 * Pairs a presenter for starred items with its view: it loads starred shares and stars by token,
 * toggles likes on a ListItem, and cancels a star by id and list position, which
 * View.cancelStarSuccess also takes.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.ListItem;

public class UserStarsContract {
    public interface Presenter extends IBasePresenter {
        void getStarShare(String token);
        void getStar(String token);
        void addLike(ListItem item);
        void cancelLike(ListItem item);
        void cancelStar(String id,final int position);
    }
    public interface View extends BaseView {
        void addLikeSuccess(String id);
        void cancelLikeSuccess(String id);
        void cancelStarSuccess(int position);
    }
}
