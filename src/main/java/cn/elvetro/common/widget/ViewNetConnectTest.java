/*
 * Runs a step-by-step network diagnostic on a background thread and shows each step as a row in a
 * list. init must run before start: it finds the list, creates the row list, the shared spinning
 * animation and the adapter. start stores the two test indexes and starts the single worker
 * thread, whose ConnectTestTask checks device info, network type, general connectivity, a service
 * request, chapter index preparation and a test picture download in turn. Each step hands a row
 * and a fixed row index to postStatus, which posts it through the view's Handler unless release
 * has cleared it; cancel stops the task only at its next check between steps. Step results are
 * gathered in a JSON report, which is sent as a stats event when the connectivity, service, index
 * or picture step failed and a network type is present.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.R;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.DeviceInfo;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.service.ChapterDownloader;
import app.util.BukaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNetConnectTest extends LinearLayout {

    /**
     * Found by id in init and null until then, which setDividerColor checks before use.
     */
    private ListView listView = null;
    
    /**
     * Rows read by StatusAdapter; init creates this list before the adapter that reads it.
     */
    ArrayList<StatusItem> items = null;
    StatusAdapter adapter = null;
    
    /**
     * One Animation object shared by every spinning icon; created on the first init and kept if
     * init runs again.
     */
    private RotateAnimation rotateAnimation = null;
    /**
     * Created with the view and started by start; a Java Thread can be started only once, so start
     * works a single time per view.
     */
    private Thread worker = new Thread(new ConnectTestTask());
    
    /**
     * Indexes for the chapter index step; 0 means unset, and the task then takes them from the
     * service reply or from fixed defaults.
     */
    private int testIndexMid = 0;
    private int testIndexCid = 0;

    /**
     * Set by cancel and polled by the worker between steps, so a step already running still
     * finishes.
     */
    private boolean cancelled = false;
    /**
     * Bound to the looper of the thread that constructs the view; release sets it to null so later
     * status posts are dropped.
     */
    private Handler handler = new Handler();
    
    public ViewNetConnectTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView getListView() {
        return listView;
    }
    
    /**
     * The worker is not interrupted; an HTTP request in progress completes before the task returns
     * at its next check.
     */
    public void cancel() {
        cancelled = true;
    }
    
    /**
     * Each call replaces items with a new empty list, so rows shown before are lost; the animation
     * is kept across calls.
     */
    public void init() {
        listView = (ListView) findViewById(2131297059);
        items = new ArrayList<StatusItem>();
        
        if (rotateAnimation == null) {
            // Turns 0 to 360 degrees about the icon's centre, one turn per 1000 ms, repeating
            // without end, with StepInterpolator as its interpolator.
            rotateAnimation = new RotateAnimation(0, 360, 
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new StepInterpolator(this));
        }
        
        adapter = new StatusAdapter(getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Passing 0 for either index lets the task choose that index itself.
     */
    public void start(int iTestIndexMid, int iTestIndexCid) {
        testIndexMid = iTestIndexMid;
        testIndexCid = iTestIndexCid;
        worker.start();
    }
    
    /**
     * Only the handler is cleared; the worker keeps running unless cancel is also called.
     */
    public void release() {
        handler = null;
    }
    
    /**
     * The same drawable resource serves as the list divider, 1 pixel high, and as the status line
     * image; each part is skipped when it is not found.
     */
    public void setDividerColor(int id) {
        if (listView != null) {
            listView.setDivider(getResources().getDrawable(id));
            listView.setDividerHeight(1);
        }
        
        ImageView ivStatusLine = (ImageView) findViewById(2131297035);
        if (ivStatusLine != null) {
            ivStatusLine.setImageDrawable(getResources().getDrawable(id));
        }
    }
    
    /**
     * One list row: a title, an optional detail line and a state that picks the icon and whether
     * it spins.
     */
    class StatusItem {
        public String title = null;
        // 1 = running, 2 = ok, 3 = failed
        public int state = 1;
        public String detail = null;
        public boolean passed = true;
        
        public StatusItem(boolean ipassed, int istate, String ititle, String idetail) {
            super();
            passed = ipassed;
            state = istate;
            title = ititle;
            // A null detail becomes empty so getView can call equals on it without a null check.
            detail = (idetail != null) ? idetail : "";
        }
    }
    
    /**
     * Each step posts a running row (state 1) at its row index, pauses, runs its check, then posts
     * the result row with state 2 or 3 at the same index.
     */
    class ConnectTestTask implements Runnable {
        /**
         * Filled with one string value per step under short keys; at the end the keys become the
         * stats event pairs.
         */
        private JSONObject report = new JSONObject();
        /**
         * Cleared by a failed connectivity, service, index or picture step; the device info and
         * network type steps never change it.
         */
        private boolean success = true;
        
        /**
         * Pauses 100 ms after a running row is posted; an interrupt is only printed and the task
         * goes on.
         */
        private void sleepBriefly() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void run() {
            // The device info object is reused by later steps for the IP lookup and the picture
            // test.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.init(getContext().getApplicationContext());
            
            if (isCancelled(ViewNetConnectTest.this)) return;
            
            String system = deviceInfo.getSystemInfo();
            // Row 0 has no running phase: it is posted at once as passed (state 2), with the
            // system description as its detail.
            StatusItem deviceInfoItem = new StatusItem(true, 2, getStringRes(ViewNetConnectTest.this, 2131689807), system);
            postStatus(ViewNetConnectTest.this, deviceInfoItem, 0);
            
            // The SD card result only goes into the report; it changes no row and not success.
            boolean isSdWritable = deviceInfo.isSdWritable();
            String sdWriteState = (isSdWritable) ? "ok" : "fail";
            if (report != null) {
                try {
                    report.put("sd_write", sdWriteState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (isCancelled(ViewNetConnectTest.this)) return;

            StatusItem statusItem = new StatusItem(true, 1, getStringRes(ViewNetConnectTest.this, 2131689816), null);
            postStatus(ViewNetConnectTest.this, statusItem, 1);
            sleepBriefly();

            // A network type of 0 leaves netType null, so the row is failed (state 3) and shows a
            // resource text; an empty type name becomes a fixed placeholder label.
            int userId = AccountManager2.getInstance().getNetType();
            String netType = null;
            if (userId != 0) {
                netType = AccountManager2.getInstance().getNetTypeName();
                if (netType.equals("")) {
                    netType = "未知";
                }
            }
            
            int state = (netType != null) ? 2 : 3;
            String netTypeMsg = (netType != null) ? netType : getStringRes(ViewNetConnectTest.this, 2131690508);
            if (report != null) {
                try {
                    report.put("net_type", netTypeMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            statusItem = new StatusItem(false, state, getStringRes(ViewNetConnectTest.this, 2131689810), "联网类型：" + netTypeMsg);
            postStatus(ViewNetConnectTest.this, statusItem, 1);

            if (isCancelled(ViewNetConnectTest.this)) return;

            statusItem = new StatusItem(true, 1, getStringRes(ViewNetConnectTest.this, 2131689815), null);
            postStatus(ViewNetConnectTest.this, statusItem, 2);
            sleepBriefly();

            // Timing starts before all three requests, so the measured duration covers every one
            // of them.
            long timeStart = SystemClock.elapsedRealtime();
            
            String[] urls = { "http://www.baidu.com", "http://www.qq.com", "http://www.sina.com.cn" };
            boolean isConnectOk = false;
            int connectFailCount = 0;
    
            // Every URL is fetched in turn, with no early exit.
            for (int i = 0; i < urls.length; i++) {
                HttpResponse rsp = BukaUtils.httpGet(urls[i]);
                if (rsp.status == 200 && !rsp.success) {
                    connectFailCount++;
                }
            }
            
            isConnectOk = connectFailCount > 1;
            if (isConnectOk) {
                // Over 15000 ms the report says slow and the detail starts with a warning text;
                // otherwise the report says ok and msg stays empty.
                long duration = SystemClock.elapsedRealtime() - timeStart;

                String msg = "";
                if (duration > 15000) {
                    if (report != null) {
                        try {
                            report.put("network_connect", "slow");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    msg = "速度非常慢，请检查网络稳定性!";
                } else {
                    if (report != null) {
                        try {
                            report.put("network_connect", "ok");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // When IP info is found, its text is appended, after a newline only if the slow
                // warning is present; for example a fast connection shows just the IP text, a slow
                // one shows the warning, a newline, then the IP text.
                DeviceInfo.IpInfo ipInfo = deviceInfo.queryIpInfo();
                if (ipInfo != null) {
                    if (!msg.equals("")) {
                        msg += "\n";
                    }
                    msg += ipInfo.toString();
                    
                    String ip = ipInfo.ip;
                    if (report != null) {
                        try {
                            report.put("ip", ip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String region = ipInfo.area;
                    if (report != null) {
                        try {
                            report.put("region", region);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String provide = ipInfo.carrier;
                    if (report != null) {
                        try {
                            report.put("net_provider", provide);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The row is marked passed even when slow; speed shows only in the detail and the
                // report.
                statusItem = new StatusItem(false, 2, getStringRes(ViewNetConnectTest.this, 2131689809), msg);
                postStatus(ViewNetConnectTest.this, statusItem, 2);
            } else {
                if (report != null) {
                    try {
                        report.put("network_connect", "fail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String msg = getStringRes(ViewNetConnectTest.this, 2131690689);
                statusItem = new StatusItem(false, 3, getStringRes(ViewNetConnectTest.this, 2131689808), msg);
                postStatus(ViewNetConnectTest.this, statusItem, 2);
                
                // A failed connectivity step does not stop the task; the later steps still run.
                success = false;
            }

            if (isCancelled(ViewNetConnectTest.this)) return;
            statusItem = new StatusItem(true, 1, getStringRes(ViewNetConnectTest.this, 2131689814), null);
            postStatus(ViewNetConnectTest.this, statusItem, 3);
            sleepBriefly();

            // Fixed form fields for the service test call; the i field carries a small JSON object
            // naming the function to run.
            ArrayList<NamedValue> reqPairs = new ArrayList<NamedValue>();
            reqPairs.add(new KeyValuePair("c", "test"));
            reqPairs.add(new KeyValuePair("chn", "test"));
            reqPairs.add(new KeyValuePair("cv", "0"));
            reqPairs.add(new KeyValuePair("p", "android"));
            reqPairs.add(new KeyValuePair("v", "7"));
            reqPairs.add(new KeyValuePair("i", "{\"f\": \"func_cs_test\"}"));
            
            HttpResponse rsp = BukaUtils.httpPost("http://cs.comics.example:8000/request.php?t=1416991130&u=0", reqPairs);
            // Default picture URL for the picture step, replaced only by a valid service reply.
            String testPicUrl = "http://img-cdn.comics.example/pics/222517/65537/t5756486_0001.jpg";
            DeviceInfo.ConnectionState connectState = null;
            if (rsp.status == 200 && !rsp.success) {
                try {
                    // Any JSONException while parsing or reading the reply yields a state with
                    // status 1, handled below as hijack; a missing or non-zero ret leaves
                    // connectState null, handled as failure.
                    JSONObject jsonData = new JSONObject(rsp.msg);
                    if (jsonData.has("ret") && jsonData.getInt("ret") == 0) {
                        // The reply's two test indexes and picture URL are carried in errorCode,
                        // retryCount and message; missing fields default to 0 or an empty string.
                        connectState = deviceInfo.new ConnectionState();
                        connectState.status = 0;
                        connectState.errorCode = (jsonData.has("test_index_mid") ? jsonData.getInt("test_index_mid") : 0);
                        connectState.retryCount = (jsonData.has("test_index_cid") ? jsonData.getInt("test_index_cid") : 0);
                        connectState.message = (jsonData.has("test_img") ? jsonData.getString("test_img") : "");
                    }
                } catch (org.json.JSONException e) {
                    connectState = deviceInfo.new ConnectionState();
                    connectState.status = 1; //hijack
                }
            }
                        
            // Three outcomes: no state is a plain failure, status 0 is success, and status 1 is
            // the hijack case with its own detail text.
            if (connectState == null) {
                statusItem = new StatusItem(false, 3, getStringRes(ViewNetConnectTest.this, 2131689804), null);
                postStatus(ViewNetConnectTest.this, statusItem, 3);
                
                if (report != null) {
                    try {
                        report.put("buka_cs", "fail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                success = false;
            } else if (connectState.status != 1) {
                // Indexes given to start take priority and only zero ones come from the reply,
                // while in this branch the reply's picture URL always replaces the default.
                if (testIndexMid == 0) {
                    testIndexMid = connectState.errorCode;
                }

                if (testIndexCid == 0) {
                    testIndexCid = connectState.retryCount;
                }
                testPicUrl = connectState.message;
                
                statusItem = new StatusItem(false, 2, getStringRes(ViewNetConnectTest.this, 2131689805), null);
                postStatus(ViewNetConnectTest.this, statusItem, 3);

                if (report != null) {
                    try {
                        report.put("buka_cs", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else { //hijack
                statusItem = new StatusItem(false, 3, getStringRes(ViewNetConnectTest.this, 2131689804), getStringRes(ViewNetConnectTest.this, 2131691250));
                postStatus(ViewNetConnectTest.this, statusItem, 3);

                if (report != null) {
                    try {
                        report.put("buka_cs", "hijack");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                success = false;
            }
            
            if (isCancelled(ViewNetConnectTest.this)) return;
            statusItem = new StatusItem(true, 1, getStringRes(ViewNetConnectTest.this, 2131689813), null);
            postStatus(ViewNetConnectTest.this, statusItem, 4);
            sleepBriefly();
            
            // Indexes still zero after the start arguments and the service reply fall back to
            // fixed defaults.
            if (testIndexMid == 0) {
                testIndexMid = 100406;
            }
            
            if (testIndexCid == 0) {
                testIndexCid = 65538;
            }
            
            boolean bInitIndex = false;
            final int mid = testIndexMid;
            final int cid = testIndexCid;

            // prepareIndex returning 0 counts as success; in that case the test file is deleted if
            // it exists, so it does not stay in the chapter cache.
            String filename = PathConfig.getCacheChapterDir(mid, cid, 1) + "test_index2.dat";
            int nRet = ChapterDownloader.prepareIndex(mid, cid, filename, 1);
            bInitIndex = (nRet == 0);
            
            if (bInitIndex) {
                File f = new File(filename);
                if (f.exists()) {
                    f.delete();
                }
            }
            
            if (!bInitIndex) {
                statusItem = new StatusItem(false, 3, getStringRes(ViewNetConnectTest.this, 2131689802), null);
                postStatus(ViewNetConnectTest.this, statusItem, 4);

                if (report != null) {
                    try {
                        report.put("index", "fail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                success = false;
            } else {
                statusItem = new StatusItem(false, 2, getStringRes(ViewNetConnectTest.this, 2131689803), null);
                postStatus(ViewNetConnectTest.this, statusItem, 4);

                if (report != null) {
                    try {
                        report.put("index", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // The indexes used are reported as strings whatever the index result.
            if (report != null) {
                try {
                    report.put("test_index_mid", String.valueOf(mid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (report != null) {
                try {
                    report.put("test_index_cid", String.valueOf(cid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
           
            if (isCancelled(ViewNetConnectTest.this)) return;
            statusItem = new StatusItem(true, 1, getStringRes(ViewNetConnectTest.this, 2131689817), null);
            postStatus(ViewNetConnectTest.this, statusItem, 5);
            sleepBriefly();

            // Uses the URL from the service reply, or the default when the service step failed or
            // was a hijack.
            boolean bOKCdn = deviceInfo.sendTestPicture(testPicUrl);

            if (!bOKCdn) {
                statusItem = new StatusItem(false, 3, getStringRes(ViewNetConnectTest.this, 2131689811), null);
                postStatus(ViewNetConnectTest.this, statusItem, 5);

                if (report != null) {
                    try {
                        report.put("cdn", "fail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                success = false;
            } else {
                statusItem = new StatusItem(false, 2, getStringRes(ViewNetConnectTest.this, 2131689812), null);
                postStatus(ViewNetConnectTest.this, statusItem, 5);

                if (report != null) {
                    try {
                        report.put("cdn", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            if (!success) {
                // Reporting needs a non-zero network type as well; each value is read back as a
                // string and a key that fails is skipped.
                if (AccountManager2.getInstance().getNetType() != 0 && report != null) {
                    ArrayList<NamedValue> pairs = new ArrayList<NamedValue>();
                    Iterator<String> iter = report.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            pairs.add(new KeyValuePair(key, report.getString(key)));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    
                    StatsReporter.getInstance().addEvent("net_conn_test", pairs, 0);
                }
            }
        }   
    }
    
    /**
     * These static helpers take the view explicitly so the inner task reads the view's state and
     * resources through them.
     */
    static boolean isCancelled(ViewNetConnectTest v) {
        return v.cancelled;
    }
    
    static String getStringRes(ViewNetConnectTest v, int resId) {
        return v.getContext().getString(resId);
    }
    
    static void postStatus(ViewNetConnectTest v, final StatusItem item, final int index) {
        // The handler is read once into a local, so a release between the check and the post
        // cannot cause a null dereference; a null handler drops the update.
        Handler handler = v.handler;
        if (handler != null) {
            handler.post(new ItemUpdateTask(v, item, index));
        }
    }

    /**
     * Caches a row's views in the view tag so recycled rows skip the findViewById lookups.
     */
    public final class ViewHolder{
        ImageView icon;
        TextView title;
        TextView detail;
    }

    class StatusAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        
        public StatusAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                
                convertView = inflater.inflate(2131493217, null);
                holder.icon = (ImageView) convertView.findViewById(2131296875);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.detail = (TextView) convertView.findViewById(2131296629);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            StatusItem item = items.get(position);
            holder.title.setText(item.title);
            // An empty detail is hidden with GONE so it takes no space in the row.
            if (!item.detail.equals("")) {
                holder.detail.setText(item.detail);
                holder.detail.setVisibility(View.VISIBLE);
            } else {
                holder.detail.setVisibility(View.GONE);
            }
            
            // Only running rows (state 1) get the shared animation; other rows clear any animation
            // left on a recycled view.
            setIconSpinning(holder.icon, item.state == 1);
            holder.icon.setBackgroundResource(getStateIconId(item.state));
            
            return convertView;
        }
        
    }
    
    void setIconSpinning(ImageView icon, boolean spinning) {
        if (spinning) { 
            icon.setAnimation(rotateAnimation);
        } else {
            icon.clearAnimation();
        }
    }

    /**
     * Maps states 3, 2 and 1 to drawable ids; any other state gives 0, which setBackgroundResource
     * takes as removing the background.
     */
    private int getStateIconId(int state) {
        int id = 0;
        
        if (state == 3) {
            id = 2131231321;
        } else if (state == 2) {
            id = 2131231323;
        } else if (state == 1) {
            id = 2131231322;
        }

        return id;
    }
}
