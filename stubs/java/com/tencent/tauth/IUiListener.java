// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): QQ is never installed here, so sign-in and share report cancelled.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
