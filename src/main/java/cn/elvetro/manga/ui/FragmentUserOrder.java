/*
 * Shows the logged-in user's orders as a paged list backed by orderItems. getItem2 posts a
 * func_getuserorder request for 20 orders from a start index and parses the reply into a
 * ChapterInfo3. parseResponse turns each OrderInfo into a display-ready OrderItem, indexes order
 * ids by goods id, refreshes OrderAdapter and reports a StatusResult. Row clicks open a manga
 * detail page or launch content through ContentLauncher, while the action text of a type-2 order
 * opens a ticket detail page. onCreate must build the adapter before onActivityCreated attaches
 * it, and onDestroy nulls the lists, so nothing may use them afterwards.
 */
package cn.elvetro.manga.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.ChapterInfo3;
import cn.elvetro.manga.logic.ContentLauncher;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityUserTicketDetail;
import app.support2.FileUtil;
import app.util.BukaUtils;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserOrder extends BukaBaseListFragment {
    public static final String TAG = FragmentUserOrder.class.getSimpleName();

    /**
     * Precomputes every string a row shows, so getView only copies fields into views.
     */
    class OrderItem {
        public int orderId;
        public int orderType;
        public int orderStatus;
        public String title;
        public String subtitle;
        public String actionText;

        public String imageUrl;
        public String priceText;
        public String dateText;
        public String detailText;

        public String remark;

        public OrderItem(OrderInfo order) {
            orderId = order.orderId;
            orderType = order.goodsClsId;
            // orderStatus holds the goods id, which getView later passes to OrderClickListener as
            // itemId.
            orderStatus = order.goodsId;
            title = getString(2131690586, orderId);

            // A server title wins; without one, the subtitle is built from the goods name and
            // total count.
            if (TextUtils.isEmpty(order.title)) {
                subtitle = getString(2131690585, order.goodsName, order.totalNum);
            } else {
                subtitle = order.title;
            }

            imageUrl = order.logo;

            // totalPrice is formatted only when the server sent no price text; it goes through
            // divideScale with 100.0 and scale 2, then two-decimal formatting.
            if (TextUtils.isEmpty(order.totalPriceText)) {
                priceText = getString(2131689492, BukaUtils.formatTwoDecimals(BukaUtils.divideScale(order.totalPrice, 100.0, 2)));
            } else {
                priceText = order.totalPriceText;
            }

            dateText = order.time;

            // Order type 2 takes precedence over state; states 0, 1 and 2 each get their own text,
            // and any other state, e.g. 5, falls to the last branch.
            if (orderType == 2) {
                actionText = getString(2131690580);
            } else if (order.state == 0) {
                actionText = getString(2131690583);
            } else if (order.state == 1) {
                actionText = getString(2131690601);
            } else if (order.state == 2) {
                actionText = getString(2131690581);
            } else {
                actionText = getString(2131690602);
            }

            remark = order.extraParam;

            // Builds up to five lines, one per non-empty field, with a newline only between lines;
            // e.g. only consignee and address give two lines, and no fields give an empty string,
            // which makes getView hide the detail area.
            StringBuilder detailBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(order.extraInfo)) {
                detailBuilder.append(order.extraInfoTitle).append("：").append(order.extraInfo);
            }
            if (!TextUtils.isEmpty(order.consignee)) {
                if (detailBuilder.length() > 0) {
                    detailBuilder.append("\n");
                }
                detailBuilder.append(getString(2131690582, order.consignee));
            }
            if (!TextUtils.isEmpty(order.telephone)) {
                if (detailBuilder.length() > 0) {
                    detailBuilder.append("\n");
                }
                detailBuilder.append(getString(2131690590, order.telephone));
            }
            if (!TextUtils.isEmpty(order.address)) {
                if (detailBuilder.length() > 0) {
                    detailBuilder.append("\n");
                }
                detailBuilder.append(getString(2131690579, order.address));
            }
            if (!TextUtils.isEmpty(order.remarks)) {
                if (detailBuilder.length() > 0) {
                    detailBuilder.append("\n");
                }
                detailBuilder.append(getString(2131690587, order.remarks));
            }
            detailText = detailBuilder.toString();
        }
    }

    /**
     * Kept in the row's tag so recycled rows skip the findViewById lookups.
     */
    class OrderViewHolder {
        public TextView titleView;
        public TextView actionView;
        public ImageView imageView;
        public TextView nameView;
        public TextView timeView;
        public TextView priceView;
        public View detailContainer;
        public TextView detailView;
    }

    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderItems.size();
        }

        @Override
        public Object getItem(int i) {
            return orderItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so every bind sets each text, listener and visibility again instead
         * of relying on what the row showed before.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            if (convertView == null) {
                holder = new OrderViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(2131493201, parent, false);
                holder.titleView = (TextView) convertView.findViewById(2131297233);
                holder.actionView = (TextView) convertView.findViewById(2131297615);
                holder.imageView = (ImageView) convertView.findViewById(2131297115);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(butterknife.R.id.time);
                holder.priceView = (TextView) convertView.findViewById(2131297335);
                holder.detailContainer = convertView.findViewById(2131297529);
                holder.detailView = (TextView) convertView.findViewById(2131296624);


                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            OrderItem orderItem = orderItems.get(i);

            // A fresh listener per bind carries this item's type, goods id and remark, so a
            // recycled row never opens the previous item.
            convertView.setOnClickListener(new OrderClickListener(orderItem.orderType, orderItem.orderStatus, orderItem.remark));

            holder.titleView.setText(orderItem.title);

            holder.actionView.setText(orderItem.actionText);
            // TicketClickListener reads this order id back from the tag to find the item.
            holder.actionView.setTag(orderItem.orderId);
            if (orderItem.orderType == 2) {
                holder.actionView.setOnClickListener(ticketClickListener);
            } else {
                // Clearing the listener stops a recycled row that once held a type-2 order from
                // still opening a ticket.
                holder.actionView.setOnClickListener(null);
            }

            holder.imageView.setImageURI(TextUtils.isEmpty(orderItem.imageUrl) ? null : Uri.parse(orderItem.imageUrl));
            holder.nameView.setText(orderItem.subtitle);
            holder.timeView.setText(orderItem.dateText);
            holder.priceView.setText(orderItem.priceText);

            // Both visibilities are set on either branch so that a recycled row does not keep the
            // previous item's detail state.
            if (TextUtils.isEmpty(orderItem.detailText)) {
                holder.detailContainer.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailContainer.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(orderItem.detailText);
            }

            return convertView;
        }
    }

    class TicketClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only clicks on the action view count, and its tag must hold the Integer set in
            // getView.
            if (view.getId() == 2131297615) {
                int orderId = (Integer) view.getTag();
                openTicketDetail(FragmentUserOrder.this, orderId);
            }
        }
    }

    class OrderClickListener implements View.OnClickListener {
        private int action;
        private int itemId;
        private String mangaIdText;

        public OrderClickListener(int action, int itemId, String mangaId) {
            this.action = action;
            this.itemId = itemId;
            this.mangaIdText = mangaId;
        }

        @Override
        public void onClick(View view) {
            // goods of type 3 open the manga detail page
            if (action == 3) {
                // An empty remark, or one that is not a whole number, is ignored and nothing
                // opens.
                if (!TextUtils.isEmpty(mangaIdText)) {
                    try {
                        int mangaId = Integer.valueOf(mangaIdText);
                        ActivityMangaDetail.start(getActivity(), mangaId, ReaderConstants.CHANNEL_FROM_USER_ORDER, "");
                    } catch (NumberFormatException nfe) {
                    }
                }
            } else {
                // Every other type goes to ContentLauncher, with the order type as the action and
                // the goods id as the item id.
                orderService.launch(action, itemId, ReaderConstants.CHANNEL_FROM_USER_ORDER, "");
            }
        }
    }

    static void openTicketDetail(FragmentUserOrder orderFragment, int orderId) {
        OrderItem orderItem = null;

        // Takes the first item with a matching order id; if none matches, nothing is opened.
        for (OrderItem item : orderFragment.orderItems) {
            if (item.orderId == orderId) {
                orderItem = item;
                break;
            }
        }

        if (orderItem != null) {
            ActivityUserTicketDetail.launch(orderFragment.getActivity(), orderItem.orderType, 1, orderItem.orderId);
        }
    }

    private ContentLauncher orderService;
    private OrderAdapter orderAdapter;
    private List<OrderItem> orderItems = new ArrayList<>();
    /**
     * Maps each goods id to the distinct order ids seen for it, in arrival order, across all
     * loaded pages.
     */
    private SparseArray<List<Integer>> orderIdsByKey = new SparseArray<>();

    private TicketClickListener ticketClickListener = new TicketClickListener();

    @Override
    public Object getItem2(int index) {
        // Without a valid login no request is made, and the null result is passed on as null by
        // parseResponse.
        if (!UserManager.getInstance().isLoginValid()) {
            return null;
        }

        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();

        MangaApi api = new MangaApi();
        String strPara;
        try {
            JSONObject reqPara = new JSONObject();
            reqPara.put("f", "func_getuserorder");
            reqPara.put("userid", userId);
            reqPara.put("userkey", userKey);
            // index is the page's start offset and 20 its size.
            reqPara.put("start", index);
            reqPara.put("count", 20);
            strPara = reqPara.toString();
        } catch (JSONException ex) {
            return null;
        }

        String response = api.postToServer(strPara);

        // An empty reply, like a JSON error below, gives null rather than a partial result.
        if (response.equals("") || TextUtils.isEmpty(response)) {
            return null;
        }

        ChapterInfo3 chapterInfo = new ChapterInfo3();
        try {
            JSONObject json = new JSONObject(response);

            chapterInfo.retCode = BukaUtils.optInt(json, "ret", -1);
            chapterInfo.msg = BukaUtils.optString(json, "msg", "");
            // finished is true only when hasnext equals 1, and parseResponse copies it into
            // success.
            chapterInfo.finished = BukaUtils.optInt(json, "hasnext", 0) == 1;

            if (json.has("orders")) {
                Object orderObj = json.get("orders");
                // If orders is missing or not an array, pages is not set here and parseResponse
                // adds no rows.
                if (orderObj != null && orderObj instanceof JSONArray) {
                    JSONArray orders = (JSONArray) orderObj;
                    int length = orders.length();
                    OrderInfo[] orderInfos = new OrderInfo[length];
                    for (int i = 0; i < length; ++i) {
                        // One entry that is not an object throws and discards the whole page.
                        JSONObject order = orders.getJSONObject(i);
                        orderInfos[i] = OrderInfo.fromJson(order);
                    }

                    chapterInfo.pages = orderInfos;
                }
            }
        } catch (JSONException ex) {
            return null;
        }

        return chapterInfo;
    }

    @Override
    public StatusResult parseResponse(Object respObj) {
        if (respObj == null) {
            return null;
        }

        ChapterInfo3 chapterInfo = (ChapterInfo3) respObj;

        FileUtil.showDialogFor(getActivity(), chapterInfo);

        OrderInfo[] orderInfos = chapterInfo.pages;
        // A page with no orders leaves the list untouched and skips the adapter refresh.
        if (orderInfos != null && orderInfos.length > 0) {
            int index;

            for (OrderInfo orderInfo : orderInfos) {
                orderItems.add(new OrderItem(orderInfo));

                // A negative indexOfKey means this goods id is new; otherwise the order id is
                // added only if not already listed, so a repeated page adds no duplicate.
                index = orderIdsByKey.indexOfKey(orderInfo.goodsId);
                if (index < 0) {
                    List<Integer> orderIds = new ArrayList<>();
                    orderIds.add(orderInfo.orderId);

                    orderIdsByKey.put(orderInfo.goodsId, orderIds);
                } else {
                    List<Integer> orderIds = orderIdsByKey.get(orderInfo.goodsId);
                    if (!orderIds.contains(orderInfo.orderId)) {
                        orderIds.add(orderInfo.orderId);
                    }
                }
            }

            orderAdapter.notifyDataSetChanged();
        }

        StatusResult result = new StatusResult();
        result.code = chapterInfo.retCode;
        result.message = chapterInfo.msg;
        result.success = chapterInfo.finished;
        // total counts only this page's orders, not every order loaded so far.
        result.total = orderInfos == null ? 0 : orderInfos.length;

        return result;
    }

    // fragment actions

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        final Resources resources = getResources();

        int paddingTop = (int) resources.getDimension(2131165488);
        int dividerHeight = (int) resources.getDimension(2131165355);

        netList.setShowEmptyView(false);
        ListView listView = netList.getListView();
        listView.setAdapter(orderAdapter);
        listView.setDivider(resources.getDrawable(2131231049));
        listView.setDividerHeight(dividerHeight);
        listView.setPadding(0, paddingTop, 0, 0);
        listView.setClipChildren(false);
        // With clipToPadding off, rows scroll through the top padding instead of being cut off at
        // it.
        listView.setClipToPadding(false);

        netList.reset();

        EmptyView emptyView = this.emptyView;
        // emptyView may be null, in which case no empty text is set.
        if (emptyView != null) {
            emptyView.setEmptyText(2131690577);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist here because onActivityCreated, which runs later, attaches it to
        // the list.
        orderAdapter = new OrderAdapter();

        orderService = new ContentLauncher(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both lists are nulled, so parseResponse, getView and openTicketDetail must not run after
        // this.
        orderItems.clear();
        orderItems = null;
        orderIdsByKey.clear();
        orderIdsByKey = null;
    }
}
