/*
 * Declares the SMS-code login contract: the presenter sends a code and logs in with phone and
 * code, while the view toggles and relabels code sending and reports results.
 */
package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class MessageLoginContract {
    public interface Presenter extends IBasePresenter {
        void codeLoging(String phone, String code);
        void sendIdentifyingCode(String phone);
    }

    public interface View extends BaseView{
        void sendIdentifyingCodeEnabled(boolean enabled);
        void updateIdentifyCodeText(String text);
        void success();
        void error();
        void sendSMSSuccess();
    }
}
