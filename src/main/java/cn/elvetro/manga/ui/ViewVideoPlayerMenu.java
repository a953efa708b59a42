/*
 * Adapts the reader menu to video playback. It adds quality and play controls, shows progress as
 * elapsed and total time, and hides itself after a delay. hideDelay remembers the last positive
 * delay given to scheduleHide, so onShow and control clicks can restart the same timer. reset and
 * onPause cancel any pending hide.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elvetro.manga.R;

public class ViewVideoPlayerMenu extends ViewReaderMenu {
	TextView qualityView, timeView;
	ImageButton playButton;
	
	private int hideDelay = 0;

	private final Runnable hideRunnable = new HideMenuTask(this);
	
	public ViewVideoPlayerMenu(Context context) {
		super(context);
	}

	public ViewVideoPlayerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewVideoPlayerMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected CharSequence formatProgress(int progress,int max){
		// With progress 60000 and max 125000 this gives "01:00 / 02:05".
		return String.format("%s / %s",formatTime(progress),formatTime(max));
	}
	
	@Override
	protected void setupViews(){
		super.setupViews();

   		qualityView.setTag(500);
   		qualityView.setOnClickListener(menuClickListener);
   		
   		playButton.setTag(601);
   		playButton.setOnClickListener(menuClickListener);
   		
   		addMenuButton(202, R.string.reader_menutitle_goreplay, R.drawable.replaybtn);
	}

	/**
	 * A zero or negative delay posts nothing and keeps the previous hideDelay. When the view is
	 * not attached getHandler returns null, and the delay is only stored.
	 */
	public void scheduleHide(int millis) {
		if (millis > 0) {
			hideDelay = millis;
			Handler handler = getHandler();
			if (handler != null) {
				handler.postDelayed(hideRunnable, millis);
			}
		}
	}

	@Override
	protected void handleClick(View v) {
		if (v == playButton || v == playPauseButton) {
			onControlClick(v);
			// restart the auto-hide timer after a control was used
			Handler handler = getHandler();
			if(handler!=null){
				// Removing the pending hide first leaves only one hide queued, so the menu stays
				// open for the full delay counted from this click.
				handler.removeCallbacks(hideRunnable);
			}
			scheduleHide(hideDelay);
		} else {
			super.handleClick(v);
		}
	}


	public String formatTime(int time){
		// Time is in milliseconds and is never carried into hours: 3725000 is 3725 seconds, 62
		// minutes and 5 seconds, shown as "62:05".
		int seconds=time/1000;
		int m=seconds/60;		
		int s=seconds%60;
		return String.format("%02d:%02d", m,s);
	}

	@Override
	public void reset() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
		}
		// With the delay cleared, onShow schedules nothing until scheduleHide gets a positive
		// value again.
		hideDelay = 0;
		super.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
		}
	}

	@Override
	protected void onShow(){
		super.onShow();
		scheduleHide(hideDelay);
	}

	public void setContinuousPlayback(boolean on) {
		setRegionBtn(on ? R.string.menu_region_autoplay_on : R.string.menu_region_autoplay_off);
	}

	public void setDuration(int duration) {
		if (seekBar != null) {
			seekBar.setMax(duration);
		}
	}

	public void setPlaybackState(boolean on) {
		if(on){
			playButton.setImageResource(R.drawable.pausebtn);
		}else{
			playButton.setImageResource(R.drawable.playbtn);
		}
	}

	public void setProgress(int progress) {
		if (seekBar != null && timeView != null) {
			// While the user holds the seek bar its thumb is left alone, but the time text still
			// follows the playback position.
			if (!seekBar.isPressed()) {
				seekBar.setProgress(progress);
			}
			timeView.setText(formatProgress(progress,seekBar.getMax()));
		}
	}
	
	public void setQualityPriority(int qualityPriority) {
		// Priority 0 selects the high-quality label; any other value selects the standard one.
		int tipId = qualityPriority == 0 ? R.string.menu_video_seek_hq : R.string.menu_video_seek_sq;
		if (qualityView != null) {
			qualityView.setText(Html.fromHtml(getContext().getResources().getString(tipId)));
		}
	}

	public void setSecondaryProgress(int secondaryProgress) {
		if (seekBar != null) {
			seekBar.setSecondaryProgress(secondaryProgress);
		}
	}

}
