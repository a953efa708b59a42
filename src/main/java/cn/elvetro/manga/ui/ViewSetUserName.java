package cn.elvetro.manga.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;

/**
 * Username input view whose tip line shows the outcome of a name check.
 */
public class ViewSetUserName extends RelativeLayout {
	private EditText editText;

	private String userKey;

	private TextView tipsView;

	private int maxLength = 32;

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
	 * Ignored when editText is null, so maxLength keeps its previous value and the tip for type 5
	 * reports that value.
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
	 * Types 1 to 5 show a warning in one colour, type 0 the check prompt in another; any other
	 * value leaves the tip unchanged.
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
				// The max-length message is formatted with the current maxLength, 32 unless
				// setMaxLength ran with a loaded editText.
				tipsView.setText(String.format(getContext().getString(R.string.username_tools_warn_maxlength), maxLength));
				tipsView.setTextColor(-3976165);
			}
		}
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

}
