/*
 * Shows the contributor entries for one manga under a header that names the list and opens a web
 * page with the full list. requestPage fetches every entry in one call whatever the page index,
 * and parseResponse merges them into items, skipping any userId and array-index pair already seen.
 * It then builds listUrl from the response plus a query derived from the merged items.
 * DeliverAdapter renders items, and HeaderClickListener opens listUrl in ActivityWebView.
 * getHeaderView must run before parseResponse, which writes the title into the header it created.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.ContributionItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaDetail;
import cn.elvetro.manga.logic.StatusResult;

import com.huawei.android.hms.base.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ViewMangaDeliverList extends ViewNetListBase {

    protected String listUrl;
    protected String title;

    protected int mangaId;
    protected String mangaName;

    private DeliverAdapter adapter;
    /**
     * Maps each userId to the response array indexes already added for it; parseResponse uses it
     * to skip repeats across loads.
     */
    private HashMap<Integer, ArrayList<Integer>> userIndexMap = new HashMap<Integer, ArrayList<Integer>>();

    /**
     * Read by the adapter and by the helpers that build the query string.
     */
    private List<ContributionItem> items;

    private LinearLayout headerView2;
    private HeaderClickListener headClickListener;
    private DeliverHeadListener headListener;

    public ViewMangaDeliverList(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void initListView(BaseAdapter adapter) {
        items = new ArrayList<>();
        headClickListener = new HeaderClickListener();

        this.adapter = new DeliverAdapter();
        super.initListView(this.adapter);
    }

    /**
     * Builds the query appended to listUrl. Example: mangaId 12, an empty mangaName and no items
     * give ?mid=12&lastuser=&lasttime=&usercount=0. mangaName is added only when non-empty, and an
     * encoding exception leaves the whole result empty.
     */
    protected String getExtraInfo() {
        String info = "";
        try {
            String query = "?mid=" + mangaId;
            if (!TextUtils.isEmpty(mangaName))
                query += "&mname=" + URLEncoder.encode(mangaName, "utf8");
            query += "&lastuser=" + URLEncoder.encode(getLastUserName(), "utf8");
            query += "&lasttime=" + URLEncoder.encode(getLastTime(), "utf8");
            info = query + "&usercount=" + getUserCount();
        } catch (UnsupportedEncodingException e) {
        }
        return info;
    }

    @Override
    public View getHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; headerView2 keeps it so parseResponse can set the title text.
        View head = inflater.inflate(2131493138, null);
        headerView2 = (LinearLayout) head;
        headerView2.findViewById(2131297068).setOnClickListener(headClickListener);
        return head;
    }

    public int getMid() {
        return mangaId;
    }

    protected int getItemViewLayoutId() {
        return 2131493200;
    }

    @Override
    protected void onRequestStart(Object requestParam) {
    }

    @Override
    protected Object requestPage(int pageIndex) {
        MangaApi api = new MangaApi();
        return api.getContributionInfo(mangaId);
    }

    @Override
    protected StatusResult parseResponse(Object result) {
        if (result == null) {
            return null;
        }

        MangaDetail detail = (MangaDetail) result;
        StatusResult statusResult = new StatusResult();
        statusResult.code = detail.retCode;
        // success is always false here; total is the array length, which counts entries skipped as
        // repeats.
        statusResult.success = false;
        // A null pages array counts as zero entries.
        statusResult.total = detail.pages != null ? detail.pages.length : 0;

        if (detail.pages != null && detail.pages.length > 0) {
            // The loop index starts at zero and is also used to index detail.pages. Entries already
            // added on an earlier load are skipped through userIndexMap.
            int start = 0;
            int end = start + detail.pages.length;

            for (int index = start; index < end; index++) {
                ContributionItem item = detail.pages[index];

                // Example: a first load of A (user 1) and B (user 2) records 1→[0] and 2→[1]. A
                // later load of C (user 2) and A (user 1) adds both, because user 2 has no index 0
                // and user 1 has no index 1. An entry is skipped only when the same user was seen
                // at the same index.
                if (userIndexMap.containsKey(item.userId)) {
                    // userId已经存在了.判断是否index也在.
                    boolean newItem = true;
                    for (Integer userIndex : userIndexMap.get(item.userId)) {
                        if (userIndex == index) {
                            newItem = false;
                            break;
                        }
                    }
                    if (newItem) {
                        userIndexMap.get(item.userId).add(index);
                        items.add(item);
                    }
                } else {
                    ArrayList<Integer> indexes = new ArrayList<Integer>();
                    indexes.add(index);
                    userIndexMap.put(item.userId, indexes);
                    items.add(item);
                }
            }
        }

        // Runs after merging, so lastuser, lasttime and usercount reflect the updated items.
        String info = getExtraInfo();
        title = detail.title;
        // listUrl is the response's author field plus the query; HeaderClickListener opens it.
        listUrl = detail.author + info;

        // Needs headerView2, which only getHeaderView sets.
        TextView header = (TextView) headerView2.findViewById(2131297970);
        header.setText(title);

        adapter.notifyDataSetChanged();
        return statusResult;
    }

    private String getLastUserName() {
        if (items == null || items.isEmpty()) {
            return "";
        }

        // Takes the last merged entry in response order; getLastTime below does the same.
        return items.get(items.size() - 1).userName;
    }

    private String getLastTime() {
        if (items == null || items.isEmpty()) {
            return "";
        }

        return items.get(items.size() - 1).time;
    }

    /**
     * Counts distinct userName values, not userIds; an empty list gives 0.
     */
    private int getUserCount() {
        if (items == null)
            return 0;

        HashSet<String> set = new HashSet<String>();
        for (ContributionItem item : items) {
            set.add(item.userName);
        }

        return set.size();
    }

    public void setMname(String mname) {
        mangaName = mname;
    }

    public void setMid(int mid) {
        mangaId = mid;
    }

    public void setDeliverListHeadListener(DeliverHeadListener listener) {
        headListener = listener;
    }

    class DeliverViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public ImageView avatarView;
        public ImageView badgeView;
        public View divider;
    }

    class DeliverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return items != null && position >= 0 && position < items.size() ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeliverViewHolder h = null;
            // Only a null convertView is inflated; any other view is assumed to carry a
            // DeliverViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(getItemViewLayoutId(), parent, false);
                h = new DeliverViewHolder();
                h.avatarView = (ImageView) convertView.findViewById(2131296836);
                h.badgeView = (ImageView) convertView.findViewById(2131296958);
                h.nameView = (TextView) convertView.findViewById(R.id.name);
                h.timeView = (TextView) convertView.findViewById(butterknife.R.id.time);
                h.contentView = (TextView) convertView.findViewById(2131296580);
                h.divider = convertView.findViewById(2131298151);
                convertView.setTag(h);
            } else {
                h = (DeliverViewHolder) convertView.getTag();
            }

            ContributionItem item = items.get(position);
            h.nameView.setText(item.userName);
            h.nameView.getPaint().setFakeBoldText(true);
            // The badge icon is hidden only for an empty badge string; for any other value it is
            // shown, and the string itself is not bound to the view.
            if (item.badge.equals("")) {
                h.badgeView.setVisibility(View.GONE);
            } else {
                h.badgeView.setVisibility(View.VISIBLE);
            }
            h.timeView.setText(item.time);
            h.contentView.setText(item.content);

            h.avatarView.setImageURI(Uri.parse(item.avatarUrl));
            // The divider is hidden on the first row and shown on every other row.
            if (position == 0) {
                h.divider.setVisibility(View.GONE);
            } else {
                h.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Declares no methods; HeaderClickListener casts the registered listener to
     * ActivityDeliverDetail and uses it as the launching activity.
     */
    interface DeliverHeadListener {
    }

    class HeaderClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the header button reacts, and only after a head listener has been set.
            switch (v.getId()) {
                case 2131297068:
                    if (headListener != null) {
                        Activity activity = (ActivityDeliverDetail) headListener;
                        String pageTitle = activity.getString(2131689955);
                        Intent intent = new Intent(activity, ActivityWebView.class);
                        intent.putExtra("key_flag", 0);
                        intent.putExtra("key_title", pageTitle);
                        intent.putExtra("key_url", listUrl);
                        activity.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
