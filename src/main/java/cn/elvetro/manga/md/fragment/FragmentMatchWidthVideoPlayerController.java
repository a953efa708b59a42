/*
 * Drives the overlay of an inline video player: a toolbar, a bottom bar with play button, time
 * labels and seek bar, plus a cover image and a loading spinner. User actions go to the inherited
 * listener, cast to FragmentVideoPlayer.PlayerControl. A private Handler carries two messages:
 * PROGRESS refreshes the bar and reschedules itself, and HIDE_CONTROL slides the bars away four
 * seconds after play or show. The slide animations are built in onCreate, before onViewCreated can
 * wire up taps that start them. autoPlay is set true by play() and false by pause(), so it also
 * serves as the current play state.
 */
package cn.elvetro.manga.md.fragment;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.support2.ScreenUtil;

import butterknife.R;

public class FragmentMatchWidthVideoPlayerController extends FragmentVideoPlayerController {
    private ImageView coverImage;
    private Toolbar toolbar;
    private ImageView playButton;
    private LinearLayout bottomBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ProgressBar loadingBar;

    private int toolbarHeight;

    /**
     * Decides whether a root tap shows or hides the bars, and whether updateProgress may make the
     * play button visible.
     */
    private boolean controlsShown = true;

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the fragment; its messages change views, which must happen on the main thread.
     */
    private ControlHandler handler = new ControlHandler();
    private ControlClickListener clickListener = new ControlClickListener();
    private SeekBarListener seekListener = new SeekBarListener();

    private Animation toolbarShowAnim;
    private Animation toolbarHideAnim;
    private Animation bottomShowAnim;
    private Animation bottomHideAnim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493053, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverImage = (ImageView)view.findViewById(R.id.fmvp_image);
        // The cover is shown only when playback will not start by itself; play() hides it.
        coverImage.setVisibility(autoPlay ? View.GONE : View.VISIBLE);

