/*
 * Receives the QQ wallet payment result intent, whether at launch or via onNewIntent, and passes
 * it to the pay API, which calls back onOpenResponse. A pay response is copied into a bundle and
 * sent as a local "action_qq_pay_response" broadcast.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class ActivityQQPayCallback extends Activity implements IOpenApiListener {

    private IOpenApi payApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        payApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        payApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // Other response types are dropped, but the activity finishes in every case.
        if (null != response && response instanceof PayResponse) {
            Bundle bundle = new Bundle();
            response.toBundle(bundle);

            Intent callback = new Intent("action_qq_pay_response");
            callback.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(callback);
        }
        finish();
    }
}
