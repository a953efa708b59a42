/*
 * Shows a loading overlay for a chapter and drives a time-based secondary progress animation.
 * show() resets progress, animates it toward 60 over two seconds and arms a ten-second timeout.
 * resumeLoading ends loading and waits out any remaining setDelay time, then hide(true) runs
 * progress to 100, fades, and finishes with hide(false). ProgressHandler runs these steps as
 * messages: 0 advances progress every 16 ms, 1 shows retry and the failure text, and 2 performs
 * the delayed hide. Button clicks and a completed hide reach the IndexListener as codes, and views
 * looked up in onFinishInflate are used without null checks by setInfo and animateProgress.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.IndexListener;
import cn.elvetro.manga.logic.ReaderConstants;

import java.lang.ref.WeakReference;

public class ViewBukaReaderLoading extends RelativeLayout implements
        View.OnClickListener {

    // 加载指示条
    private ProgressBar loadingProgress;
    private ImageButton retryButton;

    private TextView titleText;

    private TextView tipsText;

    // 回调
    private IndexListener commandListener;

    // 载入数据
    private String chapterTitle;
    private String chapterSubtitle;
    private int comicId;
    private String comicTitle;
    /**
     * Passed as refer_param when the title is tapped.
     */
    private int mid;

    // 加载开始
    private int loadStartTime;
    /**
     * Minimum display time in ms, counted from show(); 0 lets resumeLoading hide at once.
     */
    private int delay = 0;
    /**
     * True from show() until resumeLoading or hide; makes repeated resumeLoading calls return
     * false.
     */
    private boolean loading = false;

    private ProgressBar secondaryLoadingBar;

    /**
     * Holds the view through a weak reference, so queued delayed messages do nothing once the view
     * is collected. The four fields describe the running progress animation and are written by
     * animateProgress.
     */
    private static class ProgressHandler extends Handler {
        private int progressStart;
        private int progressDuration;
        private int progressFrom;
        private int progressTo;

        private final WeakReference<ViewBukaReaderLoading> loadingRef;

        public ProgressHandler(ViewBukaReaderLoading loading) {
            this.progressStart = 0;
            this.progressDuration = 0;
            this.progressFrom = 0;
            this.progressTo = 0;

            this.loadingRef = new WeakReference<ViewBukaReaderLoading>(loading);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViewBukaReaderLoading loading = loadingRef.get();
            if (loading == null)
                return;

            switch (msg.what) {
            case 0:
                if (loading.loadingProgress != null) {
                    // Linear interpolation: going from 0 to 60 over 2000 ms, a tick 500 ms in
                    // gives 0 + 60 * 500 / 2000 = 15. A duration of 0 skips the division and stops
                    // ticking.
                    if (this.progressDuration > 0) {
                        int now = (int) SystemClock.elapsedRealtime();
                        int current = this.progressFrom
                                + (this.progressTo - this.progressFrom)
                                * (now - this.progressStart) / this.progressDuration;

                        // The next tick is queued only while the value lies between from and to.
                        // Past to, it clamps and stops; below from, as when the target is lower
                        // than the start, it clamps to from and stops.
                        if (current >= this.progressFrom) {
                            if (current <= this.progressTo) {
                                this.sendEmptyMessageDelayed(0, 16);
                            } else {
                                current = this.progressTo;
                            }
                        } else {
                            current = this.progressFrom;
                        }

                        // Only changed values are written to the bar.
                        if (current != loading.loadingProgress
                                .getSecondaryProgress()) {
                            loading.loadingProgress.setSecondaryProgress(current);
                        }
                    }
                }
                break;

            case 1:
                // Timeout path: retry and tips become visible and the title shows the generic
                // load-failure text.
                if (loading.retryButton != null) {
                    loading.retryButton.setVisibility(VISIBLE);
                }

                if (loading.tipsText != null) {
                    loading.tipsText.setVisibility(VISIBLE);
                }

                loading.setInfo(loading.getContext().getResources()
                        .getString(R.string.error_loadfail), null, 0, null);
                break;

            case 2:
                // The delayed hide queued by resumeLoading.
                loading.hide(true);
                break;
            }
        }
    };

    private final ProgressHandler progressHandler = new ProgressHandler(this);

    public ViewBukaReaderLoading(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // 设置延时
    public void setDelay(int ms) {
        delay = ms;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingProgress = (ProgressBar) findViewById(R.id.progress);
        ImageButton exitButton = (ImageButton) findViewById(R.id.exit);
        retryButton = (ImageButton) findViewById(R.id.retry);
        titleText = (TextView) findViewById(R.id.title);
        tipsText = (TextView) findViewById(R.id.tips);
        secondaryLoadingBar = (ProgressBar)findViewById(R.id.secondary_loading);

        // Retry stays hidden until the timeout or setErrorInfo shows it.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        tipsText.setOnClickListener(this);

        // A null listener still marks this view clickable, so taps on the overlay do not reach
        // views beneath it.
        setOnClickListener(null);
    }

    // 设置命令回调
    public void setCommandListener(IndexListener listener) {
        commandListener = listener;
    }

    // 设置漫画id
    public void setMid(int mid) {
        this.mid = mid;
    }

    // 设置错误信息
    public void setErrorInfo(String error) {
        // Cancels the pending timeout so it cannot replace this error with the generic failure
        // text; tips visibility is left as it is.
        progressHandler.removeMessages(1);

        if (retryButton != null) {
            retryButton.setVisibility(VISIBLE);
        }

        setInfo(error, null, 0, null);
    }

    // 设置当前状态
    public void setInfo(String chapterTitle, String chapterSubtitle,
            int comicId, String comicTitle) {

        this.chapterTitle = chapterTitle;
        this.chapterSubtitle = chapterSubtitle;
        this.comicId = comicId;
        this.comicTitle = comicTitle;

        // The subtitle is appended inside a colored font tag and the whole string is parsed as
        // HTML, so markup in either title is interpreted.
        if (this.chapterTitle != null && this.chapterTitle.length() > 0) {
            String info = this.chapterTitle;
            String subInfo = this.chapterSubtitle;
            if (subInfo != null && subInfo.length() > 0) {
                info = info + "<font color='#0f6d9b'>" + subInfo + "</font>";
            }

            Spanned styledInfo = Html.fromHtml(info);
            titleText.setText(styledInfo);
            // The title is tappable only for a nonzero comicId; a null or empty title shows the
            // empty text and stays disabled.
            titleText.setEnabled(this.comicId != 0);
        } else {
            titleText.setText(R.string.common_empty);
            titleText.setEnabled(false);
        }
    }

    // 正在加载
    public boolean isLoading() {
        return loading;
    }

    // 显示加载信息
    public void show() {
        setVisibility(View.VISIBLE);
        if(secondaryLoadingBar != null){
            secondaryLoadingBar.setVisibility(VISIBLE);
        }

        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }

        loading = true;
        // Reference point for the delay computed in resumeLoading.
        loadStartTime = (int) SystemClock.elapsedRealtime();
        setProgress(0);

        // 默认情况，预计在2秒内从0到60
        animateProgress(60, 2 * 1000);

        // Re-arms the ten-second timeout, replacing one left over from an earlier show().
        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }

    // 隐藏加载信息
    public void hide(boolean animation) {
        // Both paths cancel the timeout and end loading.
        progressHandler.removeMessages(1);

        loading = false;
        if (!animation) {
            progressHandler.removeMessages(0);

            // The listener is told only on a change from visible to gone, so the animation end and
            // the backup runnable below trigger it once between them.
            if (getVisibility() != View.GONE) {
                if (commandListener != null) {
                    commandListener
                            .onIndexChanged(600);
                }
            }

            setVisibility(View.GONE);
            if(secondaryLoadingBar != null){
                secondaryLoadingBar.setVisibility(GONE);
            }

            // Clears the stored title and comic data, so a later title tap does nothing until
            // setInfo runs again.
            setInfo(null, null, 0, null);
        } else {
            int duration = 500;
            animateProgress(100, duration);
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation view) {
                }

                @Override
                public void onAnimationRepeat(Animation view) {
                }

                @Override
                public void onAnimationEnd(Animation view) {
                    hide(false);
                }
            });

            // Backup hide 100 ms after the fade should end, in case the animation-end callback
            // does not run; it skips when the view is already hidden.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getVisibility() == View.VISIBLE) {
                        hide(false);
                    }
                }

            }, duration + 100);

            startAnimation(anim);
        }
    }

    /**
     * Jumps straight to the value and cancels a pending tick, ending any running animation.
     */
    public void setProgress(int progress) {
        if (loadingProgress != null) {
            loadingProgress.setSecondaryProgress(progress);
        }
        progressHandler.removeMessages(0);
    }

    // Sets how long the running progress animation takes to reach its target.
    public void setProgressDuration(int duration) {
        // Affects the animation in flight, because the next tick recomputes from the same start.
        // Example: 500 ms into a 0 to 60 run, changing 2000 to 1000 moves the value from 15 to 30.
        progressHandler.progressDuration = duration;
    }

    // 向目标动画
    public void animateProgress(int target, int duration) {
        progressHandler.progressStart = (int) SystemClock.elapsedRealtime();
        progressHandler.progressDuration = duration;
        // Starts from the bar's current value, so a new call continues from where the last one
        // stopped.
        progressHandler.progressFrom = loadingProgress.getSecondaryProgress();
        progressHandler.progressTo = target;
        // Sends a tick now; each tick schedules the next.
        progressHandler.sendEmptyMessage(0);
    }

    // 继续加载
    public boolean resumeLoading() {
        if (!loading) {
            return false;
        }

        loading = false;

        // Example: with delay 1500 and show() 400 ms ago, leftTime is 1100 and message 2 hides
        // then. With delay 0, or the time already passed, it hides at once.
        int leftTime = delay > 0 ? delay
                - ((int) SystemClock.elapsedRealtime() - loadStartTime) : 0;
        if (leftTime > 0) {
            // 延迟隐藏
            progressHandler.sendEmptyMessageDelayed(2, leftTime);
        } else {
            // 立即完成
            hide(true);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Retry, exit and tips send their codes to the listener; the title opens the comic
        // instead.
        switch (v.getId()) {
        case R.id.retry:
            if (commandListener != null) {
                commandListener
                        .onIndexChanged(102);
            }
            break;

        case R.id.exit:
            if (commandListener != null) {
                commandListener
                        .onIndexChanged(100);
            }
            break;

        case R.id.tips:
            if (commandListener != null) {
                commandListener
                        .onIndexChanged(103);
            }
            break;

        case R.id.title:
            // Needs a subtitle, a comic title and a positive comicId, all set by setInfo;
            // otherwise the tap does nothing.
            if (chapterSubtitle != null && comicTitle != null && comicId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("refer",
                        ReaderConstants.READER_REFER);
                bundle.putString(
                        "refer_param",
                        Integer.toString(mid)); // 漫画id
                bundle.putString(
                        "title",
                        "");
                bundle.putInt("support_sort",
                        0);
                BukaUtils.dispatchLinkAction(getContext(), comicId, comicTitle,
                        bundle);
            }
            break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 离开窗口时立即隐藏
        hide(false);
    }
}
