/*
 * Overlays a status panel that switches among three child areas: a loading or message area, an
 * error area with retry and network-test actions, and an empty view. The constructors inflate the
 * layout and leave the box hidden. Each show method makes the box visible, sets its background and
 * shows one area while hiding the others. Retry clicks pass the caller's retryId to the listener
 * set through setIDownloadStatusBoxBtn, and the network-test link opens ActivityNetConnectTest
 * through this view's onClick.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.R;

public class ViewDownloadStatusBox extends RelativeLayout implements View.OnClickListener{
	
	private LinearLayout contentLayout;
    private LinearLayout errorLayout;
	private ImageView errorIcon;
	private TextView errorText;
	private Button retryButton;
    private TextView netTestButton;
	private TextView messageView;
	private ImageView iconView;
	private ProgressBar loadingBar;
	private EmptyView emptyView;
    /**
     * Read when the retry button is clicked, not when showRetryError runs, so setting it later or
     * clearing it in release still takes effect.
     */
    private OnStatusBoxButtonListener statusBoxListener;
    

	public ViewDownloadStatusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ViewDownloadStatusBox(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.download_status_box, this);

        // The padding is 20dp top and bottom and 30dp left and right, converted to pixels for the
        // current screen.
        int paddingTB = ScreenUtil.dpToPx(20.0F, getContext());
        int paddingLR = ScreenUtil.dpToPx(30.0F, getContext());
		setVisibility(View.GONE);
        // A clickable view consumes touches, so taps on the visible box do not reach the views
        // beneath it.
        setClickable(true);
		setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		setBackgroundColor(getResources().getColor(R.color.background_scrim));
		
		contentLayout = (LinearLayout)findViewById(R.id.list_status_content_view);
		messageView = (TextView)findViewById(R.id.list_status_textview);
		iconView = (ImageView)findViewById(R.id.list_status_imageview);
		loadingBar = (ProgressBar)findViewById(R.id.list_status_progressbar);
		
        errorLayout = (LinearLayout)findViewById(R.id.status_error_view);
        errorText = (TextView)findViewById(R.id.status_error_text_view);
		retryButton = (Button)findViewById(R.id.status_retry_error_btn);
		errorIcon = (ImageView)findViewById(R.id.status_error_image_view);
        netTestButton = (TextView) findViewById(R.id.status_nettest_error_tv);
        
		emptyView = (EmptyView)findViewById(R.id.empty_view);
	}

	/**
	 * Puts the box back in its first state, hidden; the views are already inflated by the
	 * constructor.
	 */
	public void init() {
		hideBox();
	}

	/**
	 * Drops the retry listener and the loaded image once the screen is gone.
	 */
	public void release() {
		statusBoxListener = null;
		iconView.setImageResource(0);
	}

	public void hideBox() {
		setVisibility(View.GONE);
		iconView.setImageResource(0);
	}
	
	public void showLoading() {
		showStatus(0, null);
	}
	
	public void showMessage(int type, int messageId) {
		String errMsg = getResources().getString(messageId);
		showStatus(type, errMsg);
	}
	
	/**
	 * Type 0 shows the static loading image and hides the progress bar; any other type shows the
	 * progress bar and clears the image. A null message falls back to the loading_message string.
	 * Example: showLoading passes (0, null), which gives the image with the default loading text.
	 */
	public void showStatus(int type, String message) {
		setVisibility(View.VISIBLE);
		setBackgroundResource(R.color.background_scrim);

        contentLayout.setVisibility(View.VISIBLE);
		if (type == 0) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.download_status_loading0);
			loadingBar.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.GONE);
			iconView.setImageResource(0);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
        errorLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setText(getContext().getString(R.string.loading_message));
		}
	}
	
	/**
	 * Resolves both string resources, then delegates to showRetryError.
	 */
	public void showErrorWithRetry(int messageId, int btnId, final int retryId) {
		String msg = getContext().getString(messageId);
		String bt = getContext().getString(btnId);
        showRetryError(msg, bt, retryId);
	}
	
	/**
	 * Each call installs a new retry listener holding this retryId, replacing the one from any
	 * earlier call; the network-test link uses this view's onClick.
	 */
	public void showRetryError(String msg, String bt, final int retryId) {
		setVisibility(View.VISIBLE);
        setBackgroundResource(R.color.page_background);

		contentLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        errorIcon.setImageResource(R.drawable.connectionlost);

		retryButton.setText(bt);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(statusBoxListener != null){
                    statusBoxListener.onRetry(retryId);
				}
			}
		});
        netTestButton.setOnClickListener(this);
	}

	/**
	 * The retry listener is left as it is; only which area is visible changes.
	 */
	public void showEmptyText(CharSequence text) {
		setVisibility(View.VISIBLE);
		setBackgroundResource(R.color.page_background);

        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setEmptyText(text);
    }

    @Override
    public void onClick(View view){
        // Only the network-test link's id is handled; clicks with any other id are ignored.
        int viewId = view.getId();
        switch(viewId){
            case R.id.status_nettest_error_tv:
                Intent intent = new Intent(getContext(), ActivityNetConnectTest.class);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    public interface OnStatusBoxButtonListener{

        void onRetry(int retryId);
	}

	public void setIDownloadStatusBoxBtn(OnStatusBoxButtonListener l){
		statusBoxListener = l;
	}
}
