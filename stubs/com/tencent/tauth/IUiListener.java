// Stand-in for the QQ open SDK (com.tencent.tauth), a sign-in SDK that is not rebuilt: the listener of a login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
