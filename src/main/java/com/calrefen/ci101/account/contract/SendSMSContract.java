/*
 * Minimal SMS contract, whose Presenter, unlike the others here, does not extend IBasePresenter.
 */
package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;

public class SendSMSContract {
    public interface Presenter {
        void sendSMS(String phone, String type);
    }

    public interface View extends BaseView {
        void sendSMSSuccess();
        void sendSMSFail();
    }
}
