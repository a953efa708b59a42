/*
 * Lets the user enter a display name, rejects it locally if it is empty or too long, and otherwise
 * sends it to the server on a background task. onFinishInflate binds the edit box, tip text and
 * confirm button, so setMaxLength, setText and setTipsType do nothing before inflation. The task
 * disables input while the request runs and re-enables it afterwards. It then either gives the
 * accepted name to the listener or shows a tip chosen from the result code.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;

public class ViewSetUserName extends RelativeLayout {
	private EditText editText;

	private String userKey;

	private TextView tipsView;

	/**
	 * Upper limit on the name length in characters; used by the local check in submitUserName and
	 * in the type 5 tip text.
	 */
	private int maxLength = 32;

	private Button okButton;

	private OnUserNameListener listener;

	public ViewSetUserName(Context context) {
		super(context);
	}

	public ViewSetUserName(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewSetUserName(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Before inflation editText is null, so the new limit is dropped rather than stored for later.
	 * After inflation it limits typing through a length filter that replaces any existing filters.
	 */
	public void setMaxLength(int maxLength) {
		if (editText != null) {
			this.maxLength = maxLength;
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
	}

	public void setText(String txt) {
		if (editText != null) {
			editText.setText(txt);
		}
	}

	/**
	 * Type 0 shows the check hint in its own colour, types 1 to 5 show warnings in one shared
	 * colour, and any other value leaves the tip unchanged.
	 */
	public void setTipsType(int tipsType) {
		if (tipsView != null) {
			if (tipsType == 1) {
				tipsView.setText(getContext().getString(R.string.username_tools_warn_badfilterword));
				tipsView.setTextColor(-3976165);
			} else if (tipsType == 2) {
				tipsView.setText(getContext().getString(R.string.username_tools_warn));
				tipsView.setTextColor(-3976165);
			} else if (tipsType == 3) {
				tipsView.setText(getContext().getString(R.string.username_tools_warn_exist));
				tipsView.setTextColor(-3976165);
			} else if (tipsType == 0) {
				tipsView.setText(getContext().getString(R.string.username_tools_check));
				tipsView.setTextColor(-12961222);
			} else if (tipsType == 4) {
				tipsView.setText(getContext().getString(R.string.username_tools_warn_empty));
				tipsView.setTextColor(-3976165);
			} else if (tipsType == 5) {
				// The current maxLength is the format argument, so this tip follows setMaxLength.
				tipsView.setText(String.format(getContext().getString(R.string.username_tools_warn_maxlength), maxLength));
				tipsView.setTextColor(-3976165);
			}
		}
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		editText = (EditText) findViewById(R.id.setUserNameEdit);
		tipsView = (TextView) findViewById(R.id.setUserNameTips);
		okButton = (Button) findViewById(R.id.setUserNameOkBtn);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitUserName();
			}
		});
	}

	public void setOnEditListener(OnUserNameListener listener) {
		this.listener = listener;
	}

	public void showEditor() {
		setVisibility(VISIBLE);
	}

	public void hideEditor() {
		setVisibility(GONE);
	}

	/**
	 * With the listener gone, a request still in flight finishes without reporting a confirmed
	 * name.
	 */
	public void release() {
		listener = null;
	}

	/**
	 * While a name is being submitted the input and the confirm button are disabled.
	 */
	public void setEditState(boolean submitting) {
		editText.setEnabled(!submitting);
		okButton.setEnabled(!submitting);
	}

	/**
	 * An empty or too long name only shows its tip; any other name is sent to the server with the
	 * user key, and the listener hears it once the server accepts it.
	 */
	private void submitUserName() {
		// The name is trimmed before the checks, so "  abc  " is checked and sent as "abc", and a
		// name of only spaces counts as empty.
		String name = editText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			setTipsType(4);
		} else if (name.length() > maxLength) {
			setTipsType(5);
		} else {
			// Each tap that passes the checks starts a new task; the controls are disabled in
			// onPreExecute, not here.
			new UserNameTask(userKey, name).executeOnThreadPool();
		}
	}

	public interface OnUserNameListener {
		void onUserNameConfirm(String name);
	}

	/**
	 * Keeps its own copies of the key and name from when it was created, so a later setUserKey
	 * call does not change a request already started.
	 */
	class UserNameTask extends ThreadPoolTask<Void, Void, SimpleResult> {
		private String userKey;
		private String name;

		UserNameTask(String userKey, String name) {
			this.userKey = userKey;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			setEditState(true);
		}

		@Override
		protected SimpleResult doInBackground(Void... params) {
			return new MangaApi().setUserInfo(userKey, "name", name);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			setEditState(false);
			// Code 102 means the name is not allowed; any other failure counts as a taken name.
			if (result != null && result.retCode == 0) {
				if (listener != null) {
					listener.onUserNameConfirm(name);
				}
			} else if (result != null && result.retCode == 102) {
				setTipsType(2);
			} else {
				setTipsType(3);
			}
		}
	}
}
