/*
 * Starts a payment in LibraryActivity and receives its outcome through EventBus. startRequest
 * reads merchant fields from the JSON in result.cover, adds the order name and the current user
 * id, and launches the activity with request code 191 and a URL-encoded data extra. The handler
 * registers with EventBus in its constructor and unregisters in stop, so onGashResultEvent only
 * receives RequestResult events between the two. The returned Response extra is read for
 * PAY_STATUS and RMSG_CHI and mapped to a PayResultInfo.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.DetailResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.values.RequestResult;

import com.p99apy.appjar.LibraryActivity;
import com.p99apy.appjar.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LibraryPayHandler extends BasePayHandler {
    public LibraryPayHandler(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void startRequest(DetailResult result) {
        String cid = null;
        String coid = null;
        String mid = "";
        String cuid = null;
        String amount = null;
        String erqc = null;
        String acctid = null;
        String orderType = "E";
        String returnUrl = null;
        String data = "";
        // If parseJsonObject returns null, cid, cuid, amount, erqc and returnUrl stay null, and
        // those nulls are still passed along.
        JSONObject json = BukaUtils.parseJsonObject(result.cover);
        if (json != null) {
            mid = BukaUtils.optString(json, "mid", "");
            cid = BukaUtils.optString(json, "cid", "");
            cuid = BukaUtils.optString(json, "cuid", "");
            amount = BukaUtils.optString(json, "amount", "");
            erqc = BukaUtils.optString(json, "erqc", "");
            returnUrl = BukaUtils.optString(json, "returnUrl", "");
        }
        // The detail result's name becomes COID, and the current user's id becomes USER_ACCTID.
        coid = result.name;
        int userId = UserManager.getInstance().getUser().getUserId();
        acctid = String.valueOf(userId);
        a sf = new a();
        sf.c("MSG_TYPE", "0100");
        sf.c("PCODE", "300000");
        sf.c("CID", cid);
        sf.c("COID", coid);
        sf.c("RETURN_URL", returnUrl);
        sf.c("CUID", cuid);
        sf.c("AMOUNT", amount);
        sf.c("ORDER_TYPE", orderType);
        sf.c("ERQC", erqc);
        sf.c("USER_ACCTID", acctid);
        try {
            // If UTF-8 encoding is rejected, the data extra stays the empty string it was
            // initialised to.
            data = URLEncoder.encode(com.p99apy.appjar.b.a.d(sf.b().getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, LibraryActivity.class);
        intent.putExtra("data", data);
        // Request code 191 is checked again in onGashResultEvent to pick out this activity's
        // result.
        activity.startActivityForResult(intent, 191);
    }

    @Override
    public void stop() {
        super.stop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("deprecation")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGashResultEvent(RequestResult resultEvent) {
        // Status starts at 3 (user cancel), so any path that never reaches the parse reports a
        // cancel: a different request code, a missing Response or an exception. notifyResult is
        // still called in each of these cases.
        if (resultEvent == null) return;
        PayResultInfo resultInfo = new PayResultInfo();
        resultInfo.status = 3;
        String response = "";
        try {
            if (resultEvent.requestCode == 191) {
                int resultCode = resultEvent.resultCode;
                // -1 is the value of Activity.RESULT_OK.
                if (resultCode == -1) {
                    Bundle bundle = resultEvent.data.getExtras();
                    if (bundle != null && bundle.containsKey("Response")) {
                        response = bundle.getString("Response");
                        if (!TextUtils.isEmpty(response)) {
                            // The first five characters of Response are skipped before parsing; a
                            // shorter Response makes substring throw, which leads to the catch and
                            // keeps status 3.
                            a parser = new a(response.substring(5));
                            String status = parser.a("PAY_STATUS");
                            String msg = parser.a("RMSG_CHI");
                            // Any PAY_STATUS other than S (case-insensitive) counts as a failure,
                            // status 0, and carries RMSG_CHI as its message.
                            if (status.equalsIgnoreCase("S")) {
                                resultInfo.status = 1;
                            } else {
                                resultInfo.status = 0;
                                resultInfo.message = msg;
                            }
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    resultInfo.status = 3;
                }
            }
        } catch (Exception e) {
        }
        // response is the raw Response extra, or "" when none was read.
        notifyResult(resultInfo,response);
    }
}
