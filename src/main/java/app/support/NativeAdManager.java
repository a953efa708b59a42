/*
 * Serves two kinds of ads. Native express ads come from the ad SDK through loadAd and reach an
 * AdCallback on the main thread. A server-side ad list comes from MangaApi with device, app and
 * user parameters. initAds fills adList once and gives each ad an order number, and
 * getAdForPosition binds those ads to list positions in the order the positions are first
 * requested. The loading flag keeps SDK loads from overlapping, and clear resets adList and
 * loadedPositions together.
 */
package app.support;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AdRecordStore;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ComicListResult;
import cn.elvetro.manga.md.model.ad.AdInfo;
import cn.elvetro.manga.ui.BukaApp;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import app.support2.DocumentUtils;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdManager {
    /**
     * Server ads from initAds; per getAdForPosition, a position of -2 marks an ad not yet bound to
     * a list position.
     */
    private ArrayList<AdInfo> adList = new ArrayList<>();
    private static NativeAdManager instance;
    /**
     * Set by loadAd and cleared only in onADLoaded or onNoAD.
     */
    private boolean loading;

    public interface AdCallback{
        void onAdLoaded(NativeExpressADView ad);
        void onAdClosed(NativeExpressADView ad);
    };

    private NativeAdManager() {

    }
    /**
     * Lazily creates the singleton, and the inner check inside the lock keeps concurrent first
     * calls to a single instance.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the parameters sent with each server ad request. Each telephony lookup inside a try
     * falls back to an empty string on null or on an exception.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<String, String>();

        Context context = BukaApp.instance;

        String deviceId = "";
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put("imei", deviceId);

        String v = "";
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            v = tm.getSubscriberId();
            if (v == null) {
                v = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put("imsi", v);

        String mobile;
        TelephonyManager orPointerManager = (TelephonyManager) BukaApp.instance.getSystemService(
                Context.TELEPHONY_SERVICE);

        try {
            // Reads the subscriber ID again, so "operator" carries the same value as "imsi", with
            // null or empty giving "".
            String operator = orPointerManager.getSubscriberId();
            mobile = "";
            if (operator != null) {
                if (operator.equals("")) {
                    mobile = "";
                } else {
                    mobile = operator;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mobile = "";
        }
        params.put("operator", mobile);

        params.put("app_vercode", String.valueOf(StatsReporter.getInstance().getVersionCode()));
        params.put("app_vername", StatsReporter.getInstance().getVersionName());
        params.put("app_pkgname", BukaApp.instance.getPackageName());
        params.put("os_type", String.valueOf(1));
        params.put("os_vercode", String.valueOf(Build.VERSION.SDK_INT));
        params.put("os_vername", Build.VERSION.RELEASE);
        params.put("os_lang", Locale.getDefault().getLanguage());
        params.put("android_id",
                Settings.System.getString(BukaApp.instance.getContentResolver(), "android_id"));
        params.put("dev_type", "1");
        params.put("dev_vendor", android.os.Build.MANUFACTURER);
        params.put("dev_model", android.os.Build.MODEL);
        params.put("dev_width", String.valueOf(ScreenUtil.getDisplayWidth(BukaApp.instance)));
        params.put("dev_height", String.valueOf(ScreenUtil.getDisplayHeight(BukaApp.instance)));
        WifiManager wifiManager = (WifiManager) BukaApp.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String macAddress = wifiInfo.getMacAddress();
        params.put("dev_mac", macAddress);

        // Location is always sent as zeros.
        params.put("geo_lat", "0");
        params.put("geo_lon", "0");
        params.put("user_gender", String.valueOf(UserManager.getInstance().getUser().getGender()));
        params.put("user_agent", DocumentUtils.getUserAgent());
        // The connection type comes from AccountManager2 as a number turned into a string.
        params.put("conn_type", String.valueOf(AccountManager2.getInstance().getConnectionType()));

        return params;
    }
    /**
     * Distinct positions in the order getAdForPosition first saw them; a position's index plus one
     * is matched against AdInfo.order.
     */
    private ArrayList<Integer> loadedPositions = new ArrayList<>();

    public void clear()
    {
        loadedPositions.clear();
        adList.clear();
    }

    /**
     * Returns at once while a previous load is pending; of a successful load, only the first ad
     * reaches callback.onAdLoaded.
     */
    public void loadAd(String posID, int adCount, final Context context, final AdCallback callback)
    {
        if(loading)
            return;
        loading = true;
        // Requests ads sized to match the parent's width and wrap their content height.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT),
                "YOUR_GDT_APP_ID", posID, new AdListener(callback));
        nativeExpressAD.loadAD(adCount);

    }

    /**
     * Example: the first call with position 4 records it at index 0, so an unbound ad with order 1
     * gets position 4 and is returned; a later call with 4 matches on position directly. A bound
     * ad comes back only when its status is 1, otherwise null.
     */
    public AdInfo getAdForPosition(int position)
    {
        AdInfo result = null;
        // Recording the position before the search lets its own index decide which order number it
        // claims.
        if(!loadedPositions.contains(position))
        {
            loadedPositions.add(position);
        }

        Iterator<AdInfo> iterator = adList.iterator();
        while(iterator.hasNext())
        {
            AdInfo info = iterator.next();
            if(info.position == position )
            {
                result = info;
                break;
            }
            else if(loadedPositions.indexOf(position) + 1 == info.order && info.position == -2)
            {
                info.position = position;
                result = info;
                break;
            }
        }
        if(result != null && result.status == 1)
            return result;
        return null;
    }


    /**
     * Unlike getAdForPosition, this only looks up an ad already bound to the position and never
     * binds one.
     */
    synchronized public AdInfo findAdByPosition(int position)
    {
        Iterator<AdInfo> iterator = adList.iterator();
        while(iterator.hasNext())
        {
            AdInfo info = iterator.next();
            if(info.position == position )
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Linear search by id; null when no ad in adList has it.
     */
    public AdInfo findAdById(int id)
    {
        Iterator<AdInfo> iterator = adList.iterator();
        while(iterator.hasNext())
        {
            AdInfo info = iterator.next();
            if(info.id == id )
            {
                return info;
            }
        }
        return null;
    }


    class AdListener implements NativeExpressAD.NativeExpressADListener
    {
        private AdCallback callback;

        public AdListener(AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onADLoaded(final List<NativeExpressADView> adList) {
            // Cleared on the SDK's callback thread before the hand-off below, so a new loadAd can
            // start at once.
            loading = false;

            StringBuilder sb = new StringBuilder();
            sb.append("onADLoaded: ");
            sb.append(adList.size());

            // The callback runs on the main looper so it can add the ad view to the UI.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(adList != null && adList.size() > 0)
                    {
                        if(adList.get(0) != null)
                        {
                            callback.onAdLoaded(adList.get(0));
                        }
                    }
                }
            });
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
        }

        @Override
        public void onADClosed(final NativeExpressADView adView) {

            // Passes the closed view back on the main thread so the caller can remove it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdClosed(adView);
                }
            });

        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {
        }

        @Override
        public void onNoAD(AdError adError) {
            // Clearing the flag lets a later loadAd try again; the callback gets no notice of the
            // failure.
            loading = false;
            StringBuilder sb = new StringBuilder();
            sb.append("onNoAD, eCode=");
            sb.append(adError.getErrorMsg());

            sb = new StringBuilder();
            sb.append("onNoAD, eCode=");
            sb.append(adError.getErrorCode());
        }

    }

    /**
     * Returns an empty list without a request when placedIds is empty, and also when the response
     * is null, has a nonzero retCode or has no items. The user id is 0 when nobody is logged in.
     */
    public ArrayList<AdInfo> fetchAds(int page, int size, JSONArray placedIds)
    {
        ArrayList<AdInfo> result = new ArrayList<>();
        if(placedIds.length() == 0)
            return result;
        int uid = 0;
        if(UserManager.getInstance().isLoginValid())
            uid = UserManager.getInstance().getUser().getUserId();
        MangaApi requester = new MangaApi();
        AdRecordStore store = new AdRecordStore();
        // Local stats for the page are sent along with the request.
        String stats = store.getStatsJson(page);
        ComicListResult data = requester.getAds(page, size, uid,placedIds, stats,  buildRequestParams());
        if(data != null && data.retCode == 0)
        {
            if(data.items.size() > 0)
                result = data.items;
        }
        return result;
    }

    /**
     * Does nothing while adList has entries, so calls after the first repeat nothing until clear.
     * Page 1 is requested with no placed ids.
     */
    public void initAds(int size)
    {
        if(adList.size() == 0)
        {
            int uid = 0;
            if(UserManager.getInstance().isLoginValid())
                uid = UserManager.getInstance().getUser().getUserId();
            MangaApi requester = new MangaApi();
            AdRecordStore store = new AdRecordStore();
            String stats = store.getStatsJson(1);
            ComicListResult data = requester.getAds(1, size, uid,null, stats,  buildRequestParams());
            if(data != null && data.items.size() > 0)
            {
                // The whole list is taken only when its first item has status 1.
                if(data.items.get(0).status == 1)
                {
                    // The first item gets pageCount (at least 1) and item i gets page * i +
                    // pageCount; pageCount 3 and page 5 give orders 3, 8 and 13, so ads land on
                    // the 3rd, 8th and 13th distinct positions requested.
                    int orderCount = data.pageCount >= 1 ? data.pageCount : 1;
                    for (int i = 0; i < data.items.size(); i++) {
                        AdInfo info = data.items.get(i);
                        if (i == 0)
                            info.order = orderCount;
                        else
                            info.order = data.page * i + orderCount;
                    }
                    // Positions are reset with the list so slot numbering starts again from the
                    // first request.
                    loadedPositions.clear();
                    adList.clear();
                    adList.addAll(data.items);
                }
            }
        }
    }
}
