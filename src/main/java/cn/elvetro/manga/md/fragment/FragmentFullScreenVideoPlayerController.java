/*
 * Runs the on-screen controls laid over a full-screen video player. The controls cover play/pause,
 * a progress seek bar, a quality popup, a continuous-playback toggle, and vertical swipes for
 * volume and brightness. Every player action goes through the inherited listener, cast to
 * FragmentVideoPlayer.PlayerControl and checked for null first. A Handler acts as the timer:
 * message 1 hides the bars after a delay, and message 2 refreshes the progress display and
 * reschedules itself. Saved settings are applied when the view is created, and the window
 * brightness captured on attach is put back on detach.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.md.widget.VideoGestureDetectorView;
import cn.elvetro.manga.md.widget.VideoGestureDetectorView.VideoGestureCallback;
import cn.elvetro.manga.ui.R;

/**
 * Full-screen video controls: play/pause, seeking, quality and continuous
 * playback options, and swipe gestures for volume and brightness.
 */
public class FragmentFullScreenVideoPlayerController extends FragmentVideoPlayerController {
	/**
	 * Built in onViewCreated; the exit animations (ids 2 and 4) hide their bar when they finish.
	 */
	private Animation topEnterAnimation;
	private Animation topExitAnimation;
	private Animation bottomEnterAnimation;
	private Animation bottomExitAnimation;
	
	/**
	 * Gates single-tap toggling and whether releasing the seek bar schedules an auto-hide.
	 */
	boolean controlsVisible = true;
	/**
	 * Set when the options popup opens; while it is true, releasing the seek bar schedules no
	 * auto-hide.
	 */
	boolean popupShowing = false;
	ListPopupWindow popupWindow;
	private String[] optionTexts;
	private OptionsAdapter optionsAdapter;
	private boolean continuousPlayback;

	private RelativeLayout topBar;
	private FrameLayout bottomBar;
	private TextView optionsText;
	private TextView continuousText;
	private SeekBar progressBar;
	private ImageView playPauseButton;
	private TextView timeText;
	private RelativeLayout volumeOverlay;
	private SeekBar volumeBar;
	private RelativeLayout brightnessOverlay;
	private SeekBar brightnessBar;
	
	private float originalBrightness;
	/**
	 * On a 0–100 scale matching brightnessBar; -1 means no saved value, and the window brightness
	 * is then left alone.
	 */
	private float brightness;
	/**
	 * Kept as a float so fractional swipe results are stored, while the system stream gets the
	 * truncated int.
	 */
	private float volume;
	/**
	 * 0 is labelled low quality and any other value high quality in setDisplayMode.
	 */
	int displayMode;
	/**
	 * A swipe of this many pixels changes volume by the stream maximum, or brightness by 100.
	 */
	private int swipeDistance;
	private AudioManager audioManager;
	
