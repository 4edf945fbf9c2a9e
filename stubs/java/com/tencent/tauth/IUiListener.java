// Stand-in for the QQ SDK (not served by any registry): outcome of a QQ sign-in, share or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
