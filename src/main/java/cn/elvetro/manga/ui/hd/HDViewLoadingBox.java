/*
 * Shows a centered overlay that switches between a loading panel and an error panel with retry and
 * network-test actions, and hides itself entirely otherwise. The loading and showingError flags
 * record which panel is meant to be up. showLoadingDelayed posts a check to a Handler bound to the
 * constructing thread's looper, so the loading panel appears only if nothing hid the box or showed
 * an error during the delay. Retry clicks reach the registered LoadingBoxListener with the code
 * from the last showError call.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HDViewLoadingBox extends RelativeLayout
{
	private LinearLayout loadingView;
	private LinearLayout errorView;
	private TextView messageView;
	
	private boolean loading;
	
	private boolean showingError;

	private LoadingBoxListener listener;
	
	/**
	 * Shared by both buttons and dispatched on the clicked view's id; code holds the value passed
	 * to showError, so onRetry reports which failure is being retried.
	 */
	class LoadingClickListener implements View.OnClickListener
	{
		private int code;
		
		public void setCode(int code)
		{
			this.code = code;
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case 2131297015:	// retry button
				// With no listener registered, a retry tap does nothing.
				if (listener != null)
				{
					listener.onRetry(code);
				}
				
				break;
				
			case 2131296520:	// network test button
				getContext().startActivity(new Intent(getContext(), HDActivityNetConnectTest.class));
				break;
			}
		}
	}
	
	private LoadingClickListener clickListener;
	private Handler handler;

	public HDViewLoadingBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// In layout-editor preview nothing is inflated, so the panel fields, clickListener and
		// handler stay null and the show and hide methods cannot run there.
		if (!this.isInEditMode())
		{
			setVisibility(GONE);	
			setGravity(Gravity.CENTER);
			LayoutInflater.from(context).inflate(2131493125, this, true);
			loadingView = (LinearLayout)findViewById(2131296996);
			LinearLayout retryButton = (LinearLayout)findViewById(2131297015);
			errorView = (LinearLayout)findViewById(2131296988);
			TextView nettestButton = (TextView)findViewById(2131296520);
			messageView = (TextView)findViewById(2131297102);
		
			clickListener = new LoadingClickListener();
		
			retryButton.setOnClickListener(clickListener);
			nettestButton.setOnClickListener(clickListener);			
			handler = new Handler();
			
		}
	}
	
	private void setLoadingText(int resId)
	{
		messageView.setText(resId);
	}

	public void setLoadingText(String text)
	{
		messageView.setText(text);
	}

	public void showLoadingDelayed(long delay)
	{
		// An error panel is already visible, so the box switches to the loading panel at once
		// instead of leaving the error up for the delay.
		if (showingError)
		{
			showLoading();
		}
		else
		{
			loading = true;
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked when the delay ends: hide() or showError() in the meantime clear
					// loading. For example, showLoadingDelayed(500) followed by hide() 200 ms
					// later shows nothing.
					if (loading)
					{
						showLoading();
					}
				}
			}, delay);
		}
	}

	/**
	 * The message is set before showing; if an error is up, showLoadingDelayed ignores delay and
	 * switches immediately.
	 */
	public void showLoadingWithText(long delay, int resId)
	{
		setLoadingText(resId);
		showLoadingDelayed(delay);
	}
	
	public void hide()
	{
		// Clearing loading here is what stops a pending delayed show from making the box visible
		// again.
		loading = false;		
		showingError = false;
		
		setVisibility(GONE);
	}

	public void showLoading()
	{
		loading = true;
		showingError = false;
		
		loadingView.setVisibility(VISIBLE);
		errorView.setVisibility(GONE);
		setVisibility(VISIBLE);
	}

	public void showError(int code)
	{
		loading = false;
		showingError = true;
		
		setVisibility(VISIBLE);
		
		loadingView.setVisibility(GONE);
		errorView.setVisibility(VISIBLE);

		// Stored for the retry button, so a later onRetry reports this code.
		clickListener.setCode(code);
	}

	public void setViewLoadingBoxListener(LoadingBoxListener listener)
	{
		this.listener = listener;
	}
	
	public interface LoadingBoxListener
	{
		public void onRetry(int code);
	}

}