	/**
	 * Maps popup item positions 0 and 1 to display modes.
	 */
	int[] modeValues = new int[] {0, 1};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Captured before the controller changes window brightness, so onDetach can restore it.
		originalBrightness = getActivity().getWindow().getAttributes().screenBrightness;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		brightness = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("video_brightness",-1);
		// For example, on a screen with density 2.0 this is 360 px.
		swipeDistance = ScreenUtil.dpToPx(180.0F, getActivity());
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		optionsAdapter = new OptionsAdapter();
		// Labels for the options popup; OptionsAdapter takes its item count from this array's
		// length.
		optionTexts = getResources().getStringArray(R.array.full_screen_video_options);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.full_screen_video_player_controller, container, false);
	}

	@Override
	public void onDestroy() {
		// Queued messages would otherwise run hideControls or updateProgress against the destroyed
		// views.
		super.onDestroy();
		
		// Ensure these get cleared
		hideHandler.removeMessages(1);
		hideHandler.removeMessages(2);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Restore the window brightness seen on attach
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		layoutParams.screenBrightness = originalBrightness;
		getActivity().getWindow().setAttributes(layoutParams);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pauses the player, shows the bars and cancels the auto-hide.
		pausePlayback();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		VideoGestureDetectorView gestureLayer = (VideoGestureDetectorView) view.findViewById(R.id.gesture_layer);
		gestureLayer.setVideoGestureListener(gestureListener);
		// The touch listener returns false, so the gesture view still gets every event after the
		// overlays are handled.
		gestureLayer.setOnTouchListener(touchListener);
		
		topBar = (RelativeLayout) view.findViewById(R.id.top_bar);
		bottomBar = (FrameLayout) view.findViewById(R.id.bottom_bar);
		volumeOverlay = (RelativeLayout) view.findViewById(R.id.volume_overlay);
		brightnessOverlay = (RelativeLayout) view.findViewById(R.id.brightness_overlay);
		
		optionsText = (TextView) view.findViewById(R.id.options_text);
		optionsText.setOnClickListener(clickListener);
		continuousText = (TextView) view.findViewById(R.id.option_continuous);
		continuousText.setOnClickListener(clickListener);
		progressBar = (SeekBar) view.findViewById(R.id.progress_bar);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		volumeBar = (SeekBar) view.findViewById(R.id.volume_bar);
		brightnessBar = (SeekBar) view.findViewById(R.id.brightness_bar);
		playPauseButton = (ImageView) view.findViewById(R.id.play_pause_button);
		playPauseButton.setOnClickListener(clickListener);
		timeText = (TextView) view.findViewById(R.id.time_text);
		
		view.findViewById(R.id.back_button).setOnClickListener(clickListener);
		view.findViewById(R.id.fullscreen_button).setOnClickListener(clickListener);

		// Defaults to true when nothing is saved; persist is false so restoring a value does not
		// write it back.
		continuousPlayback = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("continuousPlayback",true);
		setContinuousPlayback(continuousPlayback,false);
		displayMode = AppPrefs.getInstance().getDefaultQuality(getActivity());
		setDisplayMode(displayMode,false);
		// A result of -1 reaches setBrightness, which then only adds the keep-screen-on flag.
		brightness = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("video_brightness",-1);
		setBrightness(brightness,false);
		// Volume comes from the system stream, not from preferences.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolume(volume,false);

		// Y values are fractions of each bar's own height: the top bar slides from -1 (above) to
		// 0, the bottom bar from 1 (below) to 0.
		topEnterAnimation = createSlideAnimation(1, -1, 0);
		topExitAnimation = createSlideAnimation(2, 0, -1);
		bottomEnterAnimation = createSlideAnimation(3, 1, 0);
		bottomExitAnimation = createSlideAnimation(4, 0, 1);
		
		// autoPlay is inherited; resumePlayback sets the pause icon and schedules the first
		// auto-hide.
		if (autoPlay) {
			resumePlayback();
		}
		
	    // Starts the progress tick after one second; from then on each tick schedules the next
	    // one.
	    hideHandler.sendMessageDelayed(hideHandler.obtainMessage(2), 1000);
	}
	
	@Override
	public void onPlaybackComplete() {
		pausePlayback();
	}

	/**
	 * Message 1 hides the controls; message 2 updates progress and schedules the next update on
	 * the next whole second of playback.
	 */
	class HideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				hideControls(FragmentFullScreenVideoPlayerController.this);
				break;
			case 2:
				int pos = updateProgress(FragmentFullScreenVideoPlayerController.this);
				// For example, position 12,345 ms leaves 345, so the next tick fires 655 ms later
				// at about 13,000; with no loaded video the position is 0 and the wait is 1000 ms.
				int msTillNextSecond = 1000 - pos % 1000;
				hideHandler.sendMessageDelayed(hideHandler.obtainMessage(2), msTillNextSecond);
				break;
			}
		}
	};
	
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment.
	 */
	HideHandler hideHandler = new HideHandler();
	
	private ControlClickListener clickListener = new ControlClickListener();
	private TouchListener touchListener = new TouchListener();
	private GestureHandler gestureListener = new GestureHandler();
	private SeekListener seekBarListener = new SeekListener();
	
	private class ControlClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.play_pause_button:
				// Toggles on autoPlay, the controller's own intent, rather than on whether the
				// player is currently playing.
				if (autoPlay) {
					pausePlayback();
				} else {
					resumePlayback();
				}
				break;
			case R.id.options_text:
				showOptionsPopup(FragmentFullScreenVideoPlayerController.this);
				break;
			case R.id.option_continuous:
				continuousPlayback = !continuousPlayback;
				setContinuousPlayback(continuousPlayback,true);
				break;
			case R.id.back_button:
			// The back and fullscreen buttons both leave full screen through the same toggle.
			case R.id.fullscreen_button:
				if (listener != null) {
					((FragmentVideoPlayer.PlayerControl) listener).toggleFullScreen();
				}
				break;
			}
		}
	}

	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Overlays shown during a swipe are hidden once the finger lifts or the gesture is
			// cancelled.
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				volumeOverlay.setVisibility(View.GONE);
				brightnessOverlay.setVisibility(View.GONE);
			}
			
			// return false so the gesture view still handles the event
			return false;
		}
	}

	private class GestureHandler implements VideoGestureCallback {
		@Override
		public boolean onSingleTap() {
			// Visible bars are hidden only while the player is playing, so a tap while paused
			// leaves them up.
			if (controlsVisible) {
				if (listener != null && ((FragmentVideoPlayer.PlayerControl) listener).isPlaying()) {
					hideControls(FragmentFullScreenVideoPlayerController.this);
				}
			} else {
				showControls();
			}
			
			return true;
		}

		@Override
		public boolean adjustVolume(float distance) {
			volumeOverlay.setVisibility(View.VISIBLE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Example: max 15, swipeDistance 360 and distance 72 give percent 0.2 and offset 3, so
			// volume 5 becomes 8; the result is clamped to 0..max.
			float percent = distance / (float)swipeDistance;
			float offset = percent * maxVolume;
			// A zero offset skips setVolume, so no system call and no bar redraw happen.
			if (offset != 0) {
				float newVolume = volume + offset;
				if (newVolume < 0) {
					newVolume = 0;
				} else if (newVolume > maxVolume) {
					newVolume = maxVolume;
				}
				
				setVolume(newVolume, true);
			}
			
			return true;
		}
		@Override
		public boolean adjustBrightness(float distance) {
			brightnessOverlay.setVisibility(View.VISIBLE);
			int maxBrightness = 100;
			float percent = distance / (float)swipeDistance;
			// Example: distance -180 of 360 gives -50, so brightness 30 becomes -20 and is clamped
			// to 0; an unset -1 is used as the base as it stands.
			float offset = percent * maxBrightness;
			if (offset != 0) {
				float newBrightness = brightness + offset;
				if (newBrightness < 0) {
					newBrightness = 0;
				} else if (newBrightness > maxBrightness) {
					newBrightness = maxBrightness;
				}
				
				setBrightness(newBrightness, true);
			}
			
			return true;
		}
	}

	private class SeekListener implements OnSeekBarChangeListener {
		/**
		 * Cached so the seek happens once on release rather than on every progress change.
		 */
		private int progress;
		private boolean fromUser;
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = progress;
			this.fromUser = fromUser;
		}

		/**
		 * Stops auto-hide and the progress tick, so the tick cannot move the thumb while it is
		 * dragged.
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {
			hideHandler.removeMessages(1);
			hideHandler.removeMessages(2);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getId() == R.id.progress_bar) {
				// Restarts the progress tick immediately after the drag.
				hideHandler.sendMessage(hideHandler.obtainMessage(2));

				if (controlsVisible && !popupShowing) {
					hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1), 5000);
				}
		
				if (listener != null && fromUser) {
					FragmentVideoPlayer.PlayerControl callback = (FragmentVideoPlayer.PlayerControl) listener;
					// Progress is a percentage of the duration; for example, 25 of 200,000 ms
					// seeks to 50,000.
					int newPosition = (int) (((float)progress * 1.0f / 100) * callback.getDuration());
					callback.seekTo(newPosition);
				}
			}
		}
	}

	private class ControllerItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Choosing the current mode only dismisses the popup; a different mode is persisted
			// and the video reloads.
			int lastDisplayMode = displayMode;
			if(position==0&&modeValues[0]!=lastDisplayMode){
				setDisplayMode(modeValues[0],true);
			}else if(position==1&&modeValues[1]!=lastDisplayMode){
				setDisplayMode(modeValues[1],true);
			}
			popupWindow.dismiss();
		}
	}

	private class OptionsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return optionTexts.length;
		}
		
		@Override
		public Object getItem(int pos) {
			return optionTexts[pos];
		}
		
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// Reuses the recycled row view when one is given and inflates one only when it is
			// null.
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.options_item, parent, false);
			}
			
			((TextView)v.findViewById(R.id.text)).setText(optionTexts[pos]);
			
			return v;
		}
	}

	private class AnimationEndListener implements AnimationListener {
		/**
		 * 1 and 3 identify the enter slides and 2 and 4 the exit slides.
		 */
		private int animationId;

		public AnimationEndListener(int id) {
			animationId = id;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A TranslateAnimation does not move the view for good, so the exit slides must hide
			// their bar or it reappears in place.
			switch (animationId) {
			case 2:
				topBar.setVisibility(View.GONE);
				break;
			case 4:
				bottomBar.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Builds a 300 ms vertical slide measured in multiples of the view's own height, with a
	 * listener keyed by id.
	 */
	private Animation createSlideAnimation(int id, int startY, int endY) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, startY, 
				Animation.RELATIVE_TO_SELF, endY);
		animation.setAnimationListener(new AnimationEndListener(id));
		animation.setDuration(300);
		
		return animation;
	}

	/**
	 * Static and handed the controller so the handler and the gesture callback share one path. The
	 * bars are made visible so the exit slide can play, and are then hidden by
	 * AnimationEndListener. It cancels both queued messages, which stops the progress tick, and
	 * dismisses any open popup.
	 */
	static void hideControls(FragmentFullScreenVideoPlayerController controller) {
		controller.controlsVisible = false;
		
		controller.topBar.setVisibility(View.VISIBLE);
		controller.bottomBar.setVisibility(View.VISIBLE);

		controller.topBar.startAnimation(controller.topExitAnimation);
		controller.bottomBar.startAnimation(controller.bottomExitAnimation);
		
		controller.hideHandler.removeMessages(1);
		controller.hideHandler.removeMessages(2);
		if(controller.popupWindow!=null &&controller.popupWindow.isShowing()) {
			controller.popupWindow.dismiss();
		}
	}

	/**
	 * Schedules a hide in 5 seconds and sends an immediate tick, which restarts the progress loop
	 * cancelled by hideControls.
	 */
	private void showControls() {
		controlsVisible = true;
		
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);

		topBar.startAnimation(topEnterAnimation);
		bottomBar.startAnimation(bottomEnterAnimation);
		
		hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1), 5000);
		hideHandler.sendMessage(hideHandler.obtainMessage(2));
	}

	/**
	 * Returns the playback position in ms, or 0 when there is no listener or the video is neither
	 * prepared nor awaiting a seek.
	 */
	static int updateProgress(FragmentFullScreenVideoPlayerController controller) {
		int position = 0;
		
		if (controller.listener != null) {
			FragmentVideoPlayer.PlayerControl callback = (FragmentVideoPlayer.PlayerControl) controller.listener;
			if (!(callback.prepared || callback.pendingSeek)) {
				// video hasn't loaded yet: blank progress
				controller.progressBar.setMax(100);
				controller.progressBar.setProgress(0);
				controller.progressBar.setSecondaryProgress(0);
				controller.timeText.setText("--:--/--:--");
			} else {
				position = callback.getPosition();
				int duration = callback.getDuration();
				int bufferPercent = callback.bufferedPercent;
		
				controller.progressBar.setMax(100);
		
				// While a seek is pending the bar is drawn full.
				if (callback.pendingSeek) {
					controller.progressBar.setProgress(100);
				} else {
					// Example: 30,000 of 120,000 ms gives 25.
					controller.progressBar.setProgress((int)(((float)position * 1.0f / duration) * 100));
				}
		
				// bufferedPercent is already a percentage, so 40 stays 40.
				controller.progressBar.setSecondaryProgress((int)(((float)bufferPercent * 1.0f / 100) * 100));
				String elapsedTimeString = controller.formatTime(position);
				String totalTimeString = controller.formatTime(duration);
		
				controller.timeText.setText(elapsedTimeString + "/" + totalTimeString);
			}
		}
		
		return position;
	}
	
	/**
	 * Negative times give an empty string; 3,725,000 ms gives "1:02:05" and 65,000 ms gives
	 * "01:05".
	 */
	private String formatTime(int timeMs) {
		if (timeMs < 0) {
			return "";
		}
		
		int timeS = timeMs / 1000;

		int seconds = timeS % 60;
		int minutes = (timeS % 3600) / 60;
		int hours = timeS / 3600;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
	
	private void resumePlayback() {
		playPauseButton.setImageResource(R.drawable.ic_pause);
		autoPlay = true;

		// showPlaybackOptions is called only when the player reports it is not playing.
		if (listener != null && !((FragmentVideoPlayer.PlayerControl) listener).isPlaying()) {
			((FragmentVideoPlayer.PlayerControl) listener).showPlaybackOptions();
		}
		
		hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1), 5000);
	}

	private void pausePlayback() {
		playPauseButton.setImageResource(R.drawable.ic_play_arrow);
		autoPlay = false;
		if (listener != null && ((FragmentVideoPlayer.PlayerControl) listener).isPlaying()) {
			((FragmentVideoPlayer.PlayerControl) listener).pause();
		}
		
		// Keeps the bars up while paused; the hide that showControls schedules is removed just
		// below.
		if (!controlsVisible) {
			showControls();
		}

		// Also cancels the hide just scheduled by showControls, so paused controls stay visible.
		hideHandler.removeMessages(1);
	}

	private void setContinuousPlayback(boolean enabled, boolean persist) {
		// Fills the resource's placeholder with on or off; Html.fromHtml renders any markup it
		// holds.
		String text = getString(R.string.option_continuous, enabled ? getString(R.string.on) : getString(R.string.off));
		continuousText.setText(Html.fromHtml(text));
		
		if (listener != null && persist) {
			// commit writes the preference synchronously.
			PreferenceManager.getDefaultSharedPreferences(((FragmentVideoPlayer.PlayerControl) listener).player.getActivity().getApplicationContext()).edit().putBoolean("continuousPlayback", enabled).commit();
		}
	}

	final void setDisplayMode(int displayMode, boolean persist) {
		this.displayMode = displayMode;
		String text = getString(R.string.option_quality, (displayMode == 0) ? getString(R.string.quality_low) : getString(R.string.quality_high));
		optionsText.setText(Html.fromHtml(text));
		
		if (listener != null && persist) {
			FragmentVideoPlayer.PlayerControl callback = (FragmentVideoPlayer.PlayerControl) listener;
			AppPrefs.getInstance().setDefaultQuality(callback.player.getActivity(), displayMode);
			
			// Reads the playing state before pausing so the reload passes it on as the third
			// argument.
			boolean playing = callback.player.videoView.isPlaying();
			callback.pause();
			callback.player.loadVideo(1, callback.player.videoId, playing);
		}
	}

	private void setBrightness(float brightness, boolean persist) {
		this.brightness = brightness;
		brightnessBar.setMax(100);
		brightnessBar.setProgress((int)brightness);
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		// Window brightness runs from 0 to 1 and is left as it is while no value is saved. 0 is raised
		// to 1 before dividing, giving 0.01 instead of turning the screen off. For example, 50 gives 0.5.
		if (brightness >= 0) layoutParams.screenBrightness = (brightness == 0 ? 1 : brightness) / 100;
		// Added on every call, including when the brightness is unset.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivity().getWindow().setAttributes(layoutParams);

		if (listener != null && persist) {
			PreferenceManager.getDefaultSharedPreferences(((FragmentVideoPlayer.PlayerControl) listener).player.getActivity()).edit().putInt("video_brightness", (int)brightness).commit();
		}
	}

	/**
	 * The bar shows a percentage of the stream maximum while the system receives the truncated
	 * int; for example, 7.6 of 15 shows 50 and sets 7.
	 */
	private void setVolume(float volume, boolean persist) {
		this.volume = volume;
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(100);
		volumeBar.setProgress((int)((volume / (float)maxVolume) * 100));

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);

		if (listener != null && persist) {
		}
	}

	/**
	 * Builds a new modal popup on every call, anchored to the options text, as wide as it and 5 dp
	 * below it, and cancels the auto-hide while it is open.
	 */
	static void showOptionsPopup(final FragmentFullScreenVideoPlayerController controller) {
		controller.popupShowing = true;
		controller.hideHandler.removeMessages(1);
		controller.popupWindow = new ListPopupWindow(controller.getActivity());
		controller.popupWindow.setAnchorView(controller.optionsText);

		// setDropDownGravity exists only from API 19 (KitKat).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			controller.popupWindow.setDropDownGravity(Gravity.END);
		}
		controller.popupWindow.setWidth(controller.optionsText.getWidth());
		controller.popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		controller.popupWindow.setModal(true);
		controller.popupWindow.setVerticalOffset(ScreenUtil.dpToPx(5.0F, controller.getActivity()));
		controller.popupWindow.setBackgroundDrawable(controller.getResources().getDrawable(R.drawable.playdialogbackjor));

		controller.popupWindow.setAdapter(controller.optionsAdapter);

		// Item clicks go to ControllerItemClickListener, which always dismisses the popup.
		controller.popupWindow.setOnItemClickListener(controller.new ControllerItemClickListener());
		controller.popupWindow.show();
	}
}
