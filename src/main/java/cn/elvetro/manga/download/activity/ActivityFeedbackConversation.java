/*
 * Shows one feedback conversation as a chat list and lets the user post new messages to it.
 * Loading and sending both go through BaseTask. Its constructor gathers the user token, device id,
 * push registration id and a JSON description of the device, and its background step calls
 * MangaApi.sendFeedback; a load passes a null message. A successful load replaces the shared
 * messages list with the returned items of this conversation type, while a successful send appends
 * the sent text locally. MessageAdapter reads that same list, so each change to it is followed by
 * notifyDataSetChanged.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import app.push2.PushManager2;
import app.support.KeyboardUtils;
import app.support.KeyboardWatcher;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.shelf.FeedbackMessage;
import cn.elvetro.manga.md.model.shelf.ItemListModel;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedbackConversation extends BukaTranslucentActivity implements View.OnClickListener,ViewDownloadStatusBox.OnStatusBoxButtonListener {
	/**
	 * Read from the "conversation_type" extra with a default of 6, but left at 0 when the intent
	 * carries no extras at all; it titles the screen and filters loaded messages.
	 */
	private int conversationType;

	private ListView listView;
	private ViewDownloadStatusBox statusBox;
	
	private EditText inputEdit;
	
	private MessageAdapter adapter;
	private List<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
	
	private ProgressDialog progressDialog;
	
	private int bubbleMargin;
	/**
	 * Index of the last message from the most recent load; only the row at this index shows its
	 * bubble container, and messages appended by sending don't move it.
	 */
	private int lastPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492928);

		KeyboardWatcher.install(this);

		//固定边距
		bubbleMargin = ScreenUtil.dpToPx(77.0F, this);
		
		//取参数
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			conversationType = extras.getInt("conversation_type",6);
		}

		String title = FeedbackMessage.titleFor(this, conversationType);

		//标题
		Toolbar header = (Toolbar) findViewById(R.id.toolbar);
		header.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText(title);

		adapter = new MessageAdapter();
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount() -1);
		
		inputEdit = (EditText) findViewById(R.id.input_edit);
		
		//发送按钮
		View btn = findViewById(R.id.send_btn);
		btn.setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.box_status);
		statusBox.setIDownloadStatusBoxBtn(this);

		new LoadMessagesTask().executeOnThreadPool();

	}
	
	private void showToast(int textRes) {
		Toast toast = Toast.makeText(this.activityContext,textRes,Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * The indeterminate, non-cancelable dialog is created on first use and reused on later sends,
	 * so repeated sends never stack dialogs.
	 */
	private void showProgress() {
		if(progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, getString(2131690699),true,false);
			return;
		}
		
		progressDialog.show();
	}
	
	private void dismissProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Keeps only items whose conversationType matches this screen; with type 6, a result holding
	 * types 6, 3 and 6 yields two messages.
	 */
	private void refreshMessages(ItemListModel result) {
		messages.clear();

		for(FeedbackMessage message : result.items) {
			if(message.conversationType == conversationType) {
				messages.add(message);
			}
		}

		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() -1);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
		switch(vid) {
		case R.id.send_btn:
			// Blank or whitespace-only input sends nothing, and the field is cleared only after
			// the server accepts the message.
			String message = inputEdit.getEditableText().toString();
			message = message.trim();
			if(TextUtils.isEmpty(message)) {
				return;
			}
			SendMessageTask task = new SendMessageTask(message);
			task.executeOnThreadPool();
			break;
		}
	}
	
	class ViewHolder {
		public TextView textView;
		
		public FrameLayout bubbleContainer;
	}

	@Override
	public void onRetry(int retryType) {
		new LoadMessagesTask().executeOnThreadPool();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if(convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(2131493180, parent,false);

				viewHolder.textView = (TextView) convertView.findViewById(R.id.text_tv);
				viewHolder.bubbleContainer = (FrameLayout) convertView.findViewById(R.id.bubble_container);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FeedbackMessage message = messages.get(position);
			viewHolder.textView.setText(message.text);

			// Side 2 is laid out on the left as a staff reply; any other side, including the 1 set
			// for locally sent messages, goes on the right.
			boolean isStaff = message.side == 2;

			// The params object is changed in place, and both branches set gravity and both
			// margins because a recycled row may still carry the other side's values;
			// requestLayout applies the change.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.textView.getLayoutParams();
			params.gravity = isStaff ? Gravity.LEFT : Gravity.RIGHT;
			params.leftMargin = isStaff ? 0 : bubbleMargin;
			params.rightMargin = isStaff ? bubbleMargin : 0;
			viewHolder.textView.requestLayout();

			// Colour and background follow the same side choice, and the bubble container is then
			// shown or hidden for every row, since rows are recycled.
			viewHolder.textView.setTextColor(getResources().getColor(isStaff? com.handmark.pulltorefresh.library.R.color.text_title : 2131099936));
			viewHolder.textView.setBackgroundResource(isStaff ? 2131230847 :
					2131230848);

			//处理气泡
			viewHolder.bubbleContainer.setVisibility(position == lastPosition ? View.VISIBLE : View.GONE);

			return convertView;
		}
	}

	/**
	 * Everything the request needs is captured in the constructor, and doInBackground only makes
	 * the network call; message stays null unless a subclass sets it.
	 */
	private class BaseTask extends ThreadPoolTask {
		protected String message;
		protected String userToken;
		protected String androidId;
		protected String registrationId;
		protected String requestBody;

		public BaseTask() {
			userToken = UserManager.getInstance().getUser().getToken();
			androidId = Settings.System.getString(ActivityFeedbackConversation.this.getContentResolver(),
					Settings.System.ANDROID_ID);
			registrationId = PushManager2.getInstance().getPushAgent().getRegistrationId();

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phone_model", Build.MODEL);
				jsonObject.put("system_sdk", Build.VERSION.SDK_INT);
				jsonObject.put("system_build_version", Build.VERSION.RELEASE);
				jsonObject.put("app_request_version", BukaUtils.getGridSpan());
				jsonObject.put("app_version_code", AppInfo.getVersionCode());
				jsonObject.put("app_channel", ChannelHelper.getChannel());

				// The raw offset in milliseconds becomes whole hours through integer division,
				// ignoring daylight saving: 28800000 ms gives 8, and 19800000 ms gives 5 because
				// the half hour is truncated.
				int timezoneOffset = TimeZone.getDefault().getRawOffset() / 3600 / 1000;

				jsonObject.put("time_zone", Integer.toString(timezoneOffset));
				jsonObject.put("user_id", UserManager.getInstance().getUser().getUserId());
			} catch (JSONException ignore) {

			}

			requestBody = jsonObject.toString();

		}

		@Override
		protected Object doInBackground(Object... params) {
			MangaApi api = new MangaApi();
			// Both subclasses call the same endpoint; onPostExecute casts the result to
			// ItemListModel and treats null or a nonzero retCode as failure.
			return api.sendFeedback(userToken, androidId, registrationId, message, conversationType, requestBody, "");
		}
	}

	private class SendMessageTask extends BaseTask {
		public SendMessageTask(String message) {
			super();
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected void onPostExecute(Object result) {
			ItemListModel model = (ItemListModel) result;

			dismissProgress();

			// On success the text is appended as a user-side message without a reload, so server
			// items only replace it on the next load.
			if(model != null && model.retCode == 0) {
				inputEdit.getEditableText().clear();
				FeedbackMessage message = new FeedbackMessage();
				message.text = this.message;
				message.side = 1;
				messages.add(message);

				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);

				showToast(2131690696);
			}
			else {
				showToast(2131690695);
			}

			FileUtil.showDialogFor(activityContext, model);
		}
	}

	private class LoadMessagesTask extends BaseTask {
		@Override
		protected void onPreExecute() {
			statusBox.showLoading();
		}

		@Override
		protected void onPostExecute(Object result) {
			ItemListModel model = (ItemListModel) result;
			statusBox.hideBox();
			if(model != null && model.retCode == 0) {
				refreshMessages(model);

				// With an empty result this becomes -1, so no row shows its bubble.
				lastPosition = messages.size() - 1;

				KeyboardUtils.showKeyboard(inputEdit);
			}
			else {
				statusBox.showErrorWithRetry(2131690812, 2131689723, 0);
			}
			FileUtil.showDialogFor(activityContext, model);
		}
	}
}
