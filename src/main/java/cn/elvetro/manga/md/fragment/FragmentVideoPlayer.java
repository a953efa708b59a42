/*
 * Fragment that plays one video at a time in a VideoView, streaming through an
 * HttpProxyCacheServer and swapping in a windowed or full-screen controller child fragment.
 * onViewCreated wires the player listeners and starts a LoadVideoTask, which asks the attached
 * PlayerHost for the video's TaskInfo on a pool thread. Back on the main thread, applyVideoInfo
 * copies the fields and, when taskId is 0, resetController and startPlayback set up the controller
 * and the proxied path. videoView.start is called only from ControllerCallback.onSufficient with
 * requestState 1. The controller drives playback through PlayerControl; on completion the player
 * either loads the next video or marks a pending rewind, and progress goes to the host on pause
 * and on completion.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ImageCacheHolder;
import cn.elvetro.manga.logic.TaskInfo;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.DownloadQualityDialog;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class FragmentVideoPlayer extends BukaBaseSupportFragment {

    public interface PlayerHost {
        public void saveWatchProgress(int videoId, int progress);

        public TaskInfo getVideoInfo(int videoId);

        public TaskInfo getNextVideoInfo(int currentVideoId);

        public void onVideoStarted(int videoId);

        public void onFullScreenChanged(boolean fullScreen);

        public void onPlayerDismissed();
    }
    public static final int DEFAULT_FLAG = 0;
    private View coverView;
    VideoView videoView;
    /**
     * Set only when the attached activity implements PlayerHost; every host call is null-checked
     * because it may stay null.
     */
    PlayerHost host;
    int videoId;
    private String videoName;
    private String videoUrl;
    /**
     * Resume point in milliseconds: filled from TaskInfo.taskState and by pause, and applied in
     * onPrepared when non-zero.
     */
    private int seekPosition;
    private String placeHolderUrl;
    private boolean autoPlay = false;
    private FragmentVideoPlayerController controller;
    /**
     * Counts successful starts so that the account-state toast in onSufficient shows only on the
     * first.
     */
    private int playCount = 0;
    boolean fullScreen = false;
    /**
     * Set in onDestroy so that a LoadVideoTask finishing late leaves the player alone.
     */
    private boolean destroyed = false;
    private LoadVideoTask loadTask;
    private DownloadProgressListener downloadListener = new DownloadProgressListener();
    private PlayerControl playerControl = new PlayerControl();
    private PlayerListener playerListener = new PlayerListener();
    private ControllerCallback callback = new ControllerCallback();

    /**
     * Player operations handed to the current controller as its listener; prepared records whether
     * the MediaPlayer has reached onPrepared, and seeks are ignored until it has.
     */
    class PlayerControl implements FragmentVideoPlayerController.ControllerListener {
        final FragmentVideoPlayer player = FragmentVideoPlayer.this;
        public boolean prepared = false;
        /**
         * Set on completion when continuous playback is off, so the next start rewinds to zero.
         */
        public boolean pendingSeek = false;
        private int lastPosition;

        /**
         * Rebuilds the controller for the new mode and passes the current playing state as
         * autoPlay, so a video that is playing stays marked as playing.
         */
        public void toggleFullScreen() {
            fullScreen = !fullScreen;
            resetController(FragmentVideoPlayer.this, videoView.isPlaying());
            if (host != null)
                host.onFullScreenChanged(fullScreen);
        }

        public int getDuration() {
            return FragmentVideoPlayer.this.videoView.getDuration();
        }

        public int getPosition() {
            int currentPosition = FragmentVideoPlayer.this.videoView.getCurrentPosition();
            // hide the cover once playback has actually advanced
            if (currentPosition > 0
                    && currentPosition != lastPosition
                    && FragmentVideoPlayer.this.videoView.isPlaying()
                    && coverView.getVisibility() == View.VISIBLE)
                coverView.setVisibility(View.GONE);

            // The cover is hidden only when the position has moved since the previous read, e.g.
            // 1200 after 1160 while playing; a position that keeps repeating leaves it shown.
            lastPosition = currentPosition;
            return currentPosition;
        }

        public boolean isPlaying() {
            return FragmentVideoPlayer.this.videoView.isPlaying();
        }

        /**
         * Written by DownloadProgressListener from cache progress for the current URL, and reset
         * to 0 by stop.
         */
        public int bufferedPercent;

        public void seekTo(int msec) {
            if (prepared)
                FragmentVideoPlayer.this.videoView.seekTo(msec);
        }

        public void pause() {
            // Before preparation the current position is not read, so the last known seekPosition
            // is what gets saved.
            if (prepared)
                seekPosition = videoView.getCurrentPosition();
            saveProgress(FragmentVideoPlayer.this, seekPosition);

            // Clearing keep-screen-on lets the display sleep while paused; onSufficient adds the
            // flag back on start.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            videoView.pause();
        }

        /**
         * Returns the player to the unprepared state and shows the cover again; startPlayback
         * calls this before setting a new path, and onError calls it on failure.
         */
        public void stop() {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            prepared = false;
            bufferedPercent = 0;
            videoView.stopPlayback();
            coverView.setVisibility(View.VISIBLE);
        }

        /**
         * Opens the quality dialog for this video; its answer arrives in ControllerCallback.
         */
        public void showPlaybackOptions() {
            DownloadQualityDialog.showQualityDialog(getActivity(),
                    1,
                    videoId, true, callback);
        }
    }

    private class ControllerCallback implements DownloadQualityDialog.QualityCallback {

        @Override
        public void onInsufficient(int requestState, int tipId) {

        }

        @Override
        public void onSufficient(int requestState, int vipState, int movie) {
            // Only requestState 1 starts playback; every other state does nothing here.
            if (requestState == 1) {
                playCount++;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                videoView.start();
                // The toast shows only on the first start in this fragment's life, and only for
                // account states 2 to 4.
                if (playCount == 1) {
                    int state = AccountManager2.getInstance().getState();
                    if (state >= 2 && state <= 4) {
                        Toast.makeText(getActivity(), 2131691198, Toast.LENGTH_LONG).show();
                    }
                }

                if (host != null) {
                    host.onVideoStarted(videoId);
                }

                // After a completion with continuous playback off, this restart rewinds to the
                // beginning; seekTo still does nothing unless the player is prepared.
                if (playerControl.pendingSeek) {
                    playerControl.pendingSeek = false;
                    playerControl.seekTo(0);
                }
            }
        }

        @Override
        public void onConfirm() {
            BukaUtils.openWirelessSettings(getActivity());
        }
    }

    /**
     * Fetches TaskInfo off the main thread: mode 1 asks for videoId itself and mode 2 for the
     * video after it, while any other mode or a missing host yields null.
     */
    private class LoadVideoTask extends ThreadPoolTask<Void, Void, Object> {

        private int mode;
        private int videoId;
        private boolean autoPlay;

        public LoadVideoTask(int mode, int videoId, boolean autoPlay) {
            this.mode = mode;
            this.videoId = videoId;
            this.autoPlay = autoPlay;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            TaskInfo info = null;
            if (mode == 1 && host != null)
                info = host.getVideoInfo(videoId);
            else if (mode == 2 && host != null)
                info = host.getNextVideoInfo(videoId);
            return info;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            TaskInfo info = (TaskInfo) o;
            // Drops the result when nothing came back or the fragment is detached or destroyed,
            // because resetController would then commit transactions on a dead child manager.
            if (info == null
                    || isDetached()
                    || getChildFragmentManager().isDestroyed()
                    || destroyed) {
                return;
            }

            applyVideoInfo(FragmentVideoPlayer.this, info);
            // A non-zero taskId only produces a toast in applyVideoInfo, leaving the current video
            // and controller untouched.
            if (info.taskId == 0) {
                resetController(FragmentVideoPlayer.this, autoPlay);
                startPlayback(FragmentVideoPlayer.this);
            }
        }
    }

    private class DownloadProgressListener implements CacheListener {

        @Override
        public void onCacheAvailable(File file, String url, int percent) {
            // Only progress for the current videoUrl updates bufferedPercent.
            if (url.equals(videoUrl))
                playerControl.bufferedPercent = percent;
        }
    }

    private class PlayerListener implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            playerControl.prepared = true;

            // Applies the stored resume point once the media is ready; a position of 0 means start
            // from the beginning and needs no seek.
            if (seekPosition != 0)
                videoView.seekTo(seekPosition);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            controller.onPlaybackComplete();
            saveProgress(FragmentVideoPlayer.this, videoView.getCurrentPosition());

            SharedPreferences preferences
                    = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext());
            // Continuous playback counts as on when the preference was never set.
            boolean autoNext = preferences.getBoolean("continuousPlayback", true);
            if (autoNext) {
                // Mode 2 loads the video after the current videoId with autoPlay true.
                loadVideo(2, videoId, true);
                showToast(FragmentVideoPlayer.this, 2131691205);
            } else {
                playerControl.pendingSeek = true;
                showToast(FragmentVideoPlayer.this, 2131691206);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            showToast(FragmentVideoPlayer.this, 2131691204);
            playerControl.stop();
            return true;
        }
    }

    /**
     * Cancels any earlier load before starting a new one, so at most one task is tracked at a
     * time.
     */
    final void loadVideo(int mode, int videoId, boolean autoPlay) {
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new LoadVideoTask(mode, videoId, autoPlay);
        loadTask.executeOnThreadPool(new Void[0]);
    }

    static void saveProgress(FragmentVideoPlayer fragment, int position) {
        if (fragment.host != null)
            fragment.host.saveWatchProgress(fragment.videoId, position);
    }

    /**
     * Replaces the controller child fragment: the old one is removed, and the new one is wired to
     * playerControl and added under the class-name tag. autoPlay becomes true whenever the view is
     * already playing, e.g. passing false mid-playback still yields true.
     */
    static void resetController(FragmentVideoPlayer fragment, boolean autoPlay) {
        autoPlay = fragment.videoView.isPlaying() || autoPlay;
        if (fragment.controller != null)
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment.controller)
                    .commitAllowingStateLoss();

        // type is always 1 or 2 here, so controller is never null below.
        int type = 0;
        if (!fragment.fullScreen)
            type = 1;
        else
            type = 2;

        String name = fragment.videoName;
        String url = fragment.placeHolderUrl;
        FragmentVideoPlayerController controller = null;
        if (type == 1)
            controller = new FragmentMatchWidthVideoPlayerController();
        else if (type == 2)
            controller = new FragmentFullScreenVideoPlayerController();

        // These keys match the ones FragmentVideoPlayerController reads in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("place_holder_image_url", url);
        bundle.putBoolean("show_controller", true);
        bundle.putBoolean("auto_play", autoPlay);
        if (controller != null)
            controller.setArguments(bundle);
        fragment.controller = controller;

        controller.listener = fragment.playerControl;

        FragmentManager manager = fragment.getChildFragmentManager();
        // commitAllowingStateLoss lets the swap run even after instance state has been saved, at
        // the cost of the change not being kept in that saved state.
        manager.beginTransaction()
                .add(2131298139,
                        fragment.controller,
                        FragmentVideoPlayerController.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    static void showToast(FragmentVideoPlayer fragment, int resId) {
        Toast.makeText(fragment.getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * TaskInfo fields are reused: on taskId 0, taskType carries the video id, taskName the URL,
     * taskPath the title, taskState the resume position and taskMessage the placeholder image URL;
     * taskId 2 and any other non-zero value pick different short toasts.
     */
    static void applyVideoInfo(FragmentVideoPlayer fragment, TaskInfo info) {
        if (info.taskId == 0) {
            fragment.videoId = info.taskType;
            fragment.videoUrl = info.taskName;
            fragment.videoName = info.taskPath;
            fragment.seekPosition = info.taskState;
            fragment.placeHolderUrl = info.taskMessage;
        } else {
            Toast.makeText(
                    fragment.getActivity(),
                    info.taskId == 2 ? 2131691203
                            : 2131691204,
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Points the VideoView at the proxy URL for the current video and does nothing without a view
     * or a URL. The listener is unregistered before it is registered, so it is never held twice;
     * setting the path starts preparation, which ends in onPrepared.
     */
    static void startPlayback(FragmentVideoPlayer fragment) {
        if (fragment.videoView == null || TextUtils.isEmpty(fragment.videoUrl))
            return;

        fragment.playerControl.stop();

        HttpProxyCacheServer videoCache = ImageCacheHolder.getCache();
        videoCache.unregisterCacheListener(fragment.downloadListener);
        videoCache.registerCacheListener(fragment.downloadListener, fragment.videoUrl);
        fragment.videoView.setVideoPath(videoCache.getProxyUrl(fragment.videoUrl));
    }

    /**
     * Each of these two methods toggles only from the matching mode, so repeated calls leave the
     * mode unchanged.
     */
    public void toggleFullScreenIfWindowed() {
        if (!fullScreen)
            playerControl.toggleFullScreen();
    }

    public void toggleWindowedIfFullScreen() {
        if (fullScreen)
            playerControl.toggleFullScreen();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentManager manager = getChildFragmentManager();
            // After recreation the child manager restores the controller itself, so it is looked
            // up by the same tag resetController adds it under.
            controller = (FragmentVideoPlayerController) manager.findFragmentByTag(FragmentVideoPlayerController.class.getSimpleName());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayerHost)
            host = (PlayerHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments videoId stays 0 and autoPlay stays false.
        if (bundle != null) {
            videoId = bundle.getInt("video_id");
            videoName = bundle.getString("video_name");
            placeHolderUrl = bundle.getString("place_holder_image_url");
            autoPlay = bundle.getBoolean("auto_play");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493070, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cache listener and shuts the proxy down; destroyed and the cancel keep a
        // pending load from applying its result afterwards.
        HttpProxyCacheServer videoCache = ImageCacheHolder.getCache();
        videoCache.unregisterCacheListener(downloadListener);
        videoCache.shutdown();

        videoView.setVideoPath("");
        destroyed = true;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cover stays up while paused; getPosition hides it again once playback advances.
        coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(2131298142);
        videoView.setOnCompletionListener(playerListener);
        videoView.setOnErrorListener(playerListener);
        videoView.setOnPreparedListener(playerListener);

        coverView = view.findViewById(2131298138);
        // Loading starts here rather than in onCreate because startPlayback needs videoView, which
        // exists only once the view is created.
        loadVideo(1, videoId, autoPlay);
    }
}
