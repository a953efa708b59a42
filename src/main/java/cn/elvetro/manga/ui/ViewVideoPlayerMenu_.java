/*
 * Inflates the video player menu layout into itself and binds the inherited view fields by id
 * through an OnViewChangedNotifier. Each constructor registers this view with its own notifier.
 * onFinishInflate then inflates the layout once and fires the notifier, so onViewChanged assigns
 * the fields and attaches click and seek listeners. After that it calls the base onFinishInflate.
 * setupViews runs at the end of onViewChanged, once the fields it uses, such as qualityView and
 * playButton, are assigned.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.elvetro.manga.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewVideoPlayerMenu_
    extends ViewVideoPlayerMenu
    implements OnViewChangedListener
{

    /**
     * Stops the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean loaded = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public ViewVideoPlayerMenu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewVideoPlayerMenu_(Context context) {
        super(context);
        init_();
    }

    public ViewVideoPlayerMenu_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Registration goes through a static current notifier. Swapping in this view's own
        // notifier and then restoring the previous one puts the registration only on this view's
        // notifier and leaves the previous notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!loaded) {
            loaded = true;
            inflate(getContext(), R.layout.menu_videoplayer, this);
            // Binds the fields through onViewChanged before super.onFinishInflate, so the base
            // class sees them already assigned.
            // View.findViewById is final here, so the lookups go through a small HasViews.
            notifier.notifyViewChanged(new HasViews() {

                @Override
                public View findViewById(int id) {
                    return ViewVideoPlayerMenu_.this.findViewById(id);
                }

            });
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is assigned even when its id is missing from the layout, which leaves it
        // null; only the listener hookups below check for null.
        seekBar = ((SeekBar) hasViews.findViewById(R.id.backControlSeekBar));
        menuActionLayout = ((LinearLayout) hasViews.findViewById(R.id.menuActionLayout));
        playPauseButton = ((Button) hasViews.findViewById(R.id.backControlPlayPauseBtn));
        controlLayout = ((LinearLayout) hasViews.findViewById(R.id.controlLayout));
        remainEpsText = ((TextView) hasViews.findViewById(R.id.txtRemainEps));
        menuMaskLayout = ((LinearLayout) hasViews.findViewById(R.id.menuMaskLayout));
        progressRegionText = ((TextView) hasViews.findViewById(R.id.backProgressRegion));
        menuCenterLayout = ((LinearLayout) hasViews.findViewById(R.id.menuCenterLayout));
        seekBarLayout = ((LinearLayout) hasViews.findViewById(R.id.backControlSeekBarLayout));
        playButton = ((ImageButton) hasViews.findViewById(R.id.menucontrollayout_playbtn));
        timeView = ((TextView) hasViews.findViewById(R.id.menucontrollayout_timetxt));
        qualityView = ((TextView) hasViews.findViewById(R.id.menucontrollayout_quality));
        if (progressRegionText!= null) {
            progressRegionText.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Clicks on the region text go through handleClick, so the subclass's override
                    // of it applies.
                    ViewVideoPlayerMenu_.this.handleClick(view);
                }

            }
            );
        }
        if (playPauseButton!= null) {
            playPauseButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Play/pause clicks call onControlClick directly, without going through
                    // handleClick and its restart of the hide timer.
                    ViewVideoPlayerMenu_.this.onControlClick(view);
                }

            }
            );
        }
        View viewById = hasViews.findViewById(R.id.backControlSeekBar);
        if (viewById!= null) {
            ((SeekBar) viewById).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Start, stop and change events go to the base menu's seek handlers. Progress
                    // changes are forwarded whether or not the user made them, because the
                    // fromUser flag is dropped.
                    ViewVideoPlayerMenu_.this.onSeekStop(seekBar);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    ViewVideoPlayerMenu_.this.onSeekStart(seekBar);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ViewVideoPlayerMenu_.this.onSeekChanged(seekBar, progress);
                }
            }
            );
        }
        // Runs last so that setupViews can set tags and listeners on qualityView and playButton,
        // which are assigned above.
        setupViews();
    }

}