        toolbar = (Toolbar)view.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow reaches the host through the control's player and does nothing
                // when either the listener or the host is null.
                if (listener != null) {
                    FragmentVideoPlayer.PlayerControl control = (FragmentVideoPlayer.PlayerControl)listener;
                    if (control.player.host != null) {
                        control.player.host.onPlayerDismissed();
                    }
                }
            }
        });

        TextView titleText = (TextView) view.findViewById(R.id.title);

        bottomBar = view.findViewById(R.id.bottom_bar);
        playButton = (ImageView)view.findViewById(R.id.play);

        playButton.setOnClickListener(clickListener);
        currentTimeText = (TextView)view.findViewById(R.id.current_time);
        totalTimeText = (TextView)view.findViewById(R.id.total_time);
        seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        loadingBar = (ProgressBar)view.findViewById(R.id.loading);

        view.findViewById(R.id.fullscreen_button).setOnClickListener(clickListener);

        view.findViewById(R.id.root).setOnClickListener(clickListener);

        titleText.setText(title);
        if (!TextUtils.isEmpty(placeHolderUrl)) {
            coverImage.setImageURI(Uri.parse(placeHolderUrl));
        }

        // From API 19 on, the toolbar is padded down by the system status bar height and grown by
        // the same amount so its content sits below the status bar; e.g. a 72px status bar and a
        // 144px toolbarHeight give a 216px toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //add padding for status bar
            Resources system = Resources.getSystem();
            int resourceId = system.getIdentifier("status_bar_height","dimen","android");
            int statusBarHeight = system.getDimensionPixelSize(resourceId);

            toolbar.setPadding(0, statusBarHeight, 0, 0);

            //toolbar height += statusBarHeight
            toolbar.getLayoutParams().height = toolbarHeight + statusBarHeight;
            toolbar.requestLayout();
        }

        if (autoPlay) {
            play();
        }

        // Starts the progress loop; each PROGRESS message queues the next, so the loop runs until
        // hideControls, a seek drag or onDestroy removes it.
        Message msg = handler.obtainMessage(HandlerMessage.PROGRESS);
        msg.sendToTarget();
    }

    /**
     * Marks the state as playing and swaps the button icon; when the control is not already
     * playing it is asked to showPlaybackOptions instead of being started here. Any pending hide
     * is removed first, so only one HIDE_CONTROL is queued, firing 4 s later.
     */
    private void play(){
        autoPlay = true;
        playButton.setImageResource(2131231327);

        if (listener != null && !((FragmentVideoPlayer.PlayerControl)listener).isPlaying()) {
            ((FragmentVideoPlayer.PlayerControl)listener).showPlaybackOptions();
        }
        coverImage.setVisibility(View.GONE);

        handler.removeMessages(HandlerMessage.HIDE_CONTROL);
        Message msg = handler.obtainMessage(HandlerMessage.HIDE_CONTROL);
        handler.sendMessageDelayed(msg, 4000);
    }

    /**
     * Stops the player only if it is playing, forces the bars back on screen, and cancels the
     * auto-hide so the controls stay up while paused.
     */
    private void pause() {
        autoPlay = false;
        playButton.setImageResource(2131231334);
        if (listener != null && ((FragmentVideoPlayer.PlayerControl)listener).isPlaying()) {
            ((FragmentVideoPlayer.PlayerControl)listener).pause();
        }

        if (!controlsShown) {
            showControls();
        }

        handler.removeMessages(HandlerMessage.HIDE_CONTROL);
    }

    /**
     * Restarts both timers: a hide 4 s out and an immediate PROGRESS, since hideControls stopped
     * the progress loop and the labels need to refresh at once.
     */
    private void showControls() {
        controlsShown = true;

        Message msg = handler.obtainMessage(HandlerMessage.HIDE_CONTROL);
        handler.sendMessageDelayed(msg, 4000);

        msg = handler.obtainMessage(HandlerMessage.PROGRESS);
        handler.sendMessage(msg);

        playButton.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.startAnimation(toolbarShowAnim);

        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(bottomShowAnim);
    }

    /**
     * Static and takes the fragment explicitly, and is called from both the handler and the click
     * listener. It removes both message kinds, so no progress updates run while the bars are
     * hidden.
     */
    static void hideControls(FragmentMatchWidthVideoPlayerController self) {
        self.controlsShown = false;

        self.handler.removeMessages(HandlerMessage.HIDE_CONTROL);
        self.handler.removeMessages(HandlerMessage.PROGRESS);

        self.playButton.setVisibility(View.GONE);
        // The bars stay VISIBLE so the slide-out can be seen; AnimationEndListener sets them GONE
        // when it finishes.
        self.toolbar.setVisibility(View.VISIBLE);

        self.toolbar.startAnimation(self.toolbarHideAnim);

        self.bottomBar.setVisibility(View.VISIBLE);
        self.bottomBar.startAnimation(self.bottomHideAnim);
    }

    /**
     * With RELATIVE_TO_SELF, the Y values are multiples of the view's own height: -1 to 0 slides
     * the toolbar down from one full height above, and 1 to 0 lifts the bottom bar from one height
     * below, each over 300 ms.
     */
    private Animation createSlideAnimation(int id, int fromYValue, int toYValue) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationEndListener(id));
        return anim;
    }

    /**
     * Returns an empty string for negative input. Otherwise, e.g. 3725000 ms gives 3725 s, hour 1,
     * minute 125/60 = 2, second 5, and the result "1:02:05"; 65000 ms gives "01:05", because the
     * hour is dropped when it is zero.
     */
    private String formatTime(int milliseconds) {
        if (milliseconds < 0) {
            return "";
        }

        int seconds = milliseconds / 1000;
        int hour    =   seconds / 3600;
        int minute  =  (seconds % 3600)/60;
        seconds     = seconds % 60;

        if (hour > 0)
            return String.format("%d:%02d:%02d", hour, minute, seconds);
        else
            return String.format("%02d:%02d", minute, seconds);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animations and toolbarHeight are set here because onCreate runs before
        // onViewCreated, which needs toolbarHeight for the status-bar adjustment.
        toolbarShowAnim = createSlideAnimation(AnimationId.TOOLBAR_SLIDE_IN, -1, 0);
        toolbarHideAnim = createSlideAnimation(AnimationId.TOOLBAR_SLIDE_OUT, 0, -1);
        bottomShowAnim = createSlideAnimation(AnimationId.BOTTOM_SLIDE_IN, 1, 0);
        bottomHideAnim = createSlideAnimation(AnimationId.BOTTOM_SLIDE_OUT, 0, 1);
        toolbarHeight = ScreenUtil.dpToPx(48.0f, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so the handler does not touch the views of a destroyed fragment.
        handler.removeMessages(HandlerMessage.HIDE_CONTROL);
        handler.removeMessages(HandlerMessage.PROGRESS);
    }

    @Override
    public void onPlaybackComplete() {
        // On completion, pause() resets the icon to play and brings the controls back.
        pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /**
     * The values only need to be distinct; the end listener acts on the two slide-out ids alone.
     */
    private static class AnimationId {
        //open animation
        public static final int TOOLBAR_SLIDE_IN = 1;
        public static final int BOTTOM_SLIDE_IN = 3;
        //hide animation
        public static final int TOOLBAR_SLIDE_OUT = 2;
        public static final int BOTTOM_SLIDE_OUT = 4;
    }

    private static class HandlerMessage {
        public static final int HIDE_CONTROL = 2;
        public static final int PROGRESS = 1;
    }

    private class AnimationEndListener implements Animation.AnimationListener {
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
            // The slide-in ends need no action, because showControls already set the bars VISIBLE.
            if (animationId == AnimationId.BOTTOM_SLIDE_OUT) {
                bottomBar.setVisibility(View.GONE);
            } else if (animationId == AnimationId.TOOLBAR_SLIDE_OUT) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 操作按钮
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root:
                   // A tap anywhere on the root toggles the bars.
                   if (!controlsShown) {
                       showControls();
                   } else {
                       if (autoPlay) //非自动播放时，点播放后就不隐藏控制
                           hideControls(FragmentMatchWidthVideoPlayerController.this);
                   }
                    break;
                case R.id.play:
                    // autoPlay holds the play state here, so the same button starts or pauses
                    // playback.
                    if (autoPlay) {
                        pause();
                    } else {
                        play();
                    }
                    break;
                case R.id.fullscreen_button:
                    if (listener!=null) {
                        ((FragmentVideoPlayer.PlayerControl)listener).toggleFullScreen();
                    }
                    break;
            }
        }
    }

    /**
     * Returns the playback position in ms for the handler's scheduling, or 0 when there is no
     * listener or the control is still loading. While it is not prepared and no seek is pending,
     * the spinner replaces the play button and the bar and labels are blanked. The bar runs 0 to
     * 100: the secondary progress works out to bufferedPercent, and the progress is
     * position/duration*100, e.g. 30000 of 120000 ms gives 25. A pending seek pins it at 100.
     */
    int updateProgress() {
        int position = 0;
        if (listener != null) {
            //loading时
            if (!((FragmentVideoPlayer.PlayerControl)listener).prepared && !((FragmentVideoPlayer.PlayerControl)listener).pendingSeek) {
                playButton.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                seekBar.setMax(100);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                currentTimeText.setText("--:--");
                totalTimeText.setText("--:--");
            } else {
                playButton.setVisibility(controlsShown ? View.VISIBLE : View.GONE);
                loadingBar.setVisibility(View.GONE);

                position = ((FragmentVideoPlayer.PlayerControl) listener).getPosition();
                int bufferedPercent = ((FragmentVideoPlayer.PlayerControl) listener).bufferedPercent;
                int duration = ((FragmentVideoPlayer.PlayerControl) listener).getDuration();

                seekBar.setMax(100);
                seekBar.setSecondaryProgress(
                        (int) (bufferedPercent * 1.0f/ 100.0f * 100));

                if (((FragmentVideoPlayer.PlayerControl) listener).pendingSeek) {
                    seekBar.setProgress(100);
                } else {
                    seekBar.setProgress((int) (position * 1.0f / duration * 100));
                }

                currentTimeText.setText(formatTime(position));
                totalTimeText.setText(formatTime(duration));
            }
        }
        return position;
    }

    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerMessage.PROGRESS: {
                    int position = updateProgress();
                    // schedule the next update at the next whole second of playback
                    msg = handler.obtainMessage(HandlerMessage.PROGRESS);
                    // E.g. position 12345 ms gives a delay of 1000 - 345 = 655 ms, so the next
                    // tick lands at 13000; position 0 waits a full 1000 ms.
                    long delayTime = 1000 - position % 1000;
                    handler.sendMessageDelayed(msg, delayTime);
                } break;

                case HandlerMessage.HIDE_CONTROL: {
                    hideControls(FragmentMatchWidthVideoPlayerController.this);
                } break;
            }
        }
    }

    /**
     * Keeps the last progress and whether it came from the user, so a drag is turned into a seek
     * only when the touch ends.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        private int progress;
        private boolean tracking;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
            tracking = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // keep the controls shown and stop progress updates while dragging
            if (controlsShown) {
                handler.removeMessages(HandlerMessage.HIDE_CONTROL);
            }
            handler.removeMessages(HandlerMessage.PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The 0 to 100 progress is scaled to the duration, e.g. progress 40 of a 150000 ms
            // video seeks to 60000 ms; a release that moved nothing by the user seeks nothing.
            if (listener != null && tracking) {
                int position = (int)(progress * 1.0f / 100 * ((FragmentVideoPlayer.PlayerControl)listener).getDuration());
                ((FragmentVideoPlayer.PlayerControl)listener).seekTo(position);
            }

            // The progress loop restarts at once. The auto-hide is re-armed only when the bars are
            // shown and the control is playing, so a paused player keeps its controls.
            Message msg = handler.obtainMessage(HandlerMessage.PROGRESS);
            msg.sendToTarget();
            if (controlsShown) {
                if (listener != null) {
                    if (((FragmentVideoPlayer.PlayerControl)listener).isPlaying()) {
                        msg = handler.obtainMessage(HandlerMessage.HIDE_CONTROL);
                        handler.sendMessageDelayed(msg, 4000);
                    }
                }
            }
        }
    }
}
