/*
 * Runs a full-screen dialog that loads the signed-in user's monthly tickets and lets them spend
 * one to five of them on the manga whose id arrives in the "mid" argument. onViewCreated starts
 * LoadTicketTask, and its result reaches bindResult on the UI thread. bindResult stores
 * ticketResult, picks a default selectedIndex, shows one of three layouts and rebuilds five count
 * cells. onClick reads that shared state: a cell click moves the selection, and the action button
 * either runs UseTicketTask with the first selectedIndex + 1 ticket ids or, when there are none,
 * opens ActivityVip. A successful use reports to the host's TicketUsedListener and dismisses the
 * dialog.
 */
package cn.elvetro.manga.md.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ChapterImageList;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月票使用弹窗
 */
public class FragmentTipToManga extends FullScreenDialogFragment implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
    public static final String TAG = FragmentTipToManga.class.getSimpleName();

    private LinearLayout alreadyVipLayout; //已经开通过
    private LinearLayout vipHintLayout; //未开通会员提示
    private LinearLayout numberContainer; //选择使用数量
    private TextView ticketCountText; //抵用劵数量
    private TextView pageIndexText; //已选数量
    private Button actionButton; //提交
    private ViewDownloadStatusBox statusBox; // 状态视图
    private ProgressDialog progressDialog; //等待

    /**
     * Zero-based position of the highlighted count cell, -1 until bindResult runs; the number of
     * tickets sent is selectedIndex + 1.
     */
    private int selectedIndex = -1;
    private int mangaId;
    /**
     * Null until a load succeeds. pageIndexes holds the ticket ids read from "tids", and pageCount
     * holds "vip_status", whatever the field names say.
     */
    private ChapterImageList ticketResult;

    /**
     * Stays null when the host context does not implement TicketUsedListener; it is also cleared
     * in onDestroy.
     */
    private TicketUsedListener listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TicketUsedListener) {
            listener = (TicketUsedListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only cells below the ticket count get a tag and this listener in bindResult, so the tag
        // is always a valid child index.
        if (vId == R.id.check) {
            int index = (int) v.getTag();
            if (selectedIndex != index) {
                // Unselect the old cell, then select the new one; getChildAt works because
                // bindResult adds exactly five children in index order.
                View childAt = numberContainer.getChildAt(selectedIndex);
                childAt.findViewById(R.id.page).setSelected(false);
                childAt = numberContainer.getChildAt(index);
                childAt.findViewById(R.id.page).setSelected(true);
                selectedIndex = index;

                // For example, clicking the third cell with 7 tickets shows page 3 of 7.
                pageIndexText.setText(getString(R.string.monthly_page, index + 1, ticketResult.pageIndexes.length));
            }
        } else if (vId == R.id.action) {
            // Before a load succeeds ticketResult is null, so the button does nothing.
            if (ticketResult != null) {
                if (ticketResult.pageIndexes != null && ticketResult.pageIndexes.length > 0) {
                    // Sends a prefix of the ticket ids: with ids [11, 12, 13] and selectedIndex 1,
                    // ins is [11, 12].
                    int[] ins = new int[selectedIndex + 1];
                    System.arraycopy(ticketResult.pageIndexes, 0, ins, 0, selectedIndex + 1);
                    new UseTicketTask(mangaId, ins).executeOnThreadPool(new Void[0]);
                } else {
                    // With no tickets the button reads monthly_manga and leads to the VIP screen
                    // instead.
                    startActivity(new Intent(getContext(), ActivityVip.class));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // mangaId stays 0 when there are no arguments or "mid" is absent.
            mangaId = bundle.getInt("mid", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tip_to_manga, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ticketCountText = view.findViewById(R.id.count);
        pageIndexText = view.findViewById(R.id.page_index);
        numberContainer = view.findViewById(R.id.numbers_container);

        vipHintLayout = view.findViewById(R.id.vip_tips);
        alreadyVipLayout = view.findViewById(R.id.already_vip);

        actionButton = view.findViewById(R.id.action);
        actionButton.setOnClickListener(this);

        statusBox = view.findViewById(R.id.status_box);
        statusBox.setIDownloadStatusBoxBtn(this);

        // Loading starts as soon as the views exist; onPreExecute puts the status box into its
        // loading state.
        LoadTicketTask task = new LoadTicketTask();
        task.executeOnThreadPool(new Void[0]);
    }

    /**
     * Fetches the ticket list with act 0 and returns a ChapterImageList, or null when the request
     * cannot be built, the reply is empty or the JSON does not parse.
     */
    private class LoadTicketTask extends ThreadPoolTask {
        private int userId;
        private String userKey;

        /**
         * User id and key are read when the task is created, and doInBackground uses only these
         * fields.
         */
        public LoadTicketTask() {
            this.userId = UserManager.getInstance().getUser().getUserId();
            this.userKey = UserManager.getInstance().getUser().getUserKey();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MangaApi api = new MangaApi();
            int userId = this.userId;
            String userKey = this.userKey;
            ChapterImageList curResult = null;

            JSONObject json = new JSONObject();
            String jsonStr = null;
            try {
                json.put("f", "func_monthly_ticket");
                json.put("userid", userId);
                json.put("userkey", userKey);
                // act 0 here and act 1 in UseTicketTask pick between the two uses of
                // func_monthly_ticket.
                json.put("act", 0);

                jsonStr = json.toString();
            } catch (JSONException e) {
                return curResult;
            }

            jsonStr = api.postToServer(jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                if (!TextUtils.isEmpty(jsonStr)) {
                    ChapterImageList result = new ChapterImageList();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        result.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
                        result.msg = BukaUtils.optString(jsonObject, "msg", "");
                        // vip_status defaults to -1 when absent; bindResult treats 1 as an
                        // already-active membership.
                        result.pageCount = BukaUtils.optInt(jsonObject, "vip_status", -1);

                        // A missing "tids" array leaves pageIndexes null, which bindResult counts
                        // as zero tickets.
                        JSONArray array = BukaUtils.optJsonArray(jsonObject, "tids");
                        if (array != null) {
                            int len = array.length();
                            result.pageIndexes = new int[len];
                            for (int i = 0; i < len; ++i) {
                                result.pageIndexes[i] = array.getInt(i);
                            }
                        }

                        // Set only after the whole body parses; a JSONException leaves curResult
                        // null, so the retry error is shown.
                        curResult = result;
                    } catch (JSONException e) {

                    }
                }
            }
            return curResult;
        }

        @Override
        protected void onPostExecute(Object o) {
            ChapterImageList result = (ChapterImageList) o;
            super.onPostExecute(result);

            // The fragment may have been removed while the request ran; no view is touched then.
            if (!isAdded()) {
                return;
            }
            statusBox.hideBox();
            // Both a null result and a nonzero ret show the retry box, whose button leads to
            // onRetry.
            if (result != null && result.retCode == 0) {
                bindResult(result);
            } else {
                statusBox.showErrorWithRetry(R.string.tips, R.string.connect_fail, 0);
            }
            FileUtil.showDialogFor(getContext(), result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            statusBox.showLoading();
        }

    }

    @Override
    public void onRetry(int id) {
        // The id is ignored; each retry starts a fresh LoadTicketTask that rebinds everything.
        LoadTicketTask task = new LoadTicketTask();
        task.executeOnThreadPool(new Void[0]);
    }

    private void bindResult(ChapterImageList result) {
        this.ticketResult = result;
        int ticketCount = result.pageIndexes != null ? result.pageIndexes.length : 0;
        ticketCountText.setText(getString(R.string.ticket_count, ticketCount));
        if (ticketCount > 0) {
            // The default selection is the middle visible cell: 7 tickets gives min(5, 7) / 2 = 2,
            // the third cell; 2 tickets give 1, and 1 ticket gives 0.
            selectedIndex = Math.min(5, ticketCount) / 2;
            pageIndexText.setText(getString(R.string.monthly_page, selectedIndex + 1, ticketResult.pageIndexes.length));
        } else {
            selectedIndex = 0;
            // With no tickets this shows 0 of 0; selectedIndex is not used then because the button
            // opens the VIP screen.
            pageIndexText.setText(getString(R.string.monthly_page, 0, ticketCount));
        }

        // Three states: any tickets show the picker, none with vip_status 1 shows already_vip, and
        // anything else shows the VIP hint.
        if (ticketCount > 0) {
            vipHintLayout.setVisibility(View.GONE);
            numberContainer.setVisibility(View.VISIBLE);
            alreadyVipLayout.setVisibility(View.GONE);
            actionButton.setText(R.string.used_monthly);
        } else if (ticketResult.pageCount == 1) {
            vipHintLayout.setVisibility(View.GONE);
            numberContainer.setVisibility(View.GONE);
            alreadyVipLayout.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.monthly_manga);
        } else {
            numberContainer.setVisibility(View.GONE);
            vipHintLayout.setVisibility(View.VISIBLE);
            alreadyVipLayout.setVisibility(View.GONE);
            actionButton.setText(R.string.monthly_manga);
        }

        // Cleared first so a retry does not append a second row of cells and the child indices
        // stay 0 to 4.
        numberContainer.removeAllViews();

        // Always five cells. Those at or past the ticket count are INVISIBLE rather than GONE, so
        // they keep their share of width; with 3 tickets, cells 4 and 5 take space but cannot be
        // clicked.
        for (int i = 0; i < 5; ++i) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_tip_to_manga_number, numberContainer, false);

            TextView textView = child.findViewById(R.id.page);
            textView.setText(String.valueOf(i + 1));
            textView.setSelected(selectedIndex == i);

            if (i >= ticketCount) {
                child.setVisibility(View.INVISIBLE);
            } else {
                child.setOnClickListener(this);
                child.setTag(i);
            }
            // Zero width with weight 1 splits the container width evenly among the five cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            numberContainer.addView(child, params);
        }
    }

    /**
     * Posts act 1 with the manga id and the chosen ticket ids and parses a BaseResponse. The
     * progress dialog covers the request.
     */
    private class UseTicketTask extends ThreadPoolTask {
        private int mangaId;
        private int[] ticketIds;

        private int userId;
        private String userKey;

        public UseTicketTask(int mangaId, int[] ticketIds) {
            this.userId = UserManager.getInstance().getUser().getUserId();
            this.userKey = UserManager.getInstance().getUser().getUserKey();

            this.mangaId = mangaId;
            this.ticketIds = ticketIds;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            MangaApi api = new MangaApi();
            int userId = this.userId;
            String userKey = this.userKey;
            int mangaId = this.mangaId;
            int[] ticketIds = this.ticketIds;

            BaseResponse baseResponse = null;
            String jsonStr = null;

            try {
                JSONArray array = new JSONArray();
                if (ticketIds != null) {
                    for (int i = 0; i < ticketIds.length; ++i) {
                        array.put(ticketIds[i]);
                    }
                }

                JSONObject json = new JSONObject();
                json.put("f", "func_monthly_ticket");
                json.put("userid", userId);
                json.put("userkey", userKey);
                json.put("act", 1);
                json.put("mid", mangaId);
                // tids goes as the array's string form, for example "[11,12]", not as a nested
                // JSON array.
                json.put("tids", array.toString());

                jsonStr = json.toString();
            } catch (JSONException e) {
                return baseResponse;
            }

            jsonStr = api.postToServer(jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                baseResponse = BaseResponse.parse(jsonStr);
            }
            return baseResponse;
        }

        @Override
        protected void onPostExecute(Object o) {
            BaseResponse result = (BaseResponse) o;
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }

            // Hidden before branching so both outcomes close it.
            hideProgress();

            if (result != null && result.retCode == 0) {
                Toast.makeText(getContext(), R.string.monthly_used_success, Toast.LENGTH_LONG).show();
                if (listener != null) {
                    // The count reported is the number of ids sent, selectedIndex + 1.
                    listener.onTicketUsed(mangaId, ticketIds.length);
                }
                // Only success closes the dialog; on failure it stays open for another try.
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.monthly_used_fail, Toast.LENGTH_LONG).show();
            }
            FileUtil.showDialogFor(getContext(), result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

    }

    /**
     * One dialog is reused across submits; it is indeterminate and not cancelable by the user.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.submit_data), true, false);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no submit has happened yet.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Implemented by the host activity to learn which manga got tickets and how many.
     */
    public interface TicketUsedListener {
        void onTicketUsed(int mangaId, int count);
    }
}
