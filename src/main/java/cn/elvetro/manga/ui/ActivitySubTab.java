/*
 * Base tab container that subclasses customise through getLayoutId and getContentId and fill with
 * addTab after onCreate has set up the ViewAnimTabHost. Touches first pass through a swipe
 * GestureDetector. The selected tab is saved under "curtabid" and reselected on restore. A promo
 * image is shown on resume unless ActionRouter records it as closed, and clicking it records that
 * closure.
 */
package cn.elvetro.manga.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elvetro.manga.logic.ActionRouter;

//子Tab容器
public class ActivitySubTab extends TabActivity implements View.OnClickListener {
	
	public ViewAnimTabHost tabHost = null;
    private GestureDetector gestureDetector = null;

	ImageView promoImage = null;
	boolean promoClosed = false;
	
	 public final void setCurrentTab(int index){
		tabHost.selectTab(index,true);
	 }

	 protected int getLayoutId(){
		return R.layout.activity_sub_tab;
	 }

	 /**
	  * The view that holds the tabs' pages.
	  */
	 protected int getContentId(){
		return android.R.id.tabcontent;
	 }

	 public final void addTab(String label,Intent intent){
		tabHost.addLabeledTab(label, intent);
	 }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A gesture consumed by the swipe detector is turned into ACTION_CANCEL, so child views
		// still receive the event but do not treat it as a tap.
		if (gestureDetector.onTouchEvent(ev))
        {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v) {
		// Stores the closure through ActionRouter so later onResume calls keep the promo hidden.
		ActionRouter.getInstance().setPromoClosed(this);
		promoImage.setVisibility(View.GONE);
		promoClosed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		tabHost = (ViewAnimTabHost)getTabHost();
		tabHost.setTabContainer((LinearLayout)findViewById(R.id.tabs_container));
		
        gestureDetector = new GestureDetector(new TabSwipeListener(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		int index = savedInstanceState.getInt("curtabid",0);
		// Passes false here, while setCurrentTab passes true, when reselecting the saved tab.
		tabHost.selectTab(index, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		promoClosed = ActionRouter.getInstance().isPromoClosed(this);
		if (!promoClosed){
			promoImage = (ImageView)findViewById(R.id.promo);
			promoImage.setVisibility(View.VISIBLE);
			promoImage.setOnClickListener(this);
		}
		else if (promoImage!=null) promoImage.setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curtabid", tabHost.currentTab);
	}
}
