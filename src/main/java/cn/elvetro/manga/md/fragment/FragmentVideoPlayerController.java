/*
 * Base for the video controller fragments: onCreate reads the title, placeholder URL and auto-play
 * flag that FragmentVideoPlayer.resetController puts in its arguments, and that method sets
 * listener after construction.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;

import cn.elvetro.manga.ui.BukaBaseSupportFragment;

public class FragmentVideoPlayerController extends BukaBaseSupportFragment{

    protected String title;
    protected String placeHolderUrl;
    protected boolean autoPlay;
    protected ControllerListener listener;
    public interface ControllerListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            placeHolderUrl = bundle.getString("place_holder_image_url");
            bundle.getBoolean("show_controller");
            autoPlay = bundle.getBoolean("auto_play");
        }
    }

    /**
     * No-op hook that the player calls on playback completion; subclasses can override it.
     */
    public void onPlaybackComplete() {
    }
}
