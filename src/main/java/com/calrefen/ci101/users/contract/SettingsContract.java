/*
 * Pairs a settings presenter with its view: the presenter reads status, unbinds by type and logs
 * out, and the view gets success and error callbacks for status and unbinding, plus one for
 * logout.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class SettingsContract {
    public interface Presenter extends IBasePresenter {
        void getStatus();
        void unBind(String type);
        void loginout();
    }

    public interface View extends BaseView {
        void loginoutSuccess();
        void setStatus(String key,String value);
        void unBindSuc(String type);
        void unBindFial();

        void getStatusErr();
    }
}
