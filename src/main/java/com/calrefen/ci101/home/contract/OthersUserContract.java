/*
 * Declares how another user's profile is loaded: the presenter fetches info or shares by user id,
 * and the view gets a UserBaseMsg or a failure signal.
 */
package com.calrefen.ci101.home.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.bean.UserBaseMsg;

public class OthersUserContract {
    public interface View extends BaseView{
        void getUserSuccess(UserBaseMsg msg);
        void getUserFail();
    }

    public interface Presenter extends IBasePresenter {
        void getUserInfor(String userId);
        void getUserShares(String userId,String shareId);
    }
}
