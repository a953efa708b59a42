/*
 * Drives a loading overlay. findViews wires the progress bar, the back and refresh buttons and the
 * tip text, and creates the ticker, so it must run before any other method. showProgress sets a
 * start and a target, and the ticker moves the secondary progress toward the target. fadeOut
 * animates the overlay away and then hides it. Button clicks go to the listener set through
 * setFirstLoadingClickListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.PeriodicTimer;

public class ViewFirstLoading extends RelativeLayout implements View.OnClickListener{
    private ProgressBar progressBar = null;
    private ImageButton backButton = null;
    private ImageButton refreshButton = null;
    private TextView tipsText = null;
    private ProgressTicker progressTicker = null;

    /**
     * Current and target secondary-progress values; each tick adds progressStep to the first until
     * it reaches the second.
     */
    private int loadingProgress = 0;
    private int loadingMax = 0;
    private float progressStep = 0;

    private FirstLoadingClickListener clickListener = null;
    /**
     * Set when the fade-out animation starts and cleared when it ends, so fadeOut calls during the
     * animation are ignored.
     */
    private boolean animating = false;

    public ViewFirstLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void findViews() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        tipsText = (TextView)findViewById(R.id.tips);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        progressTicker = new ProgressTicker();
    }

    public void stopTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    public void fadeOut() {
        if (animating) {
            return ;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_fadeout_500ms);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                animating = false;
            }
        });
        startAnimation(animation);
    }

    public void showProgress(int progress, int max, int timeMs) {
        // The target is clamped to the bar's own maximum. A start at or past the target returns
        // before any change, leaving any running ticker alone.
        if (max > progressBar.getMax()) {
            max =  progressBar.getMax();
        }

        if (progress >= max) {
            return ;
        }

        loadingProgress = progress;
        loadingMax = max;
        // The running ticker is stopped before the new values take effect, then started again
        // below.
        progressTicker.stop();
        setVisibility(View.VISIBLE);
        progressBar.setSecondaryProgress(progress);
        // Spreads the remaining distance over timeMs in steps of 100, the value passed to start:
        // progress 20, max 100, timeMs 2000 gives 80 / 20 = 4 per tick, so the target is reached
        // after 20 ticks.
        progressStep = (loadingMax - loadingProgress) / (timeMs / 100.0f);
        progressTicker.start(100);
    }

    class ProgressTicker extends PeriodicTimer {
        @Override
        protected void onTick() {
            if (loadingProgress < loadingMax) {
                // The compound assignment truncates the float sum back to int. The first tick that
                // finds the target reached stops the timer.
                loadingProgress += progressStep;
                progressBar.setSecondaryProgress(loadingProgress);
            } else {
                stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return ;
        }

        int id = v.getId();
        // The back button finishes the activity held by the listener, which must be an
        // ActivityLocalReader.LoadingClickListener for the cast to succeed.
        if (id == R.id.btnBack) {
            ((ActivityLocalReader.LoadingClickListener)clickListener).activity.finish();
         }else {
            ((ActivityLocalReader.LoadingClickListener)clickListener).getClass();
        }
    }

    public void setBackBtnShow(boolean show) {
        backButton.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setFirstLoadingClickListener(FirstLoadingClickListener listener) {
        clickListener = listener;
    }

    public void setRefreshBtnShow(boolean show) {
        refreshButton.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setTipsShow(boolean show) {
        tipsText.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setTipsText(String tips) {
        tipsText.setText(tips);
    }

    public interface FirstLoadingClickListener{
    }
}
