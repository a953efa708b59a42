/*
 * Shows the user's coin balance and a grid of recharge packages, lets the user select one, and
 * opens a payment screen for it. Loading starts in onViewCreated through loadRecharges.
 * bindRecharge fills the balance text and rebuilds the grid from a RechargeInfo, tagging each cell
 * with its index so that onClick can move the selection through selectItem. payForSelected sends
 * the selected item to ActivityPayForOrder with request code 2001, and a successful result for
 * that code reloads the data. onCreate must read the cell dimensions before any cell is built, and
 * onDestroy cancels any load that is still running.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.gridlayout.widget.GridLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.RechargeInfo;
import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import cn.elvetro.manga.md.model.RechargeItem;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

public class FragmentRecharge extends BukaBaseDialogFragment
		implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	private TextView priceText;
	private GridLayout gridLayout;
	private int columnCount;
	private int itemHeight;
	private int marginLeft;
	private int marginTop;
	ViewDownloadStatusBox statusBox;
	private RechargeInfo rechargeInfo;
	/**
	 * Index into rechargeInfo.items and also a child index of gridLayout. The two match because
	 * bindRecharge adds cell i for item i, in order.
	 */
	private int selectedIndex;
	/**
	 * Only one load task is kept; a new load cancels the previous one before replacing it.
	 */
	private LoadRechargeTask loadTask;

	private View createItemView(RechargeItem item, int index) {

		// The grid is passed as parent only to resolve layout parameters; attachToRoot is false,
		// so bindRecharge adds the view itself.
		View view = getActivity().getLayoutInflater().inflate(R.layout.view_recharge_item, gridLayout, false);
		TextView textValue = (TextView) view.findViewById(R.id.textValue);
		TextView textPrice = (TextView) view.findViewById(R.id.textPrice);

		// Coins and price are stored in hundredths, so a value of 1050 is divided by 100 and shown
		// as 10.50.
		textValue.setText(getString(R.string.recharge_value_buka_coins, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(item.coins, 100.0))));
		textPrice.setText(getString(R.string.recharge_item_price, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(item.price, 100.0))));

		// Cells are placed row by row; with columnCount 3, index 4 lands in row 1, column 1.
		int row = index / columnCount;
		int col = index % columnCount;
		// A column weight of 1 with width 0 splits the row width equally among the columns.
		GridLayout.LayoutParams p = new GridLayout.LayoutParams(GridLayout.spec(row),
				GridLayout.spec(col, 1f));
		p.width = 0;
		p.height = itemHeight;
		// Margins go only between cells, so the first row and the first column sit flush with the
		// grid edge.
		if (row != 0) {
			p.topMargin = marginTop;
		}
		if (col != 0) {
			p.leftMargin = marginLeft;
		}
		view.setLayoutParams(p);
		// onClick reads this Integer tag to find which item was tapped.
		view.setTag(index);
		view.setOnClickListener(this);

		// The first cell starts selected, which matches the reset of selectedIndex to 0 in
		// bindRecharge.
		if (index == 0) {
			selectedIndex = 0;
			view.setSelected(true);
		}

		return view;
	}

	private void payForSelected() {
		// Returns silently when nothing is loaded or the index does not point at an item.
		if (rechargeInfo == null || rechargeInfo.items == null || selectedIndex < 0
				|| selectedIndex >= rechargeInfo.items.size()) {
			return;
		}

		RechargeItem item = (RechargeItem) rechargeInfo.items.get(selectedIndex);
		String subject = getString(R.string.order_buka_coins, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(item.coins, 100.0)));
		// Builds "id,coins"; for example, id 7 with 600 coins gives "7,600".
		String bookDesc = String.format("%d,%d", item.id, item.coins);
		// Request code 2001 must match the check in onActivityResult, or a successful payment will
		// not reload the data.
		ActivityPayForOrder.startForResult(this, 2001,
				0, item.price, subject, subject, "RECHARGE", bookDesc, rechargeInfo.payOptions,
				rechargeInfo.payExtras);
	}

	void bindRecharge(RechargeInfo data) {
		rechargeInfo = data;
		String vip = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(data.balance, 100.0));
		priceText.setText(getString(R.string.buka_coins_you_have, vip));
		// Old cells are cleared first so that a reload does not duplicate the grid.
		gridLayout.removeAllViews();
		selectedIndex = 0;
		// With a null item list the grid stays empty, and payForSelected then does nothing.
		if (data.items != null) {
			for (int i = 0; i < data.items.size(); i++) {
				RechargeItem item = (RechargeItem) data.items.get(i);
				View view = createItemView(item, i);
				gridLayout.addView(view);
			}
		}
	}

	private void loadRecharges() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadRechargeTask(this);
		loadTask.executeTask(new Void[0]);
	}

	private void selectItem(int index) {
		// Both indexes must be existing children of the grid, which holds once bindRecharge has
		// built the cells.
		gridLayout.getChildAt(selectedIndex).setSelected(false);
		gridLayout.getChildAt(index).setSelected(true);
		selectedIndex = index;
	}

	@Override
	public void onRetry(int btnIndex) {
		loadRecharges();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful payment reloads the data, so the balance and packages are refreshed
		// after each purchase.
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			loadRecharges();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.btnRecharge:
				payForSelected();
				break;
			case R.id.rechargeItem:
				selectItem((Integer)v.getTag());
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These values feed createItemView, so they must be read before bindRecharge builds any
		// cell.
		columnCount = getResources().getInteger(R.integer.recharge_item_column_count);
		itemHeight = (int) getResources().getDimension(R.dimen.item_big_height);
		marginLeft = (int) getResources().getDimension(R.dimen.item_margin_left);
		marginTop = (int) getResources().getDimension(R.dimen.item_margin_top);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.frame_toolbar);
		toolbar.setNavigationOnClickListener(new BackNavigationListener(this));

		priceText = (TextView) view.findViewById(R.id.textBalance);
		gridLayout = (GridLayout) view.findViewById(R.id.recharge_grid_layout);

		view.findViewById(R.id.btnRecharge).setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) view.findViewById(R.id.download_box);
		statusBox.init();
		// The status box's retry button calls onRetry, which restarts the load.
		statusBox.setIDownloadStatusBoxBtn(this);

		// Loading starts only after priceText and gridLayout are found, because binding writes
		// into both.
		loadRecharges();
	}
}
