/*
 * Common envelope for server replies: suc marks success, code and msg describe the outcome, and
 * result, result2 and result3 hold untyped payloads that callers convert themselves.
 */
package com.calrefen.ci101.bean;

import android.text.TextUtils;

public class JsonResult {
    
    public static final String unknown = "10001";//跟服务器交互中发生错误
    public static final String nullResult = "10002";//找不到数据
    public static final String noLogin = "10005";//用户强制退出

    public JsonResult() {
    }

    public JsonResult(String code, String msg, Object result, boolean suc) {
        this.code = code;
        this.msg = msg;
        this.result = result;
        this.suc = suc;
    }

    public String code;//"code":"10001",
    public String msg;//"msg":"成功"
    public Object result;//"result":"{}"
    public boolean suc;

    public Object result2;//"result2":"{}"
    public Object result3;//"result3":"{}"

    public String type;
    public String token;

    public boolean isLogin() {
        // Returns true when code is empty or equals noLogin; any other code, such as unknown,
        // returns false.
        if(TextUtils.isEmpty(code))return true;
        if (code.equals(noLogin)) {
            return true;
        }
        return false;
    }
}
