/*
 * Pays an order from the user's account by posting a func_bkpay request on a background task and
 * turning the server's return code into a PayResultInfo for notifyResult. startRequest cancels any
 * earlier BackPayTask before starting a new one, and stop cancels the current one and drops the
 * Activity. When showProgress is set, the task shows one shared ProgressDialog before the request
 * and dismisses it afterwards. The card number and password, when present, travel in the same
 * request.
 */
package app.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.DetailResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

//余额支付
public class BalancePayHandler extends BasePayHandler {
    private boolean showProgress ;
    public BalancePayHandler(Activity activity,boolean progress) {
        super(activity,progress);
        this.showProgress = progress;
    }

    private ProgressDialog progressDialog;
    private void showDialog(){
        // The dialog is created on first use and reused for later requests; it has no title, is
        // indeterminate and shows the wait string.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wait),true);
        } else {
            progressDialog.show();
        }
    }
    private void hideDialog(){
        // Does nothing if no dialog was ever created, for example when showProgress is false.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    private BackPayTask backPayTask;
    //卡密支付时的卡号和卡密
    String cardNo;
    /**
     * Only sent when cardNo is non-null; cardPwd is added alongside it in that case.
     */
    String cardPwd;

    @Override
    protected void startRequest(DetailResult detailResult){
        // detailResult is not read here; the pay id sent to the server is payRequest.orderNo.
        if (backPayTask != null) backPayTask.cancel(true);
        backPayTask = new BackPayTask(payRequest.orderNo);
        backPayTask.executeOnThreadPool();
    }

    @Override
    public void stop(){
        super.stop();
        if (backPayTask != null) {
            backPayTask.cancel(true);
            backPayTask = null;
        }
        // Clears the Activity reference so the handler no longer holds the screen after stopping.
        activity = null;
    }

    private class BackPayTask extends ThreadPoolTask<Void,Void,BaseResponse>{
        /**
         * User id and key are read when the task is constructed on the calling thread, not inside
         * doInBackground.
         */
        private int userId = UserManager.getInstance().getUser().getUserId();
        private String userKey = UserManager.getInstance().getUser().getUserKey();
        private String payId;

        public BackPayTask(String payId){
            this.payId = payId;
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            // Stays null on an empty server reply or a JSONException, which onPostExecute turns
            // into status 0 with an empty payCode.
            BaseResponse response = null;
            MangaApi api = new MangaApi();

            int f_userId = userId;
            String f_userKey = userKey;
            String f_payId = payId;

            JSONObject spostdata = null;
            try {
                spostdata = new JSONObject();
                String _postdata = null;
                spostdata.put("f", "func_bkpay");
                spostdata.put("userid", f_userId);
                spostdata.put("userkey", f_userKey);
                spostdata.put("payid", f_payId);
                if (cardNo != null) {
                    spostdata.put("cardno", cardNo);
                    spostdata.put("cardpwd", cardPwd);
                }
                _postdata = spostdata.toString();
                String stringResponse = api.postToServer(_postdata);
                if (!TextUtils.isEmpty(stringResponse)){
                    response =BaseResponse.parse(stringResponse);
                }
            } catch (JSONException e) {
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showProgress){
                showDialog();
            }
        }

        @Override
        protected void onPostExecute(BaseResponse response) {
            super.onPostExecute(response);
            if(showProgress){
                hideDialog();
            }
            String message = "";
            String payCode = "";
            int resultCode = 0;
            if (response != null) {
                // retCode 0 gives status 1, and 228 gives status 6 with the err_kami message. 402
                // and 403 keep status 0 but set a not-enough-coin or not-enough-balance message.
                // Any other code leaves status 0 with an empty message; for example, 500 reports
                // status 0, message "" and payCode "500".
                switch (response.retCode) {
                    case 0: resultCode = 1; break;
                    case 228: message = activity.getString(R.string.err_kami); resultCode = 6; break;
                    case 402: message = activity.getString(R.string.msg_no_enough_coin); break;
                    case 403: message = activity.getString(R.string.msg_no_enough_balance); break;
                }
                // payCode carries the raw retCode as text for every non-null response, success
                // included.
                payCode = Integer.toString(response.retCode);
            }
            PayResultInfo info = new PayResultInfo();
            info.status = resultCode;
            info.message = message;
            notifyResult(info,payCode);
        }
    }
}
