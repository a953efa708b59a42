/*
 * Loads the signed-in user's coupons from the server, merges identical coupons into groups, and
 * shows them in a list that can also act as a picker. onAttach reads the request ids, price and
 * selection mode from the arguments, and onViewCreated builds the adapter from those values.
 * fetchPage sends one of two request kinds chosen by cls and wraps the parsed coupons in a
 * ValueHolder. onDataLoaded expects that shape: it groups, sorts and shows the coupons, putting a
 * "not use" row first in select mode. The items list and notUseState are shared by loading and the
 * click listeners; a selection posts a CouponSelectEvent and finishes the host activity.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityUserCoupons;
import cn.elvetro.manga.md.adapter.coupon.CouponAdapter;
import cn.elvetro.manga.md.adapter.coupon.CouponAdapterDelegate;
import cn.elvetro.manga.md.adapter.coupon.CouponFooterEnterAdapterDelegate;
import cn.elvetro.manga.md.adapter.coupon.CouponNotUseAdapterDelegate;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.model.coupon.CouponGroup;
import cn.elvetro.manga.md.model.coupon.CouponNotUse;
import cn.elvetro.manga.md.model.coupon.CouponResult;
import cn.elvetro.manga.md.model.values.CouponSelectEvent;
import app.util.BukaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserCoupons extends FragmentRecyclerView {
    public static final String TAG = FragmentUserCoupons.class.getSimpleName();

    /**
     * Read from the arguments; sent to the server as 1 when it is 2 and as 0 otherwise.
     */
    private int type;
    /**
     * Chooses the request in fetchPage: 1 asks for manga coupons, 2 for goods coupons, and any
     * other value fetches nothing.
     */
    private int cls;
    private int mid;
    private int clsId;
    private int goodsId;
    private int extraType;
    private boolean selectMode;
    /**
     * Id of a coupon to show as already chosen; the group that holds it starts selected.
     */
    private int selectedId;
    /**
     * Price used to decide usability and sort order; 0 makes every group usable.
     */
    private int goodsPriceRmb;

    private LinearLayoutManager layoutManager;

    private CouponAdapter couponAdapter;

    /**
     * Holds CouponGroup entries, plus notUseState at index 0 in select mode; rebuilt on each load
     * and walked by the click listeners.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Starts selected, so "not use" is the default until a loaded coupon matches selectedId or a
     * group is clicked.
     */
    private CouponNotUse notUseState = new CouponNotUse(true);

    /**
     * Uses the last visible row as the threshold, so it needs layoutManager, which is only
     * assigned in onViewCreated.
     */
    @Override
    protected int getPreloadThreshold() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One delegate each for the "not use" row, coupon groups and the footer entry.
        couponAdapter = new CouponAdapter();
        CouponNotUseAdapterDelegate notUseDelegate = new CouponNotUseAdapterDelegate();
        notUseDelegate.setClickListener(new NotUseClickListener());
        couponAdapter.addDelegate(notUseDelegate);
        // Price and selectMode are fixed into the delegate here, so they must already have been
        // read in onAttach, which Android runs before onViewCreated.
        CouponAdapterDelegate couponAdapterDelegate = new CouponAdapterDelegate(goodsPriceRmb, selectMode);
        couponAdapterDelegate.setClickListener(couponClickListener);
        couponAdapter.addDelegate(couponAdapterDelegate);
        CouponFooterEnterAdapterDelegate footerEnterAdapterDelegate = new CouponFooterEnterAdapterDelegate();
        footerEnterAdapterDelegate.setClickListener(footerClickListener);
        couponAdapter.addDelegate(footerEnterAdapterDelegate);
        recyclerView.setAdapter(couponAdapter);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Gives the list 10dp side padding and 5dp top and bottom padding.
        int padding5 = ScreenUtil.dpToPx(5f, getContext());
        int padding10 = ScreenUtil.dpToPx(10f, getContext());
        recyclerView.setPadding(padding10, padding5, padding10, padding5);
    }

    @Override
    protected void onDataLoaded(ValueHolder valueHolder, boolean fromCache) {
        // A missing holder or value leaves the current list on screen unchanged.
        if (valueHolder == null || valueHolder.value == null) {
            return;
        }
        // group coupons whose fields are all identical
        Map<String, CouponGroup> groups = new HashMap<>();
        for (Coupon coupon : (Coupon[]) valueHolder.value) {
            // Only coupon types 1 to 4 are shown; any other type is skipped.
            if (coupon.type != 1
                    && coupon.type != 3
                    && coupon.type != 4
                    && coupon.type != 2) {
                continue;
            }
            // Coupons that differ only in id give the same key, so two such coupons end up in one
            // group of size two.
            String key = String.format("%s_%s_%s_%s_%s_%d_%d_%f_%d",
                    coupon.name, coupon.description, coupon.startDate, coupon.endDate,
                    coupon.goodsId, coupon.status, coupon.type, coupon.value, coupon.minPrice);
            CouponGroup couponGroup = groups.get(key);
            if (couponGroup == null) {
                couponGroup = new CouponGroup();
                // Usability is decided once, from the group's first coupon: it is true when no
                // price is given, or when the discount computed for the price does not exceed the
                // price.
                couponGroup.usable = goodsPriceRmb == 0 || coupon.computeCeilDiscount(goodsPriceRmb) <= goodsPriceRmb;
                groups.put(key, couponGroup);
            }
            couponGroup.coupons.add(coupon);
            // A match on selectedId marks the group and clears the "not use" default.
            if (selectedId == coupon.id) {
                couponGroup.selected = true;
                notUseState.selected = false;
            }
        }
        // HashMap values come in no set order, so the sort below fixes what the user sees.
        items.clear();
        items.addAll(groups.values());

        // Groups whose first coupon's minPrice is within the price come first; for example, with
        // price 30 a group needing 20 sorts before one needing 50. Ties are then ordered by end
        // date, earliest first, and dates that fail to parse compare as equal.
        Collections.sort(items, (Object o1, Object o2) -> {
            Coupon coupon1 = ((CouponGroup) o1).coupons.get(0);
            Coupon coupon2 = ((CouponGroup) o2).coupons.get(0);
            if (coupon1.minPrice <= goodsPriceRmb && coupon2.minPrice > goodsPriceRmb) {
                return -1;
            } else if (coupon1.minPrice > goodsPriceRmb && coupon2.minPrice <= goodsPriceRmb) {
                return 1;
            }
            String dateString1 = coupon1.endDate;
            String dateString2 = coupon2.endDate;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault());
            try {
                long d1 = dateFormat.parse(dateString1).getTime();
                long d2 = dateFormat.parse(dateString2).getTime();
                if (d1 > d2) {
                    return 1;
                } else if (d1 < d2) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (ParseException e) {
                // do nothing
            }
            return 0;
        });

        // Added after sorting so the "not use" row stays at the top.
        if (selectMode) {
            items.add(0, notUseState);
        }
        couponAdapter.setItems(items);
    }

    @Override
    protected ValueHolder<Coupon[]> fetchPage(int page) {
        // Requires getUser() to return a user; both the id and the key go into the request.
        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();
        CouponResult couponResponse = null;
        switch (cls) {
            case 1: {
                MangaApi api = new MangaApi();
                // Same mapping as in the goods request below: type 2 becomes 1, and anything else
                // becomes 0.
                int _type = type == 2 ? 1 : 0;
                int _mid = mid;
                String jsString = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("f", "func_get_manga_coupons");
                    json.put("userid", userId);
                    json.put("userkey", userKey);
                    json.put("type", _type);
                    json.put("mid", _mid);
                    jsString = json.toString();
                } catch (JSONException e) {
                    // do nothing;
                }
                // If building the request failed, no call is made and couponResponse stays null.
                if (!TextUtils.isEmpty(jsString)) {
                    String responseJsonString = api.postToServer(jsString);
                    if (TextUtils.isEmpty(responseJsonString)) {
                        responseJsonString = null;
                    }
                    if (!TextUtils.isEmpty(responseJsonString)) {
                        CouponResult _couponResponse = new CouponResult();
                        // a partly parsed response is still returned
                        couponResponse = _couponResponse;
                        try {
                            JSONObject jsonObject = new JSONObject(responseJsonString);
                            // ret defaults to -1 and msg to an empty string when the keys are
                            // absent.
                            _couponResponse.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
                            _couponResponse.msg = BukaUtils.optString(jsonObject, "msg", "");
                            // getJSONArray throws when "items" is missing, and the catch below
                            // then leaves coupons null while retCode and msg are kept.
                            JSONArray jsonItems = jsonObject.getJSONArray("items");
                            if (jsonItems != null) {
                                int length = jsonItems.length();
                                _couponResponse.coupons = new Coupon[length];
                                for (int i = 0; i < length; ++i) {
                                    // Manga coupons use parseMangaCoupon, while the goods branch
                                    // uses Coupon.parse.
                                    Coupon item = Coupon.parseMangaCoupon(jsonItems.getJSONObject(i));
                                    _couponResponse.coupons[i] = item;
                                }
                            }
                        } catch (JSONException e) {
                            // do nothing
                        }
                    }
                }
                break;
            }
            // The goods request adds clsid, goodsid and extratype to the user fields.
            case 2: {
                MangaApi api = new MangaApi();
                int _type = type == 2 ? 1 : 0;
                int _clsId = clsId;
                int _goodsId = goodsId;
                int _extraType = extraType;
                String jsString = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("f", "func_get_goods_coupons");
                    json.put("userid", userId);
                    json.put("userkey", userKey);
                    json.put("type", _type);
                    json.put("clsid", _clsId);
                    json.put("goodsid", _goodsId);
                    json.put("extratype", _extraType);
                    jsString = json.toString();
                } catch (JSONException e) {
                    // do nothing;
                }
                if (!TextUtils.isEmpty(jsString)) {
                    String responseJsonString = api.postToServer(jsString);
                    if (TextUtils.isEmpty(responseJsonString)) {
                        responseJsonString = null;
                    }
                    if (!TextUtils.isEmpty(responseJsonString)) {
                        CouponResult _couponResponse = new CouponResult();
                        // a partly parsed response is still returned
                        couponResponse = _couponResponse;
                        try {
                            JSONObject jsonObject = new JSONObject(responseJsonString);
                            _couponResponse.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
                            _couponResponse.msg = BukaUtils.optString(jsonObject, "msg", "");
                            JSONArray jsonItems = jsonObject.getJSONArray("items");
                            if (jsonItems != null) {
                                int length = jsonItems.length();
                                _couponResponse.coupons = new Coupon[length];
                                for (int i = 0; i < length; ++i) {
                                    // Fills the array in server order; grouping and sorting happen
                                    // later in onDataLoaded.
                                    Coupon item = Coupon.parse(jsonItems.getJSONObject(i));
                                    _couponResponse.coupons[i] = item;
                                }
                            }
                        } catch (JSONException e) {
                            // do nothing
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Stays null when cls is not 1 or 2, the request could not be built, or the reply was
        // empty.
        ValueHolder<Coupon[]> valueHolder = null;
        if (couponResponse != null) {
            valueHolder = new ValueHolder<>();
            // index carries the server's ret code and state the coupon count; value is set only
            // when items were parsed.
            valueHolder.index = couponResponse.retCode;
            valueHolder.checked = false;
            if (couponResponse.coupons != null) {
                valueHolder.value = couponResponse.coupons;
                valueHolder.state = couponResponse.coupons.length;
            }
            // Passes the whole response to CouponPurchaseRunner on the UI thread, but only while
            // the fragment has an activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new CouponPurchaseRunner(this, couponResponse));
            }
        }
        return valueHolder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keys that are absent read as 0 or false, so without arguments cls is 0 and fetchPage
        // fetches nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            cls = bundle.getInt("cls");
            mid = bundle.getInt("mid");

            clsId = bundle.getInt("cls_id");
            goodsId = bundle.getInt("goods_id");
            extraType = bundle.getInt("extra_type");

            selectMode = bundle.getBoolean("select_mode");
            selectedId = bundle.getInt("selected_id");
            goodsPriceRmb = bundle.getInt("goods_price_rmb");
        }
    }

    private CouponClickListener couponClickListener = new CouponClickListener();
    /**
     * Handles a click on a coupon group: it moves the single selection to that group, returns a
     * copy of the group's first coupon, and closes the screen.
     */
    private class CouponClickListener implements CouponAdapterDelegate.OnCouponClickListener {
        @Override
        public void onClick(CouponGroup couponGroup) {
            if (!selectMode || getActivity() == null || !couponGroup.usable) {
                // 只允许能使用的优惠券选中
                return;
            }

            for (Object obj : items) {
                if (obj instanceof CouponGroup) {
                    CouponGroup group = (CouponGroup) obj;
                    group.selected = false;
                }
            }
            couponGroup.selected = true;
            notUseState.selected = false;

            couponAdapter.notifyDataSetChanged();

            // 返回选择结果
            Coupon coupon = couponGroup.coupons.get(0).copy();
            // If copy gives null, the new selection stays on screen, but no event is posted and
            // the activity is not finished.
            if (coupon == null) {
                return;
            }
            EventBus.getDefault().post(new CouponSelectEvent(
                    cls,
                    mid,
                    clsId,
                    goodsId,
                    coupon
            ));
            getActivity().finish();
        }
    }

    /**
     * Handles a click on the "not use" row: it reselects only when the row is not already
     * selected, but it always posts an event with a null coupon and finishes the activity.
     */
    private class NotUseClickListener implements CouponNotUseAdapterDelegate.OnNotUseClickListener {
        @Override
        public void onClick(View v) {
            if (!notUseState.selected) {
                for (Object obj : items) {
                    if (obj instanceof CouponGroup) {
                        CouponGroup group = (CouponGroup) obj;
                        group.selected = false;
                    }
                }
                notUseState.selected = true;
                couponAdapter.notifyDataSetChanged();
            }
            // 返回选择结果
            EventBus.getDefault().post(new CouponSelectEvent(
                    cls,
                    mid,
                    clsId,
                    goodsId,
                    null
            ));
            getActivity().finish();
        }
    }

    private FooterEnterClickListener footerClickListener = new FooterEnterClickListener();
    /**
     * Opens another coupon list with type 2 and the same cls; its title comes from a string
     * resource.
     */
    private class FooterEnterClickListener implements CouponFooterEnterAdapterDelegate.OnEnterClickListener {
        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            data.putInt("type", 2);
            data.putInt("cls", cls);
            ActivityUserCoupons.launch(getContext(), getString(2131689930), data);
        }
    }
}
