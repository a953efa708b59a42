/*
 * Binds views and intent extras into the video player activity it extends. In onCreate, this
 * activity's own notifier is swapped in while initInjected registers the view listener, gets the
 * player controller, sets window flags and reads extras, all before the base onCreate runs. The
 * previous notifier is then restored, and setContentView notifies the listener, so onViewChanged
 * binds the views and calls setupPlayer. startPlayback is posted to the main looper instead of
 * running at once.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.VideoView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import cn.elvetro.manga.logic.PlayerFactory;

public final class ActivityVideoPlayer_ extends ActivityVideoPlayer implements
		HasViews,
		OnViewChangedListener {
	private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private void initInjected(Bundle bundle) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		playerController = PlayerFactory.getInstance(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		readExtras();
		// requestWindowFeature must come before any content view is set, which holds because
		// initInjected runs ahead of setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Each field changes only when its key is present, so a missing key keeps the earlier value.
	 * This is also called from setIntent, which refreshes the fields but does not start a reload.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("cid")) {
				cid = bundle.getInt("cid");
			}
			if (bundle.containsKey("recomctrltype")) {
				recomCtrlType = bundle.getInt("recomctrltype");
			}
			if (bundle.containsKey("recomctrlparam")) {
				recomCtrlParam = bundle.getString("recomctrlparam");
			}
			if (bundle.containsKey("mid")) {
				mediaId = bundle.getInt("mid");
			}
		}
	}

	@Override
	public void onViewChanged(HasViews finder) {
		progressBar = ((ProgressBar) finder.findViewById(R.id.video_playbar_progress_bottom));
		videoView = ((VideoView) finder.findViewById(R.id.video_player));
		controlsView = finder
				.findViewById(R.id.video_player_controls_container);
		menuView = ((ViewVideoPlayerMenu) finder.findViewById(R.id.video_player_menu));
		loadingView = ((ViewBukaReaderLoading) finder.findViewById(R.id.video_player_hint_container));
		View view = finder.findViewById(R.id.root_video_player_container);
		if (view != null) {
			view.setOnClickListener(new ClickListener(this));
		}
		// setupPlayer runs last because it uses the views bound just above.
		setupPlayer();
	}

	@Override
	public void startPlayback() {
		// The base playback start does not run inside the caller's call stack; it runs later on
		// the main thread.
		mainHandler.post(new PostRunnable(this));
	}

	final void startPlaybackNow() {
		super.startPlayback();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The listener registered in initInjected goes into this activity's helper, not into
		// whichever notifier was active before.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
		initInjected(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
		setContentView(R.layout.activity_video_player);
	}

	@Override
	public void setContentView(int i) {
		super.setContentView(i);
		helper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		helper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view, layoutParams);
		helper.notifyViewChanged(this);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readExtras();
	}
}
