/*
 * Drives a two-page reading-settings screen: page 0 chooses between a vertical and a horizontal
 * group of read-mode options, and page 1 holds on/off reading toggles backed by AppPrefs. onCreate
 * reads the caller's "readmode" and "recomreadmode" extras, turns them into 1-based option indexes
 * in a ReadModeSettings, and builds both pages into pageViews before the adapter is attached.
 * Clicks write the choice to AppPrefs, update readSettings and call refreshOptionViews to redraw.
 * The result sent back, code 100 with an optional "newreadmode" extra, is managed by
 * setReadModeResult. A RadioGroup and the ViewPager mirror each other's position.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.VersionType;

public class ActivitySettingRead extends BukaTranslucentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private LinearLayout rootLayout;
    private RadioGroup mRg;
    private ViewPager mRodePager;

    /**
     * The two pager pages: index 0 is the read-mode page, index 1 the options page; onCreate fills
     * both before setAdapter, since the adapter hands these views out directly.
     */
    private View[] pageViews = new View[2];

    /**
     * Title colours: the selected group title gets white on colorAccent, the other gets colorGray
     * on colorDark.
     */
    private static final int colorGray = Color.rgb(127, 127, 127);
    private static final int colorAccent = Color.rgb(215, 95, 33);
    private static final int colorDark = Color.rgb(45, 45, 45);

    private LinearLayout mVertReadLayout;
    private LinearLayout mHorzReadLayout;
    private TextView mFirstGroupTitleTv;
    private TextView mSecondGroupTitleTv;
    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private CheckBox mCheckBox3;
    private CheckBox mCheckBox4;
    private CheckBox mCheckBox5;
    private CheckBox mCheckBox6;
    private CheckBox mCheckBox7;

    /**
     * Last mode code passed to setReadModeResult, seeded from the "readmode" extra when it is
     * non-zero.
     */
    private int readMode = 0;
    /**
     * Set once any mode code has been reported, so a later setReadModeResult(-1) leaves that
     * result in place.
     */
    private boolean modeChanged = false;

    /**
     * Built in onCreate only when the "readmode" extra is non-zero; onClick and refreshOptionViews
     * dereference it.
     */
    private ReadModeSettings readSettings;

    /**
     * A non-negative code records the mode and sets result 100 with "newreadmode". A negative code
     * sets a bare 100 only if no mode was reported yet. Example: choosing continuous reports 1,
     * then toggling RTL passes -1, and the result stays 100 with newreadmode=1.
     */
    private void setReadModeResult(int newReadModel) {
        if (newReadModel >= 0) {
            modeChanged = true;
            readMode = newReadModel;
            Intent data = new Intent();
            data.putExtra("newreadmode", readMode);
            setResult(100, data);
        } else if (!modeChanged) {
            setResult(100);
        }
    }

    /**
     * Looks the CheckBox up under the given root, so ids only need to be unique within that
     * layout.
     */
    private void setOptionChecked(boolean chekced, int id, View root) {
        ((CheckBox) root.findViewById(id)).setChecked(chekced);
    }

    /**
     * Shows only the layout for the active group, checks the single option whose 1-based position
     * equals the stored index, and highlights that group's title. Example: verticalReadMode 3
     * checks rg_id_vert_mode_3 and clears the other three.
     */
    private void refreshOptionViews() {
        if (!readSettings.horizontalMode) {
            mVertReadLayout.setVisibility(View.VISIBLE);
            mHorzReadLayout.setVisibility(View.GONE);
            setOptionChecked(readSettings.verticalReadMode == 1,
                    R.id.rg_id_vert_mode_1, mVertReadLayout);
            setOptionChecked(readSettings.verticalReadMode == 2,
                    R.id.rg_id_vert_mode_2, mVertReadLayout);
            setOptionChecked(readSettings.verticalReadMode == 3,
                    R.id.rg_id_vert_mode_3, mVertReadLayout);
            setOptionChecked(readSettings.verticalReadMode == 4,
                    R.id.rg_id_vert_mode_4, mVertReadLayout);
        } else {
            mVertReadLayout.setVisibility(View.GONE);
            mHorzReadLayout.setVisibility(View.VISIBLE);
            setOptionChecked(readSettings.horizontalReadMode == 1,
                    R.id.rg_id_horz_mode_1, mHorzReadLayout);
            setOptionChecked(readSettings.horizontalReadMode == 2,
                    R.id.rg_id_horz_mode_2, mHorzReadLayout);
            setOptionChecked(readSettings.horizontalReadMode == 3,
                    R.id.rg_id_horz_mode_3, mHorzReadLayout);
        }

        // The title colours swap with the group so the active title always gets the accent
        // background.
        if (!readSettings.horizontalMode) {
            mFirstGroupTitleTv.setTextColor(Color.WHITE);
            mFirstGroupTitleTv.setBackgroundColor(colorAccent);
            mSecondGroupTitleTv.setTextColor(colorGray);
            mSecondGroupTitleTv.setBackgroundColor(colorDark);
        } else {
            mSecondGroupTitleTv.setTextColor(Color.WHITE);
            mSecondGroupTitleTv.setBackgroundColor(colorAccent);
            mFirstGroupTitleTv.setTextColor(colorGray);
            mFirstGroupTitleTv.setBackgroundColor(colorDark);
        }
    }

    @Override
    public void onInsetsChanged(int left, int top, int right, int bottom) {
        // Only the top inset is applied, keeping content clear of the status bar made translucent
        // in onCreate.
        rootLayout.setPadding(0, top, 0, 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Radio buttons map to pager pages: rb_id_read_mode to page 0, rb_id_by_page to page 1;
        // onPageSelected does the reverse, keeping both in step however the page changes.
        switch (i) {
            case R.id.rb_id_by_page:
                mRodePager.setCurrentItem(1);
                break;
            case R.id.rb_id_read_mode:
                mRodePager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes check the matching radio button so the tab row follows the pager.
        switch (position) {
            case 0:
                mRg.check(R.id.rb_id_read_mode);
                break;
            case 1:
                mRg.check(R.id.rb_id_by_page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * horizontalMode picks the visible group; each index is 1-based, with vertical 1–4 and
     * horizontal 1–3 matching the option ids in refreshOptionViews.
     */
    private class ReadModeSettings {
        boolean horizontalMode;
        int horizontalReadMode;
        int verticalReadMode;
    }

    /**
     * Serves the two prebuilt views from pageViews instead of inflating per position.
     */
    private class ReadPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is appended; the pager lays out its children by page index, not child
            // order.
            container.addView(pageViews[position]);
            return pageViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == object;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);
        setNavigationBarTranslucent(false);

        setContentView(R.layout.activity_setting_reading);

        rootLayout = (LinearLayout) findViewById(R.id.rl_root_layout);

        mRg = (RadioGroup) findViewById(R.id.rg_settings_read);

        mRodePager = (ViewPager) findViewById(R.id.setting_read_viewpager);

        ReadPagerAdapter adapter = new ReadPagerAdapter();

        // An alias of pageViews, so the writes to views[0] and views[1] fill the array the adapter
        // reads.
        View[] views = pageViews;

        // A zero "readmode" skips building readSettings entirely.
        int newReadMode = getIntent().getIntExtra("readmode", 0);
        if (newReadMode != 0) {
            readMode = newReadMode;
            int recomReadMode = getIntent().getIntExtra("recomreadmode", 0);
            readSettings = new ReadModeSettings();

            // Codes 1, 2, 4, 7, 8 and 92 open the vertical group; any other non-zero code opens
            // the horizontal one.
            if (newReadMode == 1
                    || newReadMode == 2
                    || newReadMode == 4
                    || newReadMode == 7
                    || newReadMode == 8
                    || newReadMode == 92) {
                readSettings.horizontalMode = false;
                // Example: readmode 7 gives verticalReadMode 3. The other group's index comes from
                // AppPrefs, and a stored 0 falls back to the recommended mode.
                readSettings.verticalReadMode = verticalModeIndex(newReadMode);
                readSettings.horizontalReadMode = AppPrefs.getInstance()
                        .getVertReadMode(this);
                if (readSettings.horizontalReadMode == 0) {
                    // The recommended code is passed through RecordManager.normalizeType before
                    // indexing; a code horizontalModeIndex does not list maps to 1.
                    recomReadMode = RecordManager.normalizeType(recomReadMode);
                    readSettings.horizontalReadMode = horizontalModeIndex(recomReadMode);
                }
            } else {
                readSettings.horizontalMode = true;
                readSettings.horizontalReadMode = horizontalModeIndex(newReadMode);
                readSettings.verticalReadMode = AppPrefs.getInstance()
                        .getHorzReadMode(this);
                if (readSettings.verticalReadMode == 0) {
                    // Here the recommended code goes through RecordManager.adjustMode, which needs
                    // this context, before verticalModeIndex.
                    recomReadMode = RecordManager.adjustMode(this, recomReadMode);
                    readSettings.verticalReadMode = verticalModeIndex(recomReadMode);
                }
            }
        }

        ViewGroup readModelViewGroup = (ViewGroup) View.inflate(this, R.layout.dlg_settings_win_2, null);
        mFirstGroupTitleTv = ((TextView) readModelViewGroup.findViewById(R.id.cb_id_vert_reading));
        mSecondGroupTitleTv = ((TextView) readModelViewGroup.findViewById(R.id.cb_id_horz_reading));

        LinearLayout modeContainer = (LinearLayout) readModelViewGroup.findViewById(R.id.setting_read_mode_container);
        mVertReadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_read_vert_mode, null);

        // Formal builds hide the continuous option; other builds hide the two ogl options. Their
        // click listeners are still attached below.
        if (VersionType.isFormalVersion()) {
            mVertReadLayout.findViewById(R.id.setting_read_mode_continuous).setVisibility(View.GONE);
        } else {
            mVertReadLayout.findViewById(R.id.setting_read_mode_stream_ogl).setVisibility(View.GONE);
            mVertReadLayout.findViewById(R.id.setting_read_mode_continuous_ogl).setVisibility(View.GONE);
        }

        // All four vertical options share onClick, which tells them apart by view id.
        int[] ids = {R.id.setting_read_mode_non_continuous,
                R.id.setting_read_mode_continuous, R.id.setting_read_mode_stream_ogl,
                R.id.setting_read_mode_continuous_ogl};
        for (int resId : ids) {
            View option = mVertReadLayout.findViewById(resId);
            option.setOnClickListener(this);
        }

        mHorzReadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_read_horz_mode, null);
        ids = new int[3];
        ids[0] = R.id.setting_read_mode_horz_continuous;
        ids[1] = R.id.setting_read_mode_horz_left_to_right;
        ids[2] = R.id.setting_read_mode_horz_right_to_left;
        for (int resId : ids) {
            View option = mHorzReadLayout.findViewById(resId);
            option.setOnClickListener(this);
        }

        // Both groups are added to the container; refreshOptionViews sets which one is visible.
        modeContainer.addView(mVertReadLayout);
        modeContainer.addView(mHorzReadLayout);

        mFirstGroupTitleTv.setOnClickListener(this);
        mSecondGroupTitleTv.setOnClickListener(this);

        // Must run after both option layouts and both titles are found, since it touches all of
        // them.
        refreshOptionViews();

        views[0] = readModelViewGroup;

        views = pageViews;

        View optionsViewGroup = View.inflate(this, R.layout.dlg_settings_win_3, null);

        mCheckBox1 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_volumn));
        mCheckBox2 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_reverse_landscape));
        mCheckBox3 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_clip_info));
        mCheckBox4 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_dtap_to_enlarge));
        mCheckBox5 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_immersive_mode));
        mCheckBox6 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_vert_reading_rtl));
        mCheckBox7 = ((CheckBox) optionsViewGroup.findViewById(R.id.ck_id_optimize_display));

        // Each checkbox starts from the same AppPrefs value that its toggle flips in onClick, so
        // the two stay in step.
        mCheckBox1.setChecked(AppPrefs.getInstance().isVolumeKey(this));
        mCheckBox2.setChecked(AppPrefs.getInstance().isReverseLandscape(this));
        mCheckBox3.setChecked(AppPrefs.getInstance().isClipInfo(this));
        mCheckBox4.setChecked(AppPrefs.getInstance().isDtToEnlarge(this));
        mCheckBox5.setChecked(AppPrefs.getInstance().isImmersiveMode(this));
        mCheckBox6.setChecked(AppPrefs.getInstance().isVertReadingRtl(this));
        mCheckBox7.setChecked(AppPrefs.getInstance().isOptimizeDisplay(this));

        // Clicks go to the whole row, not the checkbox, and onClick flips the checkbox by hand.
        optionsViewGroup.findViewById(R.id.wl_id_volumnlayout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_reverse_landscape_layout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_clip_info_layout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_dtap_to_enlarge_layout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_immersive_mode_layout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_vert_reading_rtl_layout).setOnClickListener(this);
        optionsViewGroup.findViewById(R.id.wl_id_optimize_display_layout).setOnClickListener(this);

        views[1] = optionsViewGroup;
        // The adapter is set only after pageViews[1] is filled, since it may instantiate both
        // pages at once.
        mRodePager.setAdapter(adapter);

        mRg.setOnCheckedChangeListener(this);
        mRodePager.setOnPageChangeListener(this);

        if (VersionType.isFormalVersion()) {
            applyStatusBarStyle(false);
        }
    }

    /**
     * Maps a mode code to its vertical option index: 1→2, 7→3, 8→4, and any other code (2, 4, 92,
     * …) →1.
     */
    private int verticalModeIndex(int modeType) {
        int readMode = 0x01;
        switch (modeType) {
            case 1:
                readMode = 0x02;
                break;
            case 7:
                readMode = 0x03;
                break;
            case 8:
                readMode = 0x04;
                break;
        }

        return readMode;
    }

    /**
     * Maps a mode code to its horizontal option index: 6→2, 5 or 9→3, anything else →1.
     */
    private int horizontalModeIndex(int modeType) {
        int readMode = 0x01;
        switch (modeType) {
            case 6:
                readMode = 0x02;
                break;
            case 5:
            case 9:
                readMode = 0x03;
                break;
        }

        return readMode;
    }

    @Override
    public void onClick(View v) {
        // Both titles share one case, so tapping either one, even the highlighted title, switches
        // to the other group. The vertical group stores default read mode "3" and reports 91; the
        // horizontal group stores "2" and reports 90.
        switch (v.getId()) {
            case R.id.cb_id_vert_reading:
            case R.id.cb_id_horz_reading:
                if (readSettings.horizontalMode) {
                    readSettings.horizontalMode = false;
                    AppPrefs.getInstance().setDefReadMode(this, "3");
                    setReadModeResult(91);
                } else {
                    readSettings.horizontalMode = true;
                    AppPrefs.getInstance().setDefReadMode(this, "2");
                    setReadModeResult(90);
                }
                View view = pageViews[0];
                ViewGroup viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            // Each mode option stores its group's default-mode string and its index in AppPrefs,
            // mirrors the index into readSettings, reports its mode code, and redraws. Example:
            // non_continuous stores index 1 and reports 2.
            case R.id.setting_read_mode_non_continuous:
                AppPrefs.getInstance().setDefReadMode(this, "3");
                AppPrefs.getInstance().setHorzReadMode(this, 0x01);
                readSettings.verticalReadMode = 0x01;
                setReadModeResult(2);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            case R.id.setting_read_mode_continuous:
                AppPrefs.getInstance().setDefReadMode(this, "3");
                AppPrefs.getInstance().setHorzReadMode(this, 0x02);
                readSettings.verticalReadMode = 0x02;
                setReadModeResult(1);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            case R.id.setting_read_mode_stream_ogl:
                AppPrefs.getInstance().setDefReadMode(this, "3");
                AppPrefs.getInstance().setHorzReadMode(this, 0x03);
                readSettings.verticalReadMode = 0x03;
                setReadModeResult(7);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            case R.id.setting_read_mode_continuous_ogl:
                AppPrefs.getInstance().setDefReadMode(this, "3");
                AppPrefs.getInstance().setHorzReadMode(this, 0x04);
                readSettings.verticalReadMode = 0x04;
                setReadModeResult(8);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            // Horizontal options follow the same pattern: left_to_right→index 1, code 3;
            // right_to_left→index 2, code 6; horz_continuous→index 3, code 5.
            case R.id.setting_read_mode_horz_left_to_right:
                AppPrefs.getInstance().setDefReadMode(this, "2");
                AppPrefs.getInstance().setVertReadMode(this, 0x01);
                readSettings.horizontalReadMode = 0x01;
                setReadModeResult(3);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            case R.id.setting_read_mode_horz_right_to_left:
                AppPrefs.getInstance().setDefReadMode(this, "2");
                AppPrefs.getInstance().setVertReadMode(this, 0x02);
                readSettings.horizontalReadMode = 0x02;
                setReadModeResult(6);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            case R.id.setting_read_mode_horz_continuous:
                AppPrefs.getInstance().setDefReadMode(this, "2");
                AppPrefs.getInstance().setVertReadMode(this, 0x03);
                readSettings.horizontalReadMode = 0x03;
                setReadModeResult(5);
                view = pageViews[0];
                viewGroup = (ViewGroup) view;
                refreshOptionViews();
                break;

            // The checkbox and the preference each flip on their own; they agree because onCreate
            // seeded the checkbox from that preference.
            case R.id.wl_id_volumnlayout:
                mCheckBox1.setChecked(!mCheckBox1.isChecked());
                AppPrefs.getInstance().toggleVolumeKey(this);
                break;

            case R.id.wl_id_reverse_landscape_layout:
                mCheckBox2.setChecked(!mCheckBox2.isChecked());
                AppPrefs.getInstance().toggleReverseLandscape(this);
                break;

            case R.id.wl_id_clip_info_layout:
                mCheckBox3.setChecked(!mCheckBox3.isChecked());
                AppPrefs.getInstance().toggleClipInfo(this);
                break;

            case R.id.wl_id_dtap_to_enlarge_layout:
                mCheckBox4.setChecked(!mCheckBox4.isChecked());
                AppPrefs.getInstance().toggleDtToEnlarge(this);
                break;

            case R.id.wl_id_immersive_mode_layout:
                mCheckBox5.setChecked(!mCheckBox5.isChecked());
                AppPrefs.getInstance().toggleImmersiveMode(this);
                break;

            case R.id.wl_id_vert_reading_rtl_layout:
                mCheckBox6.setChecked(!mCheckBox6.isChecked());
                AppPrefs.getInstance().toggleVertReadingRtl(this);
                // Passing -1 makes sure a result is set even when no mode was chosen, without
                // overriding a mode already reported.
                setReadModeResult(-1);
                break;

            case R.id.wl_id_optimize_display_layout:
                mCheckBox7.setChecked(!mCheckBox7.isChecked());
                AppPrefs.getInstance().toggleOptimizeDisplay(this);
                break;

            default:
                break;
        }
    }
}
