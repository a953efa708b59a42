/*
 * A TabHost whose tabs are picked through a row of buttons held in a separately supplied
 * LinearLayout, sliding content in and out with one of two animation pairs chosen by direction.
 * addLabeledTab registers each tab under a tag built from its index and gives its button a view id
 * equal to that index, so buttons and tabs can be found by position alone. selectTab, nextTab and
 * previousTab all go through switchTab, which restyles the buttons, records currentTab and swaps
 * the content. setTabContainer has to be called before the first addLabeledTab, which adds buttons
 * to that container.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.HashMap;

class ViewAnimTabHost extends TabHost {
	/**
	 * Maps a tab index, written as a decimal string, to an Integer flag; addLabeledTab stores 1
	 * for every tab and isCurrentTabEnabled reads the entry for currentTab.
	 */
	private HashMap tabStates = new HashMap();
	private LinearLayout tabContainer;
	public int tabCount = 0;
	public int currentTab = 0;
	private TabChangeListener listener = null;

	private Animation enterNext, exitPrev, enterPrev, exitNext;

	/**
	 * Builds tags such as "tab_0" and "tab_3", so addLabeledTab and switchTab agree on the tag for
	 * a given index.
	 */
	private static String tabTag(int index) {
		return String.format("%s_%d", "tab", index);
	}

	private void updateTabButton(int pos, boolean selected) {
		// Works because addLabeledTab sets each button's id to its tab index.
		Button button = (Button) findViewById(pos);
		int res;

		// The first, last and middle tabs each have their own selected and unselected background;
		// with a single tab, pos 0 is tested first, so it gets the first-tab style.
		if (pos == 0)
			if (selected)
				res = 2130837677;
			else
				res = 2130837676;
		else if (pos == tabCount - 1)
			if (selected)
				res = 2130837681;
			else
				res = 2130837680;
		else if (selected)
			res = 2130837679;
		else
			res = 2130837678;

		button.setBackgroundResource(res);
		if (selected)
			button.setTextColor(Color.rgb(255, 255, 255));
		else
			button.setTextColor(Color.rgb(186, 192, 198));
	}

	/**
	 * The outgoing view has to start its exit animation before setCurrentTabByTag, because
	 * getCurrentView returns the new content afterwards. Moving to a higher index plays exitPrev
	 * then enterNext, and any other move plays exitNext then enterPrev.
	 */
	public final void switchTab(int srcTab, int position, boolean animate) {
		updateTabButton(srcTab, false);
		updateTabButton(position, true);
		currentTab = position;
		if (animate) {
			if (srcTab < position) {
				getCurrentView().startAnimation(exitPrev);
				setCurrentTabByTag(tabTag(position));
				getCurrentView().startAnimation(enterNext);
			} else {
				getCurrentView().startAnimation(exitNext);
				setCurrentTabByTag(tabTag(position));
				getCurrentView().startAnimation(enterPrev);
			}
		} else
			setCurrentTabByTag(tabTag(position));

		if (listener != null)
			getCurrentView();
	}

	/**
	 * Does nothing when index is already current, so no tab is animated onto itself through this
	 * path.
	 */
	public final void selectTab(int index, boolean animate) {
		if (this.currentTab != index)
			switchTab(this.currentTab, index, animate);
	}

	public final void setTabContainer(LinearLayout l) {
		tabContainer = l;
	}

	public final void addLabeledTab(String name, Intent layout) {
		// The tag and button id both use tabCount before it is incremented, so the first tab gets
		// index 0.
		String tag = tabTag(tabCount);
		TabHost.TabSpec tabSpec = newTabSpec(tag);
		tabSpec.setIndicator("");
		tabSpec.setContent(layout);
		addTab(tabSpec);

		LayoutInflater mlayoutInflater = LayoutInflater.from(this.getContext());
		View vv = mlayoutInflater.inflate(2130903055, null);
		Button button = (Button) vv.findViewById(cn.elvetro.manga.md.R.id.button1);
		button.setOnTouchListener(new TabTouchListener2(this));

		tabStates.put(String.valueOf(tabCount), 1);

		button.setText(name);
		// Gives the button its tab index as view id, which updateTabButton relies on.
		button.setId(tabCount);

		tabContainer.addView(button);
		tabCount++;
		// Every button is restyled because the previous last tab changes style; for example,
		// adding a third tab moves tab 1 from the last-tab background to the middle one.
		for (int i = 0; i < tabCount; i++)
			updateTabButton(i, (currentTab == i));
	}

	public final boolean isCurrentTabEnabled() {
		// Needs at least one tab added, since with no entry for currentTab the map returns null
		// and unboxing it fails.
		return ((Integer) tabStates.get(String.valueOf(currentTab))).intValue() == 1;
	}

	public ViewAnimTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The four animations are loaded once here and reused by every switchTab call.
		enterNext = AnimationUtils.loadAnimation(context, 2130968588);
		exitPrev = AnimationUtils.loadAnimation(context, 2130968589);
		enterPrev = AnimationUtils.loadAnimation(context, 2130968590);
		exitNext = AnimationUtils.loadAnimation(context, 2130968591);
	}

	@Override
	public void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);
	}

	public final void nextTab() {
		// Stops at the last tab; previousTab below likewise stops at index 0.
		if (currentTab != tabCount - 1)
			switchTab(currentTab, currentTab + 1, true);
	}

	public final void previousTab() {
		if (currentTab != 0)
			switchTab(currentTab, currentTab - 1, true);
	}

	@Override
	public void setCurrentTabByTag(String tag) {
		super.setCurrentTabByTag(tag);
	}
}
