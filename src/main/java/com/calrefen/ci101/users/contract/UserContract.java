/*
 * Pairs a user-page presenter that loads the user, ads and an unread count with a view that
 * receives the ads and the unread number.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.ContentAds;

public class UserContract {
    public interface Presenter extends IBasePresenter {
        void getUser();
        void getAds();
        void getUnread();
    }
    public interface View extends BaseView {
        void setAds(ContentAds ads);
        void setUnread(int unread);
    }
}
