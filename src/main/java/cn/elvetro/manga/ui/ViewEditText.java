/*
 * Wraps an EditText with a clear icon that shows only while the field has focus and holds text.
 * The callback is an empty marker interface, and every listener that uses it casts it to
 * ActivitySelectDir2.EditTextCallback and works on that callback's activity. On focus, the
 * activity's footer shows and edit mode is entered; losing focus exits edit mode; the Done action
 * confirms the path; and the clear icon clears the activity's pathEdit. Without a callback, only
 * the clear-icon visibility logic runs.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;

public class ViewEditText extends RelativeLayout {

	private EditText editText;
	private ImageView clearButton;
	private RelativeLayout editBackground;
	/**
	 * Must be an ActivitySelectDir2.EditTextCallback, since every listener casts it to that type.
	 */
	private OnViewEditTextCallback callback;

    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_edittext, this, true);
		editText = (EditText)view.findViewById(R.id.edit_edit);
		clearButton = (ImageView)view.findViewById(R.id.edit_clear_edit_icon);
		editBackground = (RelativeLayout)view.findViewById(R.id.relative_layout_edit);
		
		editText.setOnFocusChangeListener(new FocusChangeListener());
		editText.addTextChangedListener(new TextChangedWatcher());
		editText.setOnEditorActionListener(new EditorActionListener());
		
		clearButton.setOnClickListener(new ClearButtonListener());
    }

	public void clearText() {
		editText.setText("");
	}
	
	public String getText() {
		return editText.getText().toString();
	}

	public void setEditTextBG(int BgId) {
		editBackground.setBackgroundResource(BgId);
	}

	public void setOnViewEditTextCallback(OnViewEditTextCallback callback) {
		this.callback = callback;
	}
	
	public void setText(String text) {
		editText.setText(text);
	}

	class ClearButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the activity's pathEdit rather than this view's own field; the icon is hidden
			// even when no callback is set.
			if (callback != null) {
				((ActivitySelectDir2.EditTextCallback)callback).activity.pathEdit.clearText();
			}
			clearButton.setVisibility(View.GONE);
		}
	}
	
	class FocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (callback != null) {
				ActivitySelectDir2.EditTextCallback selectDirCallback = (ActivitySelectDir2.EditTextCallback)callback;
            	// The footer follows focus, and a new click listener is attached to it each time
            	// focus is gained.
            	selectDirCallback.activity.footerView.setVisibility(hasFocus?View.VISIBLE:View.GONE);
				if (hasFocus) {
					ActivitySelectDir2.enterEditMode(selectDirCallback.activity);
					selectDirCallback.activity.footerView.setOnClickListener(new SelectDirClickListener(selectDirCallback));
				} else {
					ActivitySelectDir2.exitEditMode(selectDirCallback.activity);
				}
			}

			// Uses editText.hasFocus() rather than the argument, so on gaining focus the icon
			// shows even while the text is empty, until the next text change.
			clearButton.setVisibility((!editText.hasFocus())?View.GONE:View.VISIBLE);
    	}
	}
	
	class TextChangedWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The icon is hidden when the field is unfocused or empty. Example: deleting the last
			// character while focused hides it.
			clearButton.setVisibility((!editText.hasFocus() || s.length() == 0)?View.GONE:View.VISIBLE);
    	}

    	@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    	}

    	@Override
		public void afterTextChanged(Editable s) {
    	}
	}
	
	class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// Only the Done action with a callback set is consumed; any other case returns false
			// so the default handling runs. The confirmed text is read from the activity's
			// pathEdit.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (callback != null) {
					ActivitySelectDir2.EditTextCallback selectDirCallback = (ActivitySelectDir2.EditTextCallback)callback;
            		String text = selectDirCallback.activity.pathEdit.getText();
                	selectDirCallback.activity.confirmPath(text);
                	return true;
				}
			}
			
			return false;
		}
	}

	/**
	 * Declares no methods; every use casts it to ActivitySelectDir2.EditTextCallback.
	 */
	public interface OnViewEditTextCallback {
	}
}
