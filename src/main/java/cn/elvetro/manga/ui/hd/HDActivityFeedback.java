/*
 * Feedback window with a tabbed pager holding one HDViewFeedbackCategory page per code in
 * FEEDBACK_TYPES. The create button starts HDActivityFeedbackConversation with the current page's
 * type under request code 100. A RESULT_OK reply refreshes the current page. The window is sized
 * like HDActivityDialog, and every page and the pager are released in onDestroy.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.support2.ScreenUtil;
import cn.elvetro.common.widget.ViewBukaViewPager;

import java.util.ArrayList;
import java.util.List;

public class HDActivityFeedback extends BukaHDBaseActivity implements
        View.OnClickListener {
    /**
     * A page's index in this array is its type code, so the titles array must have at least this
     * many entries in matching order.
     */
    public static final int[] FEEDBACK_TYPES = new int[] { 101,
            102, 103,
            104 };

    private List<HDViewFeedbackCategory> categories = new ArrayList<HDViewFeedbackCategory>();
    private ViewBukaViewPager viewPager;

    private void updateWindowSize() {
        boolean landscape = false;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int minWindowSize=ScreenUtil.dpToPx(450, this);
        int windowWidth;
        if (landscape) {
            Resources res=Resources.getSystem();
            int barHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
            windowWidth=ScreenUtil.getDisplayHeight(this)-barHeight;
        } else {
            windowWidth=ScreenUtil.getDisplayWidth(this);
        }
        windowWidth=windowWidth>=minWindowSize?windowWidth:minWindowSize;
        int size=(int) ((float)windowWidth*0.8f);
        int maxSize=(int) ((float)size*1.4f);

        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=landscape?maxSize:size;
        params.height=landscape?size:maxSize;
        this.getWindow().setAttributes(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cast holds because every page added in onCreate is a HDViewFeedbackCategory.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // refresh current feedback conversation category
            HDViewFeedbackCategory viewFeedback = (HDViewFeedbackCategory) viewPager
                    .getCurrentPage();
            viewFeedback.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_umeng_feedback);

        int margin = ScreenUtil.dpToPx(24, this);

        viewPager = (ViewBukaViewPager) findViewById(R.id.viewpager);
        viewPager.bindViews();
        // A limit of 3 keeps all four pages alive while any one of them is shown.
        viewPager.getViewPager().setOffscreenPageLimit(3);
        
        viewPager.findViewById(R.id.view_pager_tab).setPadding(margin, 0, margin, 0);

        String[] titles = getResources().getStringArray(
                R.array.umeng_feedback_type);
        // Each page is added with the title at the same index and kept in categories so onDestroy
        // can release it.
        for (int i = 0; i < FEEDBACK_TYPES.length; ++i) {
            HDViewFeedbackCategory category = new HDViewFeedbackCategory(this);
            category.init(FEEDBACK_TYPES[i]);
            viewPager.addPage(titles[i], category);
            categories.add(category);
        }
        viewPager.refresh();

        findViewById(R.id.btnCreateFeedback).setOnClickListener(this);
        
        this.orientation=getResources().getConfiguration().orientation;
        // Orientation is recorded before the first sizing so later changes are compared against
        // it.
        updateWindowSize();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (HDViewFeedbackCategory category : categories) {
            category.release();
        }
        categories.clear();
        categories = null;
        viewPager.release();
        viewPager = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCreateFeedback: {
            // E.g. the third tab, index 2, starts a conversation of type 103.
            int feedbackType = FEEDBACK_TYPES[viewPager.getCurrentPageIndex()];
            // start a new conversation with the current page's feedback type
            Intent intent = new Intent(this,
                    HDActivityFeedbackConversation.class);
            intent.putExtra("flag_feedback_type", feedbackType);
            startActivityForResult(intent, 100);
            break;
        }
        }
    }

    private int orientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientation!=newConfig.orientation){
            this.updateWindowSize();
            orientation=newConfig.orientation;
        }
    }
    
}
