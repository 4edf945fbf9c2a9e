/*
 * Pairs a presenter for the user's own shares with its view: loading is paged by string page and
 * page size, and like and unlike each have a matching view callback keyed by id.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.ListItem;

public class MyShareContract {
    public interface Presenter extends IBasePresenter {
        void getMyShare(String token,String page,String pageSize);
        void addLike(ListItem item);
        void cancelLike(ListItem item);
        void delMyShare(String cid,int position);
    }
    public interface View extends BaseView {
        void addLikeSuccess(String id);
        void cancelLikeSuccess(String id);
        /**
         * Carries the list position with a success flag, so the view hears the outcome whether or
         * not deletion succeeded.
         */
        void delShare(int position,boolean isSuc);
    }
}
