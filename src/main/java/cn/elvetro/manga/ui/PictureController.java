package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The picture reader's screen parts: page text, clock and battery, the loading mark, the
 * resume and info panels, and the message dialogs (menuPanel is the dialog on screen).
 */
class PictureController {
	final ActivityViewPicture picture;
	ProgressPanel progressPanel;
	InfoPanel infoPanel;
	Dialog menuPanel = null;
	boolean progressShown = false;

	private TextView pageInfoView;
	private TextView statusView;
	private ProgressBar loadingView;
	private int batteryLevel = -1;
	private boolean receiving = false;

	// 时间和电量变化时刷新状态
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
			}
			refreshStatus();
		}
	};

	PictureController(ActivityViewPicture picture) {
		this.picture = picture;
		pageInfoView = (TextView) picture.findViewById(R.id.reader_page_info);
		statusView = (TextView) picture.findViewById(R.id.reader_status);
		loadingView = (ProgressBar) picture.findViewById(R.id.reader_loading);
		progressPanel = new ProgressPanel(this);
		infoPanel = new InfoPanel(picture);
	}

	// 提示一句话
	static void access$100(PictureController controller, String message) {
		Toast.makeText(controller.picture, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The chapter is downloaded: kind 0 offline, 1 the network type is below the one required
	 * (confirming takes the current one), 2 loading failed. Confirming reads on.
	 */
	static void access$200(final PictureController controller, String message, final int kind) {
		controller.showDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (kind == 1) {
					ActivityViewPicture.access$2300(controller.picture, Boolean.TRUE);
				} else {
					controller.picture.continueReading();
				}
			}
		});
	}

	// 加载中的标志
	static void showLoading(PictureController controller, boolean show) {
		controller.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// 网络类型低于要求：确认后按当前网络继续读
	static void access$500(final PictureController controller, String message) {
		controller.showDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityViewPicture.access$2300(controller.picture, Boolean.TRUE);
			}
		});
	}

	// 显示或隐藏时间电量
	static void showStatus(PictureController controller, boolean show) {
		controller.statusView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// 加载出错：确认后重试
	static void access$800(final PictureController controller, String message) {
		controller.showDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controller.picture.continueReading();
			}
		});
	}

	// 前台时接收时间和电量的广播
	static void setReceivingStatus(PictureController controller, boolean active) {
		if (active && !controller.receiving) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			controller.picture.registerReceiver(controller.statusReceiver, filter);
			controller.receiving = true;
		} else if (!active && controller.receiving) {
			controller.picture.unregisterReceiver(controller.statusReceiver);
			controller.receiving = false;
		}
	}

	static void release(PictureController controller) {
		setReceivingStatus(controller, false);
		if (controller.menuPanel != null) {
			controller.menuPanel.dismiss();
			controller.menuPanel = null;
		}
	}

	// 当前章节和页码
	static void showPageInfo(PictureController controller) {
		ActivityViewPicture picture = controller.picture;
		controller.pageInfoView.setText(picture.chapterTitle + " " + (picture.currentPage + 1));
	}

	static void startLoading(PictureController controller) {
		showLoading(controller, true);
	}

	static void hideProgressPanel(PictureController controller) {
		ProgressPanel.hide(controller.progressPanel);
	}

	final void refreshStatus() {
		String time = new SimpleDateFormat(picture.use24Hour ? "HH:mm" : "hh:mm a").format(new Date());
		statusView.setText(batteryLevel < 0 ? time : time + " " + batteryLevel + "%");
	}

	final void showGuide() {
		Toast.makeText(picture, R.string.reader_guide_tips, Toast.LENGTH_LONG).show();
	}

	private void showDialog(String message, DialogInterface.OnClickListener onConfirm) {
		if (menuPanel != null) {
			menuPanel.dismiss();
		}
		menuPanel = new AlertDialog.Builder(picture).setMessage(message)
				.setPositiveButton(android.R.string.ok, onConfirm)
				.setNegativeButton(android.R.string.cancel, null).create();
		menuPanel.show();
	}
}
