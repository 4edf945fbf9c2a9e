package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.account.bean.QQLoginMsg;

public class BindingPhoneContract {
    public interface Presenter extends IBasePresenter {
         /**
          * type 1 asks for SMS type 5 and any other value for type 4 (see BindingPhonePresenter).
          */
         void sendSMS(String phone, int type);

        /**
         * 微信登录的用户，绑定手机
         * @param code 微信返回的code
         * @param phone 手机号
         * @param smsCode 验证码
         * @param inviCode 邀请码
         */
        void bindingPhone(String code, String phone, String smsCode, String inviCode);

        /**
         * QQ登录的用户，绑定手机
         * @param qq qq登录后的实体
         * @param phone 手机号
         * @param smsCode 验证码
         * @param inviCode 邀请码
         */
        void bindingPhone(QQLoginMsg qq, String phone, String smsCode, String inviCode);
    }

    public interface View extends BaseView {
        void success();
        void error();

        void sendSMSSuccess();
        void sendSMSFail();

        void codeError();

        /**
         * Called when the SMS request returns code 10012, meaning the phone is already bound.
         */
        void hasRd();
    }
}
