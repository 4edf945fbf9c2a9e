/*
 * Serializable holder for the fields of a QQ login response; BindingPhonePresenter reads its
 * openid, nickname and figureurl when binding a phone.
 */
package com.calrefen.ci101.account.bean;

import java.io.Serializable;

public class QQLoginMsg implements Serializable{
      public String access_token;
    public String expires_in;
       public String pf;
       public String pay_token;
       public String pfkey;
       public String openid;


    public String msg;
   public String figureurl;

    public int ret;
    public String nickname;
public String gender;
}
