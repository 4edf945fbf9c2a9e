/*
 * Contract a screen offers its presenter: list results as JSON strings, dialogs, toasts, finishing
 * and login navigation.
 */
package com.calrefen.ci101;

import android.app.Activity;

public interface BaseView {

    void setRefresh(String json);

    void setMore(String json);

    Activity getContext();

    void showLoadingDialog();

    void closeLoadingDialog();

    void shortMsg(String msg);

    void shortErrMsg(String msg);

    void onSuccessed();

    void openLogin();
}
