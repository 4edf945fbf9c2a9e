/*
 * Pairs a presenter that saves a UserBaseMsg under a type string with a view told only whether the
 * save succeeded or failed.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.bean.UserBaseMsg;

public class UserInforContract {
    public interface Presenter extends IBasePresenter {
        void save(UserBaseMsg userBaseMsg,String type);
    }
    public interface View extends BaseView {
        void saveSuccess();
        void saveFail();
    }
}
