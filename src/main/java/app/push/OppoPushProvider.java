/*
 * Registers with the com.coloros.mcssdk push SDK and routes the registration outcome into
 * PushRegistry. init returns early when a.g on the application context is false; otherwise it
 * calls h on the object from a.c() with the app key, secret and an anonymous callback. Only
 * callback i changes state: code 0 saves the received string as the push token, and any other code
 * resets the stored push platform. Exceptions from the registration call are printed and
 * swallowed, and disconnect does nothing.
 */
package app.push;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class OppoPushProvider implements PushProvider {
    @Override
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (!com.coloros.mcssdk.a.g(appContext)) {
            return;
        }
        try {
            // The anonymous callback captures the init context and later passes it to
            // PushRegistry, so that context is held until the SDK calls back.
            com.coloros.mcssdk.a.c().h(context.getApplicationContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new com.coloros.mcssdk.g.b_2() {
                @Override
                public void a(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }

                @Override
                public void b(int i) {
                }

                @Override
                public void c(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }

                @Override
                public void d(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }

                @Override
                public void e(int i, String s) {
                }

                @Override
                public void f(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }

                @Override
                public void g(int i, int i1) {
                }

                @Override
                public void h(int i, int i1) {
                }

                @Override
                public void i(int i, String s) {
                    // 成功时保存 token，否则清除推送平台
                    if (i == 0) {
                        // saveToken starts the token upload, stores the token under push_token and
                        // then calls PushManager2.disable2.
                        PushRegistry.getInstance().saveToken(context, s);
                    } else {
                        // clearPlatform writes 0 to pushPlatform, but the provider chosen in
                        // PushRegistry stays assigned.
                        PushRegistry.getInstance().clearPlatform(context);
                    }
                }

                @Override
                public void j(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }

                @Override
                public void k(int i, List<com.coloros.mcssdk.h.e_2> list) {
                    if (i == 0) {
                        Arrays.toString(list.toArray());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from the SDK call ends init here, so nothing is registered and the
            // caller is not told.
            e.printStackTrace();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void disconnect() {

    }
}
