// Stand-in for the Umeng push SDK (com.umeng.message): nothing registers or is delivered.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String description);
}
