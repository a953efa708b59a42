/*
 * A collapsible message bar that looks for a pending user message, blinks its info button and
 * shows the message when tapped. scheduleLoad cancels the pending refresh and load, starts
 * MessageLoadTask when no message is held and a user id is set, and posts refreshTask after 60
 * seconds. setBlinking(true) posts blinkTask once after 400 ms; the static helpers scheduleBlink
 * and toggleBlink take the view as an argument, and the runnables and the load task are all built
 * with this view. Tapping the info button fills and shows the panel; closing it or tapping its
 * link dismisses the message, marks it read unless it is an update notice, and schedules the next
 * load.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MessageData;
import cn.elvetro.manga.logic.UpdateInfo;

import java.util.Objects;

/**
 * 消息提示框
 */
public class ViewMessage extends LinearLayout implements android.view.View.OnClickListener
{
	/**
	 * Current blink phase: true means the button is fully opaque and the next toggleBlink hides
	 * it.
	 */
	boolean blinkOn = true;
	/**
	 * Null means no message is held; loadMessage only fetches while it is null, and dismissMessage
	 * sets it back to null.
	 */
	MessageData message = null;
	private MainNavigator listener = null;
	Handler blinkHandler = new Handler();
	private Runnable blinkTask = new BlinkRunnable(this);
	Handler refreshHandler = new Handler();
	private Runnable refreshTask = new RefreshRunnable(this);
	// An update message's link runs the app's update check, as the settings' check-for-update does.
	private UpdateChecker host = new UpdateChecker();
	private Context appContext;
	private UpdateInfo updateInfo = new UpdateInfo();
	/**
	 * True only while the message panel is shown; dismissCurrent uses it to report whether
	 * anything was dismissed.
	 */
	private boolean hasMessage = false;
	private MessageLoadTask loadTask = null;
	private LinearLayout rootView;
	ImageButton infoButton;
	private TextView titleText;
	private TextView contentText;
	private TextView linkText;
	private RelativeLayout actionArea;
	private ImageButton closeButton;

	public ViewMessage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.appContext = context;

		this.rootView = ((LinearLayout)LayoutInflater.from(getContext()).inflate(2130903104, null).findViewById(R.id.container));
		addView(this.rootView);
		this.infoButton = ((ImageButton)this.rootView.findViewById(R.id.info_now));
		this.infoButton.setOnClickListener(this);
		this.titleText = ((TextView)this.rootView.findViewById(R.id.msg_title));
		this.contentText = ((TextView)this.rootView.findViewById(R.id.msg_body));
		this.linkText = ((TextView)this.rootView.findViewById(R.id.msg_link));
		this.linkText.setOnClickListener(this);
		this.actionArea = ((RelativeLayout)this.rootView.findViewById(R.id.message));
		this.actionArea.setOnClickListener(this);
		this.closeButton = ((ImageButton)this.rootView.findViewById(R.id.close));
		this.closeButton.setOnClickListener(this);
	}

	final void setBlinking(boolean blinking)
	{
		if (blinking)
		{
			this.blinkHandler.postDelayed(this.blinkTask, 400L);
		}
		else
		{
			this.blinkHandler.removeCallbacks(this.blinkTask);
			// Stopping also sets full opacity so the button is not left hidden on an off phase.
			this.infoButton.setAlpha(255);
		}
	}

	static void scheduleBlink(ViewMessage view)
	{
		view.setBlinking(true);
	}

	/**
	 * Flips the info button between hidden and fully visible.
	 */
	static void toggleBlink(ViewMessage view)
	{
		view.infoButton.setAlpha(view.blinkOn ? 0 : 255);
		view.blinkOn = !view.blinkOn;
	}

	final void loadMessage()
	{
		// A user id of 0 is treated as signed out, and nothing is fetched.
		if ((this.message == null) && (AccountManager.getInstance().getUserId() != 0))
		{
			// The panel is hidden and blinking stopped while the new load runs.
			hideMessageView();
			setBlinking(false);
			this.loadTask = new MessageLoadTask(this);
			this.loadTask.execute(new Void[0]);
		}
	}

	final void showMessage()
	{
		if ((this.message != null) && (this.message.item != null))
		{
			setBlinking(false);
			this.titleText.setText(this.message.item.title);
			this.contentText.setText(this.message.item.content);
			this.linkText.setText(this.message.item.linkText);
			// An empty link text hides the link; linkText must be non-null for equals to work.
			this.linkText.setVisibility(this.message.item.linkText.equals("") ? View.GONE : View.VISIBLE);
			this.actionArea.setVisibility(View.VISIBLE);
			this.hasMessage = true;
		}
	}

	private void hideMessageView()
	{
		this.actionArea.setVisibility(View.GONE);
		this.hasMessage = false;
	}

	private void dismissMessage()
	{
		hideMessageView();
		// Update notices skip ActionRouter's read marking; every other message type is marked read
		// by its id.
		if (!this.message.item.type.equals("update"))
		{
			ActionRouter.getInstance();
			ActionRouter.markMessageRead(getContext(), this.message.item.id);
		}
		this.message = null;
		scheduleLoad();
	}

	public final void scheduleLoad()
	{
		// Cancelling first keeps at most one refresh posted and stops the previously started load.
		cancelLoad();
		loadMessage();
		this.refreshHandler.postDelayed(this.refreshTask, 60000L);
	}

	public final void setListener(MainNavigator navigator)
	{
		this.listener = navigator;
	}

	public final void setContainerVisible(boolean visible)
	{
		this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void cancelLoad()
	{
		this.refreshHandler.removeCallbacks(this.refreshTask);
		if (this.loadTask != null)
			this.loadTask.cancel(true);
	}

	public final boolean dismissCurrent()
	{
		boolean result;
		if (!this.hasMessage)
		{
			result = false;
		}
		else
		{
			dismissMessage();
			result = true;
		}
		return result;
	}

	public final void clearListener()
	{
		this.listener = null;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.info_now:
			showMessage();
			break;
		case R.id.close:
			dismissCurrent();
			break;
		case R.id.msg_link:
			// A "url" message opens its target with ACTION_VIEW, an "activity" message passes the
			// target as an integer with its param to the navigator, and an "update" message runs
			// UpdateTask with the application context.
			if ((this.message.item.type.equals("url")) && (!this.message.item.target.equals("")))
			{
				Uri uri = Uri.parse(this.message.item.target);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			}
			else if ((this.message.item.type.equals("activity")) && (!this.message.item.target.equals("")))
			{
				if (this.listener != null)
					this.listener.navigate(Integer.valueOf(this.message.item.target), this.message.item.param);
			}
			else if ((this.message.item.type.equals("update")) && (this.updateInfo != null))
				new UpdateTask(Objects.requireNonNull(this.host), this.appContext.getApplicationContext(), this.updateInfo).execute(new Void[0]);
			// Runs for every link tap whatever the type, so the message is cleared even when
			// nothing was opened.
			dismissMessage();
			break;
		default:
			break;
		}
	}
}
