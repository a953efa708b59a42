/*
 * Places a shop order on the server and, when the server answers with pay ways, pays it through
 * PayLauncher. buy and buyBatch build a JSON list of mid/cid pairs and start a PlaceOrderTask,
 * cancelling any earlier one. On retCode 0 the task takes the first pay way with platform 0 and
 * launches a payment whose PayResult comes back to onPayResult; other codes end the order
 * directly. Outcomes reach the OrderListener as onOrderSuccess or onOrderError with a needLogin
 * flag, often alongside a toast.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.store2.PurchaseRecords;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.ReadRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderManager implements BasePayLauncher.PayLauncherListener{
    private Context context;
    private int memberId;
    private int itemId;
    private String title;
    private int unitPrice;
    private int couponId;

    private PlaceOrderTask buyTask;

    public ShopOrderManager(Context context,int memberId,int itemId,String title,int val_price,int couponId){
        this.context = context;
        this.memberId = memberId;
        this.itemId = itemId;
        this.title = title;
        this.unitPrice = val_price;
        this.couponId = couponId;
    }

    private class PlaceOrderTask extends ThreadPoolTask<Void,Void,OrderResult>{
        /**
         * Read on the calling thread when the task is constructed, not in doInBackground.
         */
        private int userId = UserManager.getInstance().getUser().getUserId();
        private String userKey = UserManager.getInstance().getUser().getUserKey();
        private int goodsId = 30;//商品id 固定30
        private int number = 1;
        private int price;
        private int totalPrice;
        private String title;
        private String extra;
        private int couponId;
        private int buyAll;

        public PlaceOrderTask(int price,String title,String extra,int couponId,int buyAll){
            this.price = price;
            // number is fixed at 1 and totalPrice equals price, so the server gets the same value
            // for price and totalprice even for a batch.
            this.totalPrice = price;
            this.title = title;
            this.extra = extra;
            this.couponId = couponId;
            this.buyAll = buyAll;
        }

        @Override
        protected OrderResult doInBackground(Void... params) {
            OrderResult response = null;
            MangaApi api = new MangaApi();

            int f_userId = userId;
            int f_goodsId = goodsId;
            String f_userKey = userKey;
            int f_number = number;
            int f_price = price;
            int f_totalPrice = totalPrice;
            String f_extra = extra;
            int f_couponId = couponId;
            int f_buyAll = buyAll;

            JSONObject spostdata;
            try {
                spostdata = new JSONObject();
                String _postdata;
                spostdata.put("f", "func_shop_placeorder");
                spostdata.put("userid", f_userId);
                spostdata.put("goodsid", f_goodsId);
                spostdata.put("userkey", f_userKey);
                spostdata.put("number", f_number);
                spostdata.put("price", f_price);
                spostdata.put("totalprice", f_totalPrice);
                // The mid/cid list is omitted when empty, and couponid is sent only when positive,
                // so 0 or a negative id sends no coupon.
                if (!TextUtils.isEmpty(f_extra)) spostdata.put("extra", f_extra);
                // Consignee, telephone and address are always sent as empty strings.
                spostdata.put("consignee", "");
                spostdata.put("telephone", "");
                spostdata.put("address", "");
                if (f_couponId > 0) spostdata.put("couponid", f_couponId);
                spostdata.put("buy_all", f_buyAll);
                _postdata = spostdata.toString();
                String stringResponse = api.postToServer(_postdata);
                // response stays null on an empty reply or a JSONException, which onPostExecute
                // reports as the retry error.
                if (!stringResponse.equals("")){
                    response = OrderResult.parseOrder(stringResponse);
                }
            } catch (JSONException e) {
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(OrderResult response) {
            super.onPostExecute(response);
            String message = "";
            if (response != null){
                switch (response.retCode) {
                    case 0: {
                        List<OrderPayWay> payWards = response.payWays;
                        // Only the first pay way with platform 0 is used. If there is none,
                        // nothing is launched, no listener call is made and no toast is shown.
                        OrderPayWay normalPayWay = null;
                        if (payWards != null) {
                            for (OrderPayWay item: payWards) {
                                if (item.platform == 0) {
                                    normalPayWay = item;
                                    break;
                                }
                            }
                        }
                        if (normalPayWay != null) {
                            // progress is false, so the balance handler shows no dialog; context
                            // must be an Activity here or the cast fails.
                            PayLauncher launcher = new PayLauncher((Activity) context,false);
                            launcher.listener = ShopOrderManager.this;
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.userId = UserManager.getInstance().getUser().getUserId();
                            // The order title serves as both payId and payKey, and PayLauncher
                            // sends payKey as the order number.
                            orderInfo.payId = orderInfo.payKey = title;
                            // platform is 0 here, which PayDispatcher maps to BalancePayHandler.
                            orderInfo.payWay = normalPayWay.platform;
                            // The chosen pay way's reducedPrice, not unitPrice, is the amount
                            // charged.
                            orderInfo.amount = normalPayWay.reducedPrice;
                            orderInfo.orderType = "ORDER";
                            // For example, goodsId 30 and server order id 812 give the extra
                            // "30,812".
                            orderInfo.extra = goodsId + "," + response.orderId;
                            launcher.startPay(orderInfo);
                        }
                    }  break;
                    case 204:  message = context.getString(R.string.err_not_order_surplus); if(listener!=null)listener.onOrderError(itemId,false) ;break;
                    // 221 and 222 count as success without any payment step.
                    case 221:  message = context.getString(R.string.jinbi_order_success); if(listener!=null)listener.onOrderSuccess(itemId); break;
                    case 222: message = context.getString(R.string.kami_order_success); if(listener!=null)listener.onOrderSuccess(itemId); break;
                    // 228 is the only order code that sets needLogin, matching the ResultLogin
                    // case in onPayResult.
                    case 228: message = context.getString(R.string.err_kami); if (listener!=null)listener.onOrderError(itemId,true); break;
                    // Unlisted codes show the server's msg, falling back to err_order formatted
                    // with the code; for example, retCode 500 with an empty msg uses err_order
                    // with 500.
                    default: message = response.msg; if(TextUtils.isEmpty(message)) message = context.getString(R.string.err_order,response.retCode); if(listener!=null)listener.onOrderError(itemId,false); break;
                }
            } else {
                message = context.getString(R.string.err_order_retry); if(listener!=null)listener.onOrderError(itemId,false);
            }
            // Here the toast needs a listener, whereas onPayResult shows its toast regardless.
            if(!TextUtils.isEmpty(message) && listener!=null)showToast(message);
            // Called for every outcome, including a null response.
            FileUtil.showDialogFor(context,response);
        }
    }

    private void showToast(String content){
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    private void startTask(int itemTotalPrice, String itemName, String bookIds, int couponId, int buyAll) {
        // Keeps at most one order in flight by cancelling an unfinished earlier task before the
        // new one starts.
        if (buyTask != null) {
            buyTask.cancel(true);
        }
        buyTask = new PlaceOrderTask(itemTotalPrice, itemName, bookIds, couponId, buyAll);
        buyTask.executeOnThreadPool();
    }

    public void buy(){
        //购买

        String name = String.format( "%s %s", title,  BukaUtils.formatFuncCode(context,itemId));
        int price = unitPrice;
        JSONArray array = new JSONArray();
        int memberId = this.memberId;
        int itemId = this.itemId;
        JSONObject j = new JSONObject();
        try {
            j.put("mid", memberId);
            j.put("cid", itemId);
        } catch (JSONException e) {
        }
        array.put(j);

        // buy_all 0 marks a single-item order whose list holds one mid/cid pair.
        startTask(price, name, array.toString(), couponId, 0);
    }

    public void buyBatch(int[] bookMangaIds){
        //批量购买

        String name = String.format( "%s %s 等共 %d 话", title,  BukaUtils.formatFuncCode(context,itemId), bookMangaIds.length);
        int price = unitPrice;
        int mid = memberId;
        // An empty id array still places an order, with the list "[]" sent as extra.
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < bookMangaIds.length; i++) {
                JSONObject j = new JSONObject();
                j.put("mid", mid);
                j.put("cid", bookMangaIds[i]);
                array.put(j);
            }
        } catch (JSONException e) {
        }
        // The unit price is sent once for the whole batch, with buy_all 1 and every id listed in
        // extra.
        startTask(price, name, array.toString(), couponId, 1);
    }

    private OrderListener listener;
    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPayResult(PayResult payResult) {
        String message = null;
        switch (payResult.resultCode) {
        case PayResult.ResultOk:
            { // 成功
                message = null;
                // The record is saved before the listener runs, so PurchaseRecords already holds
                // it when onOrderSuccess is called.
                PurchaseRecords.getInstance().save(new ReadRecord(memberId, itemId, System.currentTimeMillis()));
                if(listener!=null){
                    listener.onOrderSuccess(itemId);
                }
            } break;
        case PayResult.ResultPayingShow: message = context.getString(R.string.pay_paying); if(listener!=null)listener.onOrderError(itemId,false);break;
        case PayResult.ResultUserCancel: message = context.getString(R.string.pay_user_cancel); if(listener!=null)listener.onOrderError(itemId,false);break;
        // ResultLogin comes from status 6, that is retCode 228 in the balance handler, and sets
        // needLogin.
        case PayResult.ResultLogin: message = context.getString(R.string.err_kami); if(listener!=null)listener.onOrderError(itemId,true);break;
        // Other codes, ResultFail (0) included, show err_pay formatted with the numeric code.
        default: message = context.getString(R.string.err_pay,payResult.resultCode); if(listener!=null)listener.onOrderError(itemId,false); break;
        }
        if(!TextUtils.isEmpty(message)) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void clear(){

    }

    /**
     * needLogin is true only for retCode 228 from the order server or for a ResultLogin payment
     * result.
     */
    public interface OrderListener {
        void onOrderSuccess(int bookId);
        void onOrderError(int bookId,boolean needLogin);
    }
}
