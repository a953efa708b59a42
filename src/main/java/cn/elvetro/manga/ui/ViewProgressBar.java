/*
 * Shows a full-size loading overlay with a tips label, kept hidden until show and hidden again by
 * hide or, when enabled, by any touch. onFinishInflate binds the loading and tips views, applies
 * stored or default tips text and starts hidden.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewProgressBar extends RelativeLayout {
    private LinearLayout loadingView;
    private TextView tipsView;

    private String tips;

    /**
     * Read by ShowLoadingTask so a delayed run after hide leaves the loading view alone.
     */
    private boolean showing = false;

    private Handler handler = new Handler();
    private ShowLoadingTask showLoadingTask = new ShowLoadingTask();

    private boolean cancelOnTouchOutside = false;

    public ViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    class ShowLoadingTask implements Runnable {
        @Override
        public void run() {
            if (loadingView != null && showing)
                loadingView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        showing = false;

        this.setVisibility(View.GONE);

        // Removes any pending ShowLoadingTask from the handler.
        if (handler != null && showLoadingTask != null)
            handler.removeCallbacks(showLoadingTask);
    }

    public void show() {
        showing = true;

        this.setVisibility(View.VISIBLE);

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingView = (LinearLayout) findViewById(2131297339);
        loadingView.setVisibility(VISIBLE);

        tipsView = (TextView) findViewById(2131297340);

        // Tips set before inflation are applied here; empty ones fall back to a string resource.
        if (this.tips == null || this.tips.equals(""))
            this.setTips(getResources().getString(2131691093));
        else
            this.tipsView.setText(this.tips);

        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled, any touch hides the overlay; the event still goes on to the default
        // handling.
        if (cancelOnTouchOutside)
            hide();
        return super.onTouchEvent(event);
    }

    public void setCanceledOnTouchOutside(boolean b) {
        this.cancelOnTouchOutside = b;
    }

    public void setTips(String tips) {
        this.tips = tips;
        // Text is stored even before inflation or when empty, but only a non-empty value reaches
        // the label.
        if (this.tipsView != null && tips != null && !tips.equals(""))
            this.tipsView.setText(this.tips);
    }
}
