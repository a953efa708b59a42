// Stand-in for the OPPO ColorOS push SDK (com.coloros.mcssdk, names as the app uses them): push is never supported here, nothing registers or is delivered.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.h.a;
import com.coloros.mcssdk.h.b_2;
import com.coloros.mcssdk.h.d_2;

// No message ever arrives, so processMessage is never called from here.
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, a message) {
    }

    public void processMessage(Context context, d_2 commandResult) {
    }

    public void processMessage(Context context, b_2 message) {
    }
}
