// Stand-in for the Umeng push SDK (com.umeng.message): nothing registers or is delivered.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
