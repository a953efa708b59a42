/*
 * Shows the detail page of one outside manga, whose integer id comes from the launching intent.
 * The page fetches the manga's info and chapter list in the background, then fills a header view
 * and a grouped chapter grid. onCreate wires the views, starts a DetailLoadTask and records a
 * stats event. The task posts a JSON request, parses the reply into a MangaDetail2, and on the UI
 * thread either hides the status box and fills the views or shows an error whose retry starts a
 * fresh task. Tapping a chapter records another stats event and opens the chapter URL, either
 * through an ACTION_VIEW intent or inside ActivityWebView.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaDetail2;
import cn.elvetro.manga.logic.MangaDetail2.ChapterInfo;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailWeb extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener, View.OnClickListener, ViewDetailGridWeb.WebListener, ViewDetailInfo.DetailCallback {
    /**
     * Read from the "osmid_flag" intent extra, which defaults to 0 when missing; every load task
     * and the "osmanga" stats event use this value.
     */
    private int osmid;

    private ViewDetailInfoWeb detailInfo;
    private ViewDetailGridWeb detailGrid;

    private ViewDownloadStatusBox downloadStatusBox;

    /**
     * Holds only the task started in onCreate; tasks started by onRetry are never stored here, so
     * they cannot be cancelled through this field.
     */
    private DetailLoadTask loadTask;

    /**
     * One collapsible group of the chapter grid: a header title, an optional subtitle and the
     * chapters under it. fillChapterGrid builds exactly one such group per load.
     */
    public class DetailSection {
        public DetailSection(String title) {
            this.title = title;
            chapters = new ArrayList<MangaDetail2.ChapterInfo>();
        }
        public String title;
        public String subtitle;
        public ArrayList<MangaDetail2.ChapterInfo> chapters;
    }

    @Override
    public void onClick(View v) {
        // Only the view with id setting reacts, and it closes the screen; any other clicked view
        // is ignored.
        switch (v.getId()) {
            case R.id.setting:
                finish();
                break;
            default:
                break;
        }
    }

    private void showDetailInfo(MangaDetail2 detail) {
        // A fixed type value passed as the first argument of setWebDetail; the trailing false and
        // 0 are constant as well.
        int mangaTypeOS = 10000;
        detailInfo.setWebDetail(
                mangaTypeOS
                , detail.name
                , detail.author
                , detail.lastUp
                , detail.siteInfo
                , detail.intro
                , detail.logo
                , false, 0, detail.tip);
        detailInfo.setVisibility(View.VISIBLE);
        detailInfo.requestFocus();
    }

    private void fillChapterGrid(MangaDetail2 detail) {
        ArrayList<DetailSection> listSections = new ArrayList<DetailSection>();
        DetailSection section1;
        String sectionTitle;
        // The header uses the lastUp text unless it is empty or the literal "null"; otherwise it
        // falls back to the numeric chapter id. For example, lastUp "" with lastUpChapterId 57
        // formats the title string with "57".
        if (!detail.lastUp.equals("") && !detail.lastUp.equals("null"))
            sectionTitle = String.format(getString(R.string.title_section_last_up), detail.lastUp);
        else
            sectionTitle = String.format(getString(R.string.title_section_last_up), String.valueOf(detail.lastUpChapterId));
        section1 = new DetailSection(sectionTitle);
        // The subtitle is set only when lastUpTime is non-empty and does not end with "null", so a
        // value such as "x null" is also skipped and the subtitle stays null.
        if (!detail.lastUpTime.equals("") && !detail.lastUpTime.endsWith("null"))
            section1.subtitle = String.format(getString(R.string.title_section_last_up_time), detail.lastUpTime);
        // Copies every parsed chapter, in server order, into the single section.
        Collections.addAll(section1.chapters, detail.chapters);
        listSections.add(section1);

        detailGrid.setData(listSections);
        // Groups are expanded right away so the chapters show without tapping the section header.
        detailGrid.expandAllGroups();
    }

    class DetailLoadTask extends ThreadPoolTask {
        private int osmid;

        public DetailLoadTask(int osmid) {
            this.osmid = osmid;
        }

        @Override
        protected void onPreExecute() {
            // The status box is looked up in onCreate, so it is checked before use here.
            if (downloadStatusBox != null) {
                downloadStatusBox.showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            MangaApi api = new MangaApi();

            // The request body is a JSON object naming the server function and the manga id; if
            // building it throws, params stays "" and is still posted.
            JSONObject request = new JSONObject();
            String params = "";
            try {
                request.put("f", "func_getdetail_outside");
                request.put("osmid", osmid);
                params = request.toString();
            } catch (JSONException e) {
            }

            String jsRet = api.postToServer(params);
            MangaDetail2 detail = null;

            // An empty reply leaves detail null, which onPostExecute shows as a download failure.
            if (!jsRet.equals("")) {
                detail = new MangaDetail2();

                try {
                    JSONObject root = new JSONObject(jsRet);

                    // A reply with no "ret" field yields -1, so it is treated as a failure even
                    // when the other fields parse.
                    int ret = BukaUtils.optInt(root, "ret", -1);

                    detail.ret = ret;

                    // If "baseinfo" is absent, the text fields keep whatever defaults MangaDetail2
                    // gives them.
                    if (root.has("baseinfo")) {
                        JSONObject item = root.getJSONObject("baseinfo");
                        detail.name = BukaUtils.optString(item, "name", "");
                        detail.author = BukaUtils.optString(item, "author", "");
                        detail.siteInfo = BukaUtils.optString(item, "siteinfo", "");
                        detail.lastUp = BukaUtils.optString(item, "lastup", "");
                        detail.lastUpChapterId = BukaUtils.optInt(item, "lastupcid", 0);
                        detail.intro = BukaUtils.optString(item, "intro", "");
                        detail.logo = BukaUtils.optString(item, "logo", "");
                        detail.lastUpTime = BukaUtils.optString(item, "lastuptime", "");
                        String lastupTimeEx = BukaUtils.optString(item, "lastuptimeex", "");
                        detail.tip = BukaUtils.optString(item, "tip", "");
                    }

                    if (root.has("chapinfo")) {
                        JSONArray items = root.getJSONArray("chapinfo");
                        int itemCnt = items.length();
                        // The array is sized to the chapinfo length, and every slot is filled in
                        // the loop below.
                        detail.chapters = new ChapterInfo[itemCnt];
                        for (int i = 0; i < itemCnt; i++) {
                            // ChapterInfo is an inner class of MangaDetail2, so each instance is
                            // created through the detail object.
                            ChapterInfo chapter = detail.new ChapterInfo();
                            JSONObject item = items.getJSONObject(i);
                            chapter.chapterId = BukaUtils.optInt(item, "oscid", 0);
                            int ctype = BukaUtils.optInt(item, "ctype", 0);
                            chapter.name = BukaUtils.optString(item, "cname", "");
                            chapter.url = BukaUtils.optString(item, "curl", "");

                            detail.chapters[i] = chapter;
                        }
                    }
                } catch (JSONException e) {
                    // Any parse error throws away the partly filled detail, so no half-parsed page
                    // is shown.
                    detail = null;
                    e.printStackTrace();
                }
            }

            return detail;
        }

        @Override
        protected void onPostExecute(Object result) {
            MangaDetail2 detail = (MangaDetail2) result;

            // Success needs both a parsed detail and a server ret of exactly 0.
            if (detail != null && detail.ret == 0) {
                if (downloadStatusBox != null) {
                    downloadStatusBox.hideBox();
                }
                showDetailInfo(detail);
                fillChapterGrid(detail);
            } else {
                // The retry id passed here is 0; pressing retry calls onRetry, which starts a new
                // load.
                downloadStatusBox.showErrorWithRetry(
                        R.string.networksniffactivity_download_fail_title
                        , R.string.networksniffactivity_download_fail_msg
                        , 0);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_web);
        final Intent intent = getIntent();

        // A missing extra gives 0, which is still sent to the server and the stats event.
        osmid = intent.getIntExtra("osmid_flag", 0);

        ImageView btnSetting = (ImageView) findViewById(R.id.setting);
        btnSetting.setOnClickListener(this);


        downloadStatusBox = (ViewDownloadStatusBox) findViewById(R.id.downloadstatusbox);
        downloadStatusBox.setIDownloadStatusBoxBtn(this);

        // The info view is built in code and added as the grid's header, so it scrolls together
        // with the chapter list.
        detailInfo = new ViewDetailInfoWeb(this);
        detailInfo.bind(this);

        detailGrid = (ViewDetailGridWeb) findViewById(R.id.gridview);
        detailGrid.addHeaderView(detailInfo);
        detailGrid.setup();
        detailGrid.setIViewDetailGridWeb(this);

        // Cancels any earlier task before the reference is replaced.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new DetailLoadTask(osmid);
        loadTask.executeOnThreadPool(new Void[0]);

        StatsReporter.getInstance();
        String mangaId = String.valueOf(osmid);
        final ArrayList<NamedValue> addedValues = new ArrayList<NamedValue>();
        KeyValuePair mid = new KeyValuePair("mid", mangaId);
        addedValues.add(mid);
        // Records one "osmanga" event with the manga id under the key "mid".
        StatsReporter.getInstance().addEvent("osmanga", addedValues, 0);
    }

    @Override
    protected void onDestroy() {
        StatsReporter.getInstance();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRetry(int retryId) {
        // retryId is ignored; a new, untracked task reloads the same manga.
        new DetailLoadTask(osmid).executeOnThreadPool(new Void[0]);
    }

    public void onChapterClick(View view, int group, int section, int pos) {
        // A null item means no chapter sits at that grid position, so the tap is dropped before
        // any stats event.
        Object v = detailGrid.getChapterItem(group, section, pos);
        if (v == null) return;

        ChapterInfo chapter = (ChapterInfo) v;
        String chapterId = String.valueOf(chapter.chapterId);
        final ArrayList<NamedValue> addedValues = new ArrayList<NamedValue>();
        KeyValuePair cid = new KeyValuePair("cid", chapterId);
        addedValues.add(cid);
        StatsReporter.getInstance().addEvent("oschapter", addedValues, 0);

        String urlChapter = chapter.url;

        // The channel check picks the route: an ACTION_VIEW intent on the raw chapter URL, or the
        // in-app ActivityWebView with the URL under "key_url".
        if (FileUtil.isMeizu2Channel()) {
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(urlChapter);
            viewIntent.setData(uri);
            startActivity(viewIntent);
        } else {
            Intent intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("key_url", urlChapter);
            startActivity(intent);
        }

    }

}
