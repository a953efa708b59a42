/*
 * Connects the views of ActivityEditFeedback to its fields, updates the character count while the
 * user types, and checks the input before sending. The submit click needs non-empty text in both
 * the content field and the contact field before it starts a SubmitTask. unbind clears every field
 * and listener it set and throws if it is called a second time.
 */
package cn.elvetro.manga.download.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivityEditFeedback_ViewBinding implements Unbinder {
    private ActivityEditFeedback target;

    /**
     * Kept with feedbackWatcher so unbind can remove that same watcher instance.
     */
    private View feedbackEtView;
    private TextWatcher feedbackWatcher;

    private View submitView;

    @UiThread
    public ActivityEditFeedback_ViewBinding(final ActivityEditFeedback target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);

        // The view is looked up first because it receives both the field and the text watcher.
        view = Utils.findRequiredView(source, R.id.content_et, "field 'feedbackEt' and method 'afterFeedbackTextChange'");
        target.feedbackEt = Utils.castView(view, R.id.content_et, "field 'feedbackEt'", EditText.class);
        feedbackEtView = view;
        feedbackWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // show the current length of the feedback text
                int length = target.feedbackEt.getText().toString().length();
                // Fills a format string with the current length, for example 42 after 42
                // characters.
                target.feedbackTextNumTv.setText(target.getString(2131690065, Integer.valueOf(length)));
            }
        };
        ((TextView) view).addTextChangedListener(feedbackWatcher);

        target.feedbackTextNumTv = Utils.findRequiredViewAsType(source, R.id.feedback_text_num, "field 'feedbackTextNumTv'", TextView.class);
        target.contactEt = Utils.findRequiredViewAsType(source, R.id.contact_et, "field 'contactEt'", EditText.class);

        submitView = Utils.findRequiredView(source, R.id.submit_btn, "method 'onClickSubmit'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                String content = target.feedbackEt.getText().toString();
                // An empty message stops here with a short toast, so the contact field is not
                // checked.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(target, 2131690062, Toast.LENGTH_SHORT).show();
                } else {
                    String contact = target.contactEt.getText().toString();
                    if (TextUtils.isEmpty(contact)) {
                        Toast.makeText(target, 2131689919, Toast.LENGTH_SHORT).show();
                    } else {
                        // SubmitTask is an inner class, so it is created through the activity
                        // instance and then run on the thread pool.
                        target.new SubmitTask(content, contact).executeOnThreadPool(new Void[0]);
                    }
                }
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // this.target is cleared before anything else so that a second call hits the exception
        // above.
        ActivityEditFeedback target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.titleTv = null;
        target.feedbackEt = null;
        target.feedbackTextNumTv = null;
        target.contactEt = null;

        ((TextView) feedbackEtView).removeTextChangedListener(feedbackWatcher);
        feedbackWatcher = null;
        feedbackEtView = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
