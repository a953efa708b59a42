/*
 * Shows the reading status strip: a page label with the book name, a clock, a battery reading and
 * a progress bar. onFinishInflate looks up the child views, posts a PeriodicRefreshTask on a new
 * Handler and builds a BatteryReceiver without registering it. setInfoShown then switches
 * visibility and battery registration together, and setClockRunning cancels or restarts the posted
 * task. onDetachedFromWindow cancels both and nulls the handler and receiver, after which the
 * clock and battery switches return early.
 */
package cn.elvetro.manga.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.VersionType;

import java.text.SimpleDateFormat;
import java.util.Date;

//阅读页面信息条（包含页码、时间、电池电量、进度条）
public class ViewReadInfo extends RelativeLayout {
	private TextView pageText = null;
	private TextView timeText = null;
	private TextView batteryText = null;
	ProgressBar progressBar = null;
	private boolean use24HourFormat = true;
	Handler handler = null;
	private Runnable timeUpdateTask = null;
	private BroadcastReceiver batteryReceiver = null;
	/**
	 * Registration is tracked here so unregisterReceiver is called only on a registered receiver;
	 * enabling twice registers once.
	 */
	private boolean receiverRegistered = false;// 防止多次注册广播接收器
	private View menuBtnView = null;

	public ViewReadInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 释放/启动电池电量信息的广播接收监听
	public void setBatteryReceiverEnabled(boolean enabled) {
		// Returns early before onFinishInflate and after onDetachedFromWindow, when no receiver
		// exists.
		if (batteryReceiver == null)
			return;

		if (enabled) {
			if (!receiverRegistered) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				getContext().registerReceiver(batteryReceiver, filter);
			}

			receiverRegistered = true;
		} else {
			if (receiverRegistered) {
				getContext().unregisterReceiver(batteryReceiver);
			}
			receiverRegistered = false;
		}
	}

	// 显示或隐藏信息条，供外界调动
	public void setInfoShown(boolean show) {
		int visible = (show) ? View.VISIBLE : View.GONE;
		setVisibility(visible);
		setBatteryReceiverEnabled(show);
	}

	// 更新电量显示
	public void updateBattery() {
		if (batteryText != null)
			batteryText.setText(AccountManager2.getInstance().getBatteryText());
	}

	// 更新时间
	public void updateTime() {
		if (timeText == null)
			return;

		// At 21:05, "H:mm" gives "21:05" and "h:mm" gives "9:05", with no AM/PM marker.
		String timeFormat = use24HourFormat ? "H:mm" : "h:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		String systime = sdf.format(new Date());
		timeText.setText(systime);
	}

	// 设置显示内容
	public void setPageInfo(int page, int pageCount, String bookName) {
		if (pageText == null)
			return;

		// For ("Book", 3, 20) this gives "Book 3/20"; the page is shown exactly as passed, with no
		// offset added.
		String pageString = String.format("%s %d/%d", bookName, page, pageCount);
		pageText.setText(pageString);
	}

	// 获取到菜单按钮的坐标
	public Rect getMenuBtnRect() {
		Rect rect = new Rect(0, 0, 0, 0);
		if (menuBtnView != null) {
			menuBtnView.getGlobalVisibleRect(rect);
		}
		// 点击范围扩大
		if (VersionType.isFormalVersion()) {
			// Only formal versions widen the hit area. A 90x60 button grows 20 px upward and 30 px
			// on each side, giving 150x80. With no menu button the rect stays all zeros.
			rect.top -= rect.height() / 3;
			int marginH =rect.width()/3;
			rect.left -=marginH;
			rect.right +=marginH;
			return rect;
		}else
			return rect;
	}

	public void setMenuBtnClickListener(OnClickListener listener) {
		menuBtnView.setOnClickListener(listener);
	}

	public void setTimeType(boolean is24Hour) {
		use24HourFormat = is24Hour;
	}

	// 启动/停止时间的定时刷新
	public void setClockRunning(boolean running) {
		if (handler == null)
			return;

		// Removing first means two calls with true leave one pending post of the task, not two.
		handler.removeCallbacks(timeUpdateTask);
		if (running)
			handler.post(timeUpdateTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (handler != null && timeUpdateTask != null)
			handler.removeCallbacks(timeUpdateTask);

		if (batteryReceiver != null)
			setBatteryReceiverEnabled(false);

		// Only onFinishInflate creates these, so once detached the clock and battery switches stay
		// inert.
		handler = null;
		batteryReceiver = null;
	}

	@Override
	protected void onFinishInflate() {
		pageText = (TextView) findViewById(R.id.text_page);
		timeText = (TextView) findViewById(R.id.text_time);
		batteryText = (TextView) findViewById(R.id.text_battery);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		menuBtnView = findViewById(R.id.img_btn_menu);

		// The menu button takes taps once setMenuBtnClickListener gives it a listener. Callers
		// hit-test the wider area around it with getMenuBtnRect.
		menuBtnView.setClickable(false);
		// 开启定时刷新任务
		handler = new Handler();
		timeUpdateTask = new PeriodicRefreshTask(this);
		handler.post(timeUpdateTask);

		// 初始化电池电量信息的广播接收监听器
		batteryReceiver = new BatteryReceiver(this);

		// 显示当前时间
		updateTime();
	}
}
