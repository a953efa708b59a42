package cn.elvetro.manga.ui;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.logic.ImageCacheHolder;
import cn.elvetro.manga.logic.PageCallback;
import cn.elvetro.manga.logic.MediaInfo;
import cn.elvetro.manga.logic.MenuEntry;
import cn.elvetro.manga.logic.NetworkState;
import cn.elvetro.manga.logic.PlayerCallback;
import cn.elvetro.manga.logic.PlayerController;
import cn.elvetro.manga.logic.ReadRecordDb;
import cn.elvetro.manga.logic.ReportDialogs;
import cn.elvetro.manga.logic.UrlResolver;
import cn.elvetro.manga.logic.UserSettings;
import app.util.BukaUtils;

/**
 * Plays a video episode with quality selection and streaming through
 * a local caching proxy.
 */
public class ActivityVideoPlayer extends BukaBaseActivity implements
		PlayerCallback, CacheListener {
	VideoView videoView;
	ViewBukaReaderLoading loadingView;
	ViewVideoPlayerMenu menuView;
	View controlsView;
	ProgressBar progressBar;
	int mediaId;
	int cid;
	int recomCtrlType;
	String recomCtrlParam;
	PlayerController playerController;
	MediaInfo mediaInfo;
	private UrlResolver urlResolver;
	Dialog qualityDialog;
	private ReadRecordDb reportDialog;
	final PlaybackState playbackState = new PlaybackState(this);
	final PreparedListener preparedListener = new PreparedListener(this);
	private final MediaListener mediaListener = new MediaListener(this);
	boolean destroyed = false;
	private int quality = 1;
	private boolean qualityAuto = true;
	boolean continuousPlayback = false;
	private final PageCallback commandListener = new CommandListenerImpl(
			this);
	private final ItemListener itemListener = new ItemListenerImpl(this);

	/**
	 * Get a readable description for the given media info.
	 * Uses the stored title or builds one from content type and index.
	 *
	 * @param info the media info
	 * @return a human-readable description
	 */
	private String describeMedia(MediaInfo info) {
		String description;
		if (info.title != null && info.title.length() > 0) {
			description = info.title;
		} else {
			// High 16 bits hold the content type, low 16 bits the index
			int contentType = info.episodeId >> 16 & 0xFFFF;
			int contentIndex = info.episodeId & 0xFFFF;
			if (contentType == 1) {
				description = String.format(getString(R.string.fm_type_tv),
						contentIndex);
			} else if (contentType == 2) {
				description = String.format(getString(R.string.fm_type_ova),
						contentIndex);
			} else {
				description = String.format(getString(R.string.fm_type_ep),
						contentIndex);
			}

		}
		return description;
	}

	/**
	 * Set the video quality and trigger reload if needed.
	 *
	 * @param newQuality the new quality level
	 * @param isUserChoice false turns off automatic quality selection
	 */
	final void setQuality(int newQuality, boolean isUserChoice) {
		// A false value turns off automatic quality. A true value leaves it as it was.
		if (!isUserChoice) {
			qualityAuto = false;
		}
		// Playback reloads and the setting is saved only when the level actually changes.
		if (quality != newQuality) {
			quality = newQuality;
			UserSettings.getInstance().setVideoQuality(this, quality);
			playbackState.reload(true);
		}
	}

	/**
	 * Load the saved quality. While quality is chosen automatically,
	 * quality 0 is switched to 1 when the network type is below 4 and
	 * the setting for it is enabled.
	 */
	private void applyQualityPriority() {
		quality = UserSettings.getInstance().getVideoQuality(this);

		if (qualityAuto) {
			int networkType = NetworkState.getInstance().getNetworkType();
			// This only applies while quality is automatic. The saved setting is not rewritten
			// here.
			if (quality == 0 && networkType < 4
					&& UserSettings.getInstance().isAutoLowQuality(this)) {
				quality = 1;
			}
		}

		menuView.setQualityPriority(quality);
	}

	/**
	 * Show the quality selection menu with LD/HD options.
	 */
	final void showQualityMenu() {
		int currentQualityIndex = 1;

		QualityMenuDialog dialog = new QualityMenuDialog(this);
		if (BukaUtils.isKitKatOrLater()) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
		}
		dialog.show();
		dialog.setItemListener(this.itemListener);
		dialog.setMenuTitle(R.string.video_player_menu_quality);

		List<MenuEntry> entries = new ArrayList<MenuEntry>();
		entries.add(new MenuEntry(getString(R.string.video_player_quality_ld),
				getString(R.string.video_player_quality_ld_hint)));
		entries.add(new MenuEntry(getString(R.string.video_player_quality_hd),
				getString(R.string.video_player_quality_hd_hint)));
		dialog.setItems(entries);

		// Quality 1 selects the first (LD) entry; every other value selects the second (HD) entry.
		if (quality == 1) {
			currentQualityIndex = 0;
		}
		dialog.setSelectedIndex(currentQualityIndex);
	}

	/**
	 * Save a record of the current episode.
	 */
	private void reportIssue() {
		if (reportDialog == null) {
			reportDialog = new ReadRecordDb();
			// If opening fails the field stays null, so the next call tries again.
			if (!reportDialog.open(this)) {
				reportDialog = null;
			}
		}
		if (reportDialog != null && mediaInfo != null) {
			reportDialog.saveRecord(mediaId, mediaInfo.episodeId, 0,
					describeMedia(mediaInfo));
			ReportDialogs.submit(reportDialog);
		}
	}

	/**
	 * Show the progress bar while the playback state is preparing or buffering.
	 */
	final void updateLoadingVisibility() {
		if (playbackState.preparing || playbackState.buffering) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when media URLs have been resolved.
	 * Stores the media info and resolver, then starts playback.
	 */
	@Override
	public void onMediaResolved(int status, int mediaId, MediaInfo info,
			UrlResolver resolver) {
		// Results for another media id, or arriving after destroy, are dropped.
		if (mediaId == this.mediaId && !destroyed) {
			if (status == 0) {
				mediaInfo = info;
				urlResolver = resolver;
				startPlayback();
			} else {
				if (loadingView.isLoading()) {
					loadingView
							.setErrorInfo(getString(R.string.vidoe_player_error));
				} else {
					Toast.makeText(this, R.string.vidoe_player_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Called by the cache server with the cached percentage of the video.
	 * Stores it for the secondary progress display.
	 */
	@Override
	public void onCacheAvailable(File cachedFile, String videoPath,
			int percentAvailable) {
		Log.d("Video player ---->", String.format(
				"percents available: %d", percentAvailable));
		playbackState.bufferPercent = percentAvailable;
		if (loadingView.isLoading()) {
			loadingView.setProgressDuration(10000);
		}
	}

	/**
	 * Wrap the base context with a PlayerContextWrapper.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(new PlayerContextWrapper(this, base));
	}

	/**
	 * Initialize the player UI and state once the views are bound.
	 * Sets up all listeners, menus, and playback control.
	 */
	void setupPlayer() {
		continuousPlayback = UserSettings.getInstance().isContinuousPlayback(this);
		menuView.setContinuousPlayback(continuousPlayback);

		playerController.mediaId = mediaId;
		playerController.setCallback(this);

		loadingView.setCommandListener(commandListener);
		loadingView.show();
		loadingView.setProgressDuration(2000);
		menuView.setICommandListener(commandListener);
		menuView.hideMenu();

		videoView.setOnPreparedListener(mediaListener);
		videoView.setOnCompletionListener(mediaListener);
		videoView.setOnErrorListener(mediaListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(new InfoListener(this));
		}

		progressBar.setVisibility(View.VISIBLE);
		playerController.load(cid);
	}

	/**
	 * Start playing the resolved media.
	 * Selects appropriate quality stream and sets it on VideoView.
	 */
	void startPlayback() {
		if (urlResolver != null && mediaInfo != null) {
			if (loadingView.isLoading()) {
				loadingView.setProgressDuration(10000);
				loadingView.animateProgress(90, 10000);
			}

			if (urlResolver != null && mediaInfo != null) {
				applyQualityPriority();

				String streamUrl = urlResolver.getVideoUrl(this, quality);
				if (streamUrl != null) {
					menuView.setMangaInfo(describeMedia(mediaInfo));
					playbackState.reset();
					controlsView.setVisibility(View.VISIBLE);

					HttpProxyCacheServer cacheProxy = ImageCacheHolder.getCache();
					cacheProxy.unregisterCacheListener(this);
					cacheProxy.registerCacheListener(this, streamUrl);
					// The VideoView plays the address returned by the cache proxy for streamUrl,
					// not streamUrl itself.
					videoView.setVideoPath(cacheProxy.getProxyUrl(streamUrl));
					return;
				}
			}

			// Reached only when no stream URL exists for the chosen quality.
			if (loadingView.isLoading()) {
				loadingView.setErrorInfo(getString(R.string.vidoe_player_error));
			} else {
				Toast.makeText(this, R.string.vidoe_player_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Update menu progress display from current playback state.
	 */
	void syncProgress() {
		menuView.setDuration(playbackState.duration);
		// Example: duration 600000 with 40 percent gives 240000. The multiplication happens before
		// the division.
		menuView.setSecondaryProgress(playbackState.duration
				* playbackState.bufferPercent / 100);
		menuView.setProgress(playbackState.position);
		menuView.showMenu();
		menuView.scheduleHide(5000);
	}

	/**
	 * Finish the activity and clean up cache proxy and video player.
	 */
	@Override
	public void finish() {
		ImageCacheHolder.getCache().shutdown();
		videoView.setVideoPath("");
		super.finish();
	}

	/**
	 * Clean up resources when activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		HttpProxyCacheServer cacheProxy = ImageCacheHolder.getCache();
		cacheProxy.unregisterCacheListener(this);
		cacheProxy.shutdown();
		playbackState.release();

		if (reportDialog != null) {
			reportDialog.close();
			reportDialog = null;
		}

		super.onDestroy();
		// Set after teardown so that late resolve callbacks are ignored.
		destroyed = true;
	}

	/**
	 * Save the record and pause playback when the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		reportIssue();
		// No pause is issued while finishing, because finish() already clears the video path.
		if (!isFinishing()) {
			playbackState.pause();
		}
	}

	/**
	 * Finish activity when stopped (unless already finishing).
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen always ends the player rather than keeping it in the background.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Handle window focus change and apply full-screen flags if needed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (BukaUtils.isKitKatOrLater()) {
			if (hasFocus) {
				getWindow().getDecorView().setSystemUiVisibility(5894);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(0);
			}
		}
	}
}
