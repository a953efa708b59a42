/*
 * Lets the reader choose how pages are shown and returns that choice to the calling activity.
 * onCreate reads the starting mode from the intent in loadReadMode, which builds a ReadModeState
 * holding whether scroll mode is on and which page and scroll radio options are picked. Without a
 * nonzero "readmode" extra, the activity finishes at once. Two tabs each own an inflated page, and
 * refreshPages swaps the selected page into the container, wires its options and redraws their
 * icons. Clicks and horizontal flings change the tab or an option; option clicks are saved through
 * ReadSettings and reported as a numeric mode code with result code 100.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.elvetro.manga.logic.ReadModeRecommender;
import cn.elvetro.manga.logic.ReadSettings;
import cn.elvetro.manga.logic.ReaderFeatures;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityReadSetting extends BukaBaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	private ReadSettings settingManager = ReadSettings.getInstance();
	/**
	 * Tab header TextViews, indexed in step with pageViews, so a tab's index is also its page's
	 * index and its row in optionIdArray.
	 */
	private ArrayList tabViews = new ArrayList();
	private ArrayList pageViews = new ArrayList();
	/**
	 * Index of the page currently added to the container; -1 means none yet, so the first
	 * refreshPages removes nothing.
	 */
	private int displayedIndex = -1;
	private int selectedIndex = 0;
	/**
	 * Last mode code passed to setReadModeResult; it is first set from the "readmode" extra.
	 */
	private int readMode = 0;
	/**
	 * Set once any mode code has been reported, so a later plain result cannot replace the intent
	 * that carries "newreadmode".
	 */
	private boolean modeChanged=false;
	
	private static final int[] optionIds0 = new int[] {};
	private static final int[] optionIds1 = new int[] { R.id.item0,
			R.id.item1, R.id.item3, R.id.item2, R.id.item4, R.id.item5,
			R.id.item6 };
	/**
	 * Check-box option ids per tab. Tab 0 has none here because its options are inflated in
	 * refreshPages; tab 1 lists the seven toggle rows.
	 */
	private static final int optionIdArray[][] = { optionIds0,
			optionIds1,};
	private static final int unselectedTextColor = Color.rgb(156, 156, 156);
	private static final int selectedTextColor = Color.rgb(215, 95, 33);
	private static final int unselectedButtonTextColor = Color.rgb(127, 127,
			127);
	private static final int selectedButtonColor = Color.rgb(215, 95, 33);
	private static final int unselectedButtonColor = Color.rgb(45, 45, 45);
	private LinearLayout container;
	private GestureDetector gestureDetector;
	/**
	 * Created in loadReadMode; onCreate finishes before any use when that fails, so the other
	 * methods read it without a null check.
	 */
	private ReadModeState readSetting;

	@Override
	protected void onPreInitialize() {
	}

	@Override
	protected void onInitialize() {
	}

	/**
	 * A nonnegative code is stored and returned under "newreadmode"; a negative one only marks
	 * that something changed. For example, choosing item_left (code 1) and then toggling item5
	 * (-1) still returns code 1, because modeChanged blocks the bare setResult(100).
	 */
	private void setReadModeResult(int readMode) {
		if (readMode >= 0) {
			this.modeChanged=true;
			this.readMode = readMode;			
			Intent sData = new Intent();
			sData.putExtra("newreadmode", this.readMode);
			setResult(100, sData);
		} else {
			if(!this.modeChanged)
				setResult(100);
		}
	}

	private void setRadioIcon(boolean checked, int iconId) {
		ImageView iView = (ImageView) findViewById(iconId);
		iView.setImageResource(checked ? R.drawable.icon_radio_checked
				: R.drawable.icon_radio_unchecked);
	}

	private void setCheckIcon(boolean checked, int iconId) {
		ImageView iView = (ImageView) findViewById(iconId);
		iView.setImageResource(checked ? R.drawable.icon_check_box_checked
				: R.drawable.icon_check_box_unchecked);
	}

	private void collectViews(ArrayList container, int[] idArray,
			boolean setListener) {
		for (int id : idArray) {
			View view = findViewById(id);
			if (setListener) {
				view.setOnClickListener(this);
			}
			container.add(view);
		}
	}

	/**
	 * Redraws the icon of one option from current state. Check rows read their saved flag from
	 * ReadSettings, while any radio row redraws its whole group from readSetting, so the
	 * previously selected icon is cleared too.
	 */
	private void updateOptionState(View view) {
		int viewId = view.getId();
		int readMode;

		switch (viewId) {
		case R.id.item0:
			setCheckIcon(settingManager.isFirstReadOptionOn(this), R.id.icon0);
			break;
		case R.id.item1:
			setCheckIcon(settingManager.isSecondReadOptionOn(this), R.id.icon1);
			break;
		case R.id.item2:
			setCheckIcon(settingManager.isThirdReadOptionOn(this), R.id.icon2);
			break;
		case R.id.item3:
			setCheckIcon(settingManager.isFourthReadOptionOn(this), R.id.icon3);
			break;
		case R.id.item4:
			setCheckIcon(settingManager.isFifthReadOptionOn(this), R.id.icon4);
			break;
		case R.id.item5:
			setCheckIcon(settingManager.isSixthReadOptionOn(this), R.id.icon5);
			break;
		case R.id.item6:
			setCheckIcon(settingManager.isSeventhReadOptionOn(this), R.id.icon6);
			break;
		case R.id.item_prev:
		case R.id.item_left:
		case R.id.item_right:
		case R.id.item_next:
			// pageOption values 1 to 4 map to icons 7 to 10 in order; item_prev sets 1, item_left
			// 2, item_next 3 and item_right 4.
			readMode = readSetting.pageOption;
			setRadioIcon(readMode == 1, R.id.icon7);
			setRadioIcon(readMode == 2, R.id.icon8);
			setRadioIcon(readMode == 3, R.id.icon9);
			setRadioIcon(readMode == 4, R.id.icon10);
			break;
		case R.id.item_height:
		case R.id.item_normal:
		case R.id.item_large:
			readMode = readSetting.scrollOption;
			setRadioIcon(readMode == 1, R.id.icon11);
			setRadioIcon(readMode == 2, R.id.icon12);
			setRadioIcon(readMode == 3, R.id.icon13);
			break;
		}
	}

	/**
	 * Applies a click on an option row, saves it and refreshes its icon; returns false for unknown
	 * ids so onClick can try the mode buttons. Each radio row saves the read mode type ("3" for
	 * page, "2" for scroll), saves the option, mirrors it in readSetting and reports a mode code.
	 * Page rows send 2, 1, 8, 7 and scroll rows 3, 6, 5, which are exactly the codes
	 * mapModeToIndex and mapRecomModeToIndex turn back into these options.
	 */
	private boolean handleOptionClick(View view) {
		int viewId = view.getId();

		switch (viewId) {
		case R.id.item0:
			settingManager.toggleFirstReadOption(this);
			break;
		case R.id.item1:
			settingManager.toggleSecondReadOption(this);
			break;
		case R.id.item2:
			settingManager.toggleThirdReadOption(this);
			break;
		case R.id.item3:
			settingManager.toggleFourthReadOption(this);
			break;
		case R.id.item4:
			settingManager.toggleFifthReadOption(this);
			break;
		case R.id.item5:
			settingManager.toggleSixthReadOption(this);
			// Reports a change without a new mode code.
			setReadModeResult(-1);
			break;
		case R.id.item6:
			settingManager.toggleSeventhReadOption(this);
			break;
		case R.id.item_prev:
			settingManager.setReadModeType(this, "3");
			settingManager.setPageModeOption(this, 1);
			readSetting.pageOption=1;
			setReadModeResult(2);
			break;
		case R.id.item_left:
			settingManager.setReadModeType(this, "3");
			settingManager.setPageModeOption(this, 2);
			readSetting.pageOption=2;
			setReadModeResult(1);
			break;
		case R.id.item_right:
			settingManager.setReadModeType(this, "3");
			settingManager.setPageModeOption(this, 4);
			readSetting.pageOption=4;
			setReadModeResult(8);
			break;
		case R.id.item_next:
			settingManager.setReadModeType(this, "3");
			settingManager.setPageModeOption(this, 3);
			readSetting.pageOption=3;
			setReadModeResult(7);
			break;
		case R.id.item_height:
			settingManager.setReadModeType(this, "2");
			settingManager.setScrollModeOption(this, 1);
			readSetting.scrollOption=1;
			setReadModeResult(3);
			break;
		case R.id.item_normal:
			settingManager.setReadModeType(this, "2");
			settingManager.setScrollModeOption(this, 2);
			readSetting.scrollOption=2;
			setReadModeResult(6);
			break;
		case R.id.item_large:
			settingManager.setReadModeType(this, "2");
			settingManager.setScrollModeOption(this, 3);
			readSetting.scrollOption=3;
			setReadModeResult(5);
			break;
		default:
			return false;
		}
		updateOptionState(view);

		return true;
	}

	/**
	 * Highlights the selected tab, replaces the page in the container with the selected one and
	 * wires that page's options. Tab 0 also gets a freshly inflated option block matching
	 * scrollMode, plus the two mode buttons, coloured so the active one stands out.
	 */
	private void refreshPages() {
		for (int i = 0; i < tabViews.size(); ++i) {
			TextView view = (TextView) tabViews.get(i);
			view.setTextColor(i == selectedIndex ? selectedTextColor : unselectedTextColor);
			view.setBackgroundResource(i == selectedIndex ? R.drawable.tab_indicator : 0);
		}
		// Removing the old page first keeps exactly one page in the container.
		if (displayedIndex != -1) {
			container.removeView((View) pageViews.get(displayedIndex));
		}
		displayedIndex = selectedIndex;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		container.addView((View) pageViews.get(selectedIndex), params);

		for (int id : optionIdArray[selectedIndex]) {
			View view = findViewById(id);
			view.setOnClickListener(this);
			updateOptionState(view);
		}
		if (selectedIndex == 0) {
			if (!readSetting.scrollMode) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View optView = inflater.inflate(
						R.layout.menu_item_readmode_option, null);
				// Only one set of page rows shows: with extended page modes item_left is hidden,
				// otherwise item_next and item_right are.
				if(ReaderFeatures.hasExtendedPageModes()){
					optView.findViewById(R.id.item_left).setVisibility(View.GONE);
				}else{
					optView.findViewById(R.id.item_next).setVisibility(View.GONE);
					optView.findViewById(R.id.item_right).setVisibility(View.GONE);
				}

				LinearLayout pView = (LinearLayout) pageViews
						.get(selectedIndex);
				// The page's second child is the option block from an earlier call; dropping it
				// stops blocks piling up when the tab or mode is switched.
				if (pView.getChildCount() == 2) {
					pView.removeViewAt(1);
				}
				int [] optionId={R.id.item_prev,  R.id.item_left,
						R.id.item_next,R.id.item_right,};
				// The block must be attached before the lookups below, since the activity's
				// findViewById only searches views inside its window.
				pView.addView(optView);

				for (int id : optionId) {
					View view = findViewById(id);
					if(view!=null){
						view.setOnClickListener(this);
						updateOptionState(view);
					}
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				View optView = inflater.inflate(
						R.layout.menu_item_readmode_option2, null);

				LinearLayout pView = (LinearLayout) pageViews
						.get(selectedIndex);
				if (pView.getChildCount() == 2) {
					pView.removeViewAt(1);
				}

				int [] optionId={R.id.item_large, R.id.item_height,R.id.item_normal,};
				pView.addView(optView);

				for(int id : optionId){
					View view=findViewById(id);
					view.setOnClickListener(this);
					updateOptionState(view);
				}
			}

			// Either button flips the mode in onClick, so their colours alone show which mode is
			// current.
			TextView normalbtn = (TextView) findViewById(R.id.item_normal_type);
			TextView twopagebtn = (TextView) findViewById(R.id.item_two_page_type);
			if (readSetting.scrollMode == false) {
				normalbtn.setTextColor(Color.WHITE);
				normalbtn.setBackgroundColor(selectedButtonColor);
				twopagebtn.setTextColor(unselectedButtonTextColor);
				twopagebtn.setBackgroundColor(unselectedButtonColor);
			} else {
				twopagebtn.setTextColor(Color.WHITE);
				twopagebtn.setBackgroundColor(selectedButtonColor);
				normalbtn.setTextColor(unselectedButtonTextColor);
				normalbtn.setBackgroundColor(unselectedButtonColor);
			}
			normalbtn.setOnClickListener(this);
			twopagebtn.setOnClickListener(this);
		}
	}

	/**
	 * Tab headers are checked first, then option rows, then the two mode buttons; clicking the tab
	 * that is already selected does nothing.
	 */
	@Override
	public void onClick(View v) {
		ArrayList[] viewLists = { tabViews };
		for (ArrayList views : viewLists) {
			int clickedTab = views.indexOf(v);
			if (clickedTab != -1) {
				if (selectedIndex != clickedTab) {
					selectedIndex = clickedTab;
					refreshPages();
				}
				return;
			}
		}

		if (handleOptionClick(v)) {
			return;
		}

		switch (v.getId()) {
		case R.id.item_normal_type:
		case R.id.item_two_page_type:
			// Leaving scroll mode saves type "3" and reports 91; entering it saves "2" and reports
			// 90. refreshPages then rebuilds tab 0 with the other option block.
			if(readSetting.scrollMode){
				readSetting.scrollMode = false;
				settingManager.setReadModeType(this, "3");
				setReadModeResult(91);
			}else{
				readSetting.scrollMode = true;
				settingManager.setReadModeType(this, "2");
				setReadModeResult(90);
			}
			refreshPages();
			break;
		}
	}

	// Maps a page read mode to its radio option (1..4).
	private int mapModeToIndex(int mode) {
		int radioIndex = 1;

		switch (mode) {
		case 1:
			radioIndex = 2;
			break;
		case 7:
			radioIndex = 3;
			break;
		case 8:
			radioIndex = 4;
			break;
		}

		return radioIndex;
	}

	// Maps a scroll read mode to its radio option (1..3).
	private int mapRecomModeToIndex(int mode) {
		int radioIndex = 1;

		switch (mode) {
		case 6:
			radioIndex = 2;
			break;
		case 5:
			radioIndex = 3;
			break;
		}

		return radioIndex;
	}

	/**
	 * Returns false when the intent has no nonzero "readmode", leaving readSetting unset. Codes 1,
	 * 2, 4, 7 and 8 are page modes and any other is a scroll mode. The active group's option comes
	 * from the starting code; the other group uses its saved option or, when that is 0, the
	 * recommender's pick for "recomreadmode". For example, code 7 gives page mode with pageOption
	 * 3.
	 */
	private boolean loadReadMode() {
		Intent intent = getIntent();
		int initialMode = intent.getIntExtra("readmode", 0);

		if (initialMode == 0) {
			return false;
		}

		readMode = initialMode;
		int recomMode = intent.getIntExtra("recomreadmode", 0);
		readSetting = new ReadModeState(this);
		readSetting.initialMode = initialMode;					
		switch (initialMode) {
		case 1:
		case 2:
		case 4:
		case 7:
		case 8:
			readSetting.scrollMode = false;

			int reset = mapModeToIndex(initialMode);
			int rreset = settingManager.getScrollModeOption(this);
			// Zero means no scroll option has been saved.
			if (rreset == 0) {
				rreset = mapRecomModeToIndex(ReadModeRecommender.getScrollMode(this, recomMode));
			}
			readSetting.scrollOption = rreset;
			readSetting.pageOption = reset;
			break;
		default:
			readSetting.scrollMode = true;

			int reset2 = mapRecomModeToIndex(initialMode);
			int rreset2 = settingManager.getPageModeOption(this);
			if (rreset2 == 0) {
				rreset2 = mapModeToIndex(ReadModeRecommender.getPageMode(this, recomMode));
			}
			readSetting.scrollOption = reset2;
			readSetting.pageOption = rreset2;
			break;
		}
		return true;
	}

	/**
	 * Order matters: loadReadMode must succeed before refreshPages reads readSetting, and the
	 * pages must be in pageViews before the first refreshPages adds one to the container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_readsetting);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if(!loadReadMode()) {
			finish();
			return;
		}
		
		container = (LinearLayout) findViewById(R.id.container);

		int[] idArray = { R.id.main_read_mode, R.id.list_read_mode, };
		collectViews(tabViews, idArray, true);

		int[] layoutIds = { R.layout.menu_read_mode_main,
				R.layout.menu_read_mode_list, };
		for (int id : layoutIds) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(id, null);
			pageViews.add(view);
		}
		refreshPages();

		gestureDetector = new GestureDetector(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		StatsTracker.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsTracker.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// A horizontal fling of more than 100px switches between the two tabs.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean consumed = false;
		float before = 100.0f;
		float after = 100.0f;

		// For example, a drag from x=300 to x=150 gives 150, which is over 100, so tab 1 is
		// selected.
		if ((e1.getX() - e2.getX()) > before) {
			if (selectedIndex == 0) {
				selectedIndex = 1;
				refreshPages();
			}
			// Counted as consumed even when tab 1 is already shown, so dispatchTouchEvent still
			// cancels the event.
			consumed = true;
		} else if ((e2.getX() - e1.getX()) > after) {
			if (selectedIndex == 1) {
				selectedIndex = 0;
				refreshPages();
			}
			consumed = true;
		}

		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Only a fling makes the detector return true here; the event is then turned into
	 * ACTION_CANCEL before normal dispatch, so the view under the finger gets a cancel instead of
	 * finishing a click.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
