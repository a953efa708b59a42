// Stand-in for the Umeng push SDK (com.umeng.message): nothing registers or is delivered.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
