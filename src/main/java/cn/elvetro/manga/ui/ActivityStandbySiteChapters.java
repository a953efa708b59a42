/*
 * Lists one manga's chapters from a chosen site and opens the chapter the user picks. initViews
 * reads the manga id, name, logo, last-update data and site id from the launching Intent, then
 * sets up the chapter list, which reports its loading state back through onLoadStart,
 * onLoadSuccess and onEmpty. Picking a chapter goes through openChapter, which saves a read
 * record, writes the chapter id back into the Intent under "lastreadcid" and starts either the
 * native reader or a web view. onLoadSuccess reads that same extra, so the continue button and the
 * marked chapter follow the chapter opened most recently.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import cn.elvetro.manga.logic.AppSettings;
import cn.elvetro.manga.logic.ReadRecord;
import cn.elvetro.manga.logic.ReadRecordDb;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityStandbySiteChapters extends BukaTranslucentActivity implements ViewNetListBase.ListStateListener {

    ViewStandbySiteChapterList chapterList;
    private int mangaId;

    private ImageView backView;

    private Button continueButton;

    /**
     * Chapter id last confirmed to be in the loaded list; -1 means none is confirmed.
     */
    int lastReadCid = -1;

    private int recomMode = -1;

    private String mangaName = "";

    private String mangaLogo = "";

    private int lastUpdateCid;

    private String lastUpdateTime = "";

    /**
     * Set when a chapter is opened and cleared in onResume, so repeated taps before the next
     * screen appears start only one activity.
     */
    private boolean navigating;

    private TextView noticeView;

    private TextView titleView;

    /**
     * Enables the continue button only when chapterId is positive and the list holds that chapter;
     * the chapter is then marked in the list and the list is redrawn. A positive id that is not in
     * the list resets lastReadCid to -1, while an id of 0 or less leaves lastReadCid as it was; in
     * both cases the button is disabled. For example, the Intent default of -1 just disables the
     * button.
     */
    private void updateContinueButton(int chapterId) {
        boolean enabled = false;
        if (chapterId > 0) {
            this.lastReadCid = -1;
            if (chapterList != null && chapterList.findChapter(chapterId) != null) {
                this.lastReadCid = chapterId;
                chapterList.setLastReadCid(chapterId);
                chapterList.refresh();
                enabled = true;
            }
        }
        if (continueButton != null) {
            continueButton.setEnabled(enabled);
        }
    }

    private void initViews() {
        titleView = (TextView) super.findViewById(R.id.tv_title);
        String titleFromIntent = getIntent().getStringExtra("title");
        if (titleView != null && titleFromIntent != null) {
            titleView.setText(titleFromIntent);
        }

        // A missing manga id reads as 0 and a missing name as null, and either one calls finish().
        this.mangaId = getIntent().getIntExtra("mid", 0);
        if (this.mangaId == 0) {
            finish();
        }
        this.recomMode = getIntent().getIntExtra("recomodeset", -1);


        this.mangaName = getIntent().getStringExtra("mname");
        if (this.mangaName == null) {
            finish();
        }
        this.lastUpdateCid = getIntent().getIntExtra("lastupcid", 0);
        this.lastUpdateTime = getIntent().getStringExtra("lastuptimeex");
        this.mangaLogo = getIntent().getStringExtra("mlogo");

        noticeView = (TextView) findViewById(R.id.tv_notice);

        chapterList = ((ViewStandbySiteChapterList) findViewById(R.id.mAdapterViewStandbyNameWordList));
        // Listener, manga id and site id must be set before reset() so the first request uses
        // them.
        chapterList.initListView(null);
        chapterList.setIViewNetList(this);
        chapterList.setMid( this.mangaId);
        // The site id defaults to 0, and openChapter also sends it to the reader as "outside".
        chapterList.setSiteId( getIntent().getIntExtra("siteid", 0));
        chapterList.reset();
        chapterList.setOnItemClickListener(new ChapterItemClickListener(this));

        backView = (ImageView) findViewById(R.id.bt_return);
        backView.setOnClickListener(new StandbyChaptersBackListener(this));




        this.continueButton = ((Button) super.findViewById(R.id.bt_continue));
        this.continueButton.setEnabled(false);
        this.continueButton.setOnClickListener(new ContinueReadingListener(this));
    }

    /**
     * Runs after a load that produced at least one item, and restores the continue state from the
     * "lastreadcid" extra that openChapter keeps current.
     */
    @Override
    public void onLoadSuccess() {
        if (chapterList != null && chapterList.getItemCount()> 0) {
            if (this.continueButton!= null) {
                int i = getIntent().getIntExtra("lastreadcid",-1);
                updateContinueButton(i) ;
            }
        }
    }

    /**
     * The empty notice is hidden and continue is disabled while a load runs; onLoadSuccess enables
     * the button again once the chapter is found.
     */
    @Override
    public void onLoadStart() {
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE) ;
        }
        if (continueButton != null) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onEmpty() {
        if (noticeView != null) {
            noticeView.setVisibility(View.VISIBLE) ;
        }
    }

    @Override
    protected  void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_standby_sitechapters);
        initViews();

        StatsTracker.getInstance().register((Context) this);
    }

    /**
     * Releases the list and detaches the click listeners before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (this.chapterList != null) {
            this.chapterList.release();
            this.chapterList = null;
        }
        if (this.backView != null) {
            this.backView.setOnClickListener(null);
        }
        this.backView = null;

        if (this.continueButton != null) {
            this.continueButton.setOnClickListener(null);
        }
        this.continueButton = null;

        StatsTracker.getInstance().unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatsTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Coming back to this screen lets the next chapter tap navigate again.
        this.navigating = false;
        StatsTracker.onResume(this);
        super.onResume();
    }

    /**
     * Opens ReadRecordDb on each call, and saves nothing if it fails to open. A manga with no
     * record gets a new one inserted. An existing record is updated only when its stored chapter
     * differs from lastReadCid, so reopening the same chapter writes nothing.
     */
    private void saveRecord(int mangaId, int lastReadCid, String title, String lastTitle, String logo, int lastUpdateId, String lastUpdateTime, int recomMode) {
        ReadRecord record;
        ReadRecordDb db = new ReadRecordDb();
        if (db.open(this)) {
            record = db.getRecord(mangaId);
            if (record == null) {
                db.insertRecord(mangaId, title, lastReadCid, lastTitle, 0, logo, lastUpdateId, lastUpdateTime, recomMode, 0);
            } else if (record.chapterId != lastReadCid) {
                db.updateRecord(mangaId, lastReadCid, 0, lastTitle);
            }
            db.close();
        }
    }

    final void openChapter(String url, int cid, String chapterTitle) {
        if (!navigating) {
            navigating = true;
            saveRecord(mangaId, cid, this.mangaName, chapterTitle, this.mangaLogo, this.lastUpdateCid, this.lastUpdateTime, this.recomMode);
            // Storing the id in this activity's own Intent lets later onLoadSuccess calls restore
            // it after a reload.
            getIntent().putExtra("lastreadcid", cid);
            updateContinueButton(cid);
            // The list title falls back to a string resource when it is null or empty.
            String recomWords = this.chapterList.title;
            if ((recomWords == null) || (recomWords.equals(""))) {
                recomWords = getString(R.string.default_recom_words);
            }
            int chapterCount = this.chapterList.chapterCount;
            boolean hasMore = this.chapterList.hasMore;
            Bundle bundle = new Bundle();
            bundle.putInt("mid", mangaId);
            bundle.putString("recomwords", recomWords);
            // The list's chapter count is sent under "recomdelay".
            bundle.putInt("recomdelay", chapterCount);

            bundle.putInt("outside", getIntent().getIntExtra("siteid", 0));

            // The app setting chooses the native reader; otherwise the chapter url opens in a web
            // view, with the list's hasMore flag passed as "showbigimgbtn".
            if (AppSettings.getInstance().isReaderEnabled(this)) {
                Intent readerIntent = new Intent(this, ActivityBukaReader.class);
                // An existing reader is reused and not stacked.
                readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                readerIntent.putExtras(bundle);
                startActivity(readerIntent);
            } else {
                Intent webIntent = new Intent(this, ActivityMangaWebView.class);
                webIntent.putExtras(bundle);
                webIntent.putExtra("url", url);
                webIntent.putExtra("showbigimgbtn", hasMore);
                startActivity(webIntent);
            }
        }
    }
}
