/*
 * Shows a network manga list whose title comes from the intent, with an optional sort dropdown
 * behind the filter button. onCreate reads func, param and supportsort from the intent, restores
 * the saved sort when sorting is supported, and wires the dropdown and the list to this activity.
 * When the list reports its sorts through onSortLoaded, the dropdown items are rebuilt and the
 * filter button is shown. Picking an item records the sort, updates sortIndex and the button text,
 * then refreshes the list, which disables the filter until the next onSortLoaded. The request and
 * intercept hooks return null and false here.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.DropdownItem;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.logic.SortManager;
import app.support2.ScreenUtil;

public class ActivityMangaList extends BukaTranslucentActivity implements DropDownListener,
		ViewNetMangaListener, MangaListCompletedListener {

	public int funcType = 0;
	public String param = "";
	public int supportSort = 0;
	public int sortIndex = 0;

	private TextView textTitle = null;
	private ImageView imageBack = null;
	private Button buttonFilter = null;

	ViewDropdownList dropdownList = null;
	protected ViewNetMangaList netMangaList = null;

	/**
	 * Returns an empty string instead of null when the extra is absent; defaultValue is not read.
	 */
	public String getStringExtraOrEmpty(String name, String defaultValue) {
		String value = getIntent().getStringExtra(name);
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Unknown ids fall back to the first item: with a saved sort of 7 that the list lacks, the
	 * first item's id and text are used. An empty dropdown sets sortIndex to 0.
	 */
	public void onSortSelected(int sortType) {
		if (dropdownList == null) {
			return;
		}

		DropdownItem item = dropdownList.getItemById(sortType);
		if (item == null) {
			item = dropdownList.getItemAt(0);
		}

		if (item == null) {
			this.sortIndex = 0;
		} else {
			this.sortIndex = item.id;
			if (buttonFilter != null) {
				buttonFilter.setText(item.text);
			}
		}
	}

	@Override
	public void onItemChanged(int testCout, int realCount) {

	}

	@Override
	public RequestData_Search createRequestData(int lastMangaId, int lastChapterId) {
		return null;
	}

	@Override
	public boolean shouldIntercept(int totalCount, int realCount) {
		return false;
	}

	protected String getTitleText() {
		return getStringExtraOrEmpty("title", "");
	}

	/**
	 * The filter is re-enabled on every call, which undoes refreshList. Items are rebuilt only for
	 * sort 0 with the default-sort flag, and a list with no sorts hides the filter.
	 */
	@Override
	public void onSortLoaded(int sort, boolean isDefSort) {
		if (netMangaList == null || dropdownList == null) {
			return;
		}

		setFilterEnabled(true);
		if (sort != 0 || !isDefSort) {
			return;
		}

		DropdownItem[] itemList = netMangaList.getSortType();
		if (itemList == null || itemList.length < 1) {
			setFilterVisible(false);
			return;
		}

		dropdownList.clearItems();
		for (DropdownItem item : itemList) {
			addDropdownItem(item.id, item.text);
		}

		onSortSelected(netMangaList.getSort());
		setFilterVisible(true);
	}

	@Override
	public void onDropdownItemSelected(View view, int id) {
		recordSortType(id);
		onSortSelected(id);
		refreshList();
	}

	public void refreshList() {
		setFilterEnabled(false);
		if (netMangaList != null) {
			netMangaList.refresh();
		}
	}

	public void setFilterEnabled(boolean enabled) {
		if (buttonFilter != null) {
			buttonFilter.setEnabled(enabled);
		}
	}

	/**
	 * Hiding resets supportSort and sortIndex to 0 and empties the dropdown. Showing works only
	 * when at least one item exists, and re-applies sortIndex to choose the label.
	 */
	public void setFilterVisible(boolean enabled) {
		if (buttonFilter == null || dropdownList == null) {
			return;
		}

		if (!enabled) {
			supportSort = 0;
			this.sortIndex = 0;
			buttonFilter.setVisibility(View.GONE);
			dropdownList.clearItems();
			return;
		}

		DropdownItem item = dropdownList.getItemAt(0);
		if (item != null) {
			supportSort = 1;
			onSortSelected(sortIndex);
			buttonFilter.setVisibility(View.VISIBLE);
		}
	}

	public boolean addDropdownItem(int id, String text) {
		if (dropdownList == null) {
			return false;
		}

		return dropdownList.addItem(id, text);
	}

	public void addViewToPanel(View view) {
		RelativeLayout layoutPanel = (RelativeLayout) findViewById(R.id.panel);
		if (layoutPanel != null) {
			layoutPanel.addView(view);
		}
	}

	public void removeViewInPanel(View view) {
		RelativeLayout layoutPanel = (RelativeLayout) findViewById(R.id.panel);
		if (layoutPanel != null) {
			layoutPanel.removeView(view);
		}
	}

	public int getSavedSort() {
		return SortManager.getInstance().getSort();
	}

	public void recordSortType(int sort) {
		// The sort is saved only when the list says it should be.
		if (netMangaList != null && netMangaList.shouldSaveSort()) {
			SortManager.getInstance().setSort(sort);
		}
	}

	@Override
	public void onBackPressed() {
		if (dropdownList != null && dropdownList.isPopShown()) {
			dropdownList.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manga_list);

		funcType = getIntent().getIntExtra("func", 0);
		param = getStringExtraOrEmpty("param", "");
		supportSort = getIntent().getIntExtra("supportsort", 0);
		// The saved sort is restored only when the caller passed supportsort 1.
		if (supportSort == 1) {
			sortIndex = getSavedSort();
		}

		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getTitleText());

		buttonFilter = (Button) findViewById(R.id.text_filter);

		dropdownList = (ViewDropdownList) findViewById(R.id.dropdown_list);
		dropdownList.initPopView();
		dropdownList.setDropDownListener(this);
		View view = dropdownList.getPopView();
		// Places the popup 40dp down and against the right edge. The cast requires the pop view to
		// sit in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.topMargin = ScreenUtil.dpToPx(40.0F, this);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(params);

		buttonFilter.setOnClickListener(new FilterClickListener(this));

		netMangaList = (ViewNetMangaList) findViewById(R.id.net_manga_list);
		if (netMangaList != null) {
			netMangaList.init();
			netMangaList.setIViewNetMangaList(this);
			netMangaList.setIMangaListCompleted(this);
		}

		imageBack = (ImageView) findViewById(R.id.image_back);
		imageBack.setOnClickListener(new FinishOnClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before release so the list cannot call back into this closing
		// activity.
		if (netMangaList != null) {
			netMangaList.setIViewNetMangaList(null);
			netMangaList.release();
			netMangaList = null;
		}

		textTitle = null;
		imageBack = null;
		param = null;
		super.onDestroy();
	}

}
