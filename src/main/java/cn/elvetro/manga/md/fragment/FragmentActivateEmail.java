/*
 * Dialog built around an email address and an optional message read from the arguments in
 * onCreate. The view shows the message as its title and wires a resend button and a confirm
 * button. Resend runs SendEmailTask on a thread pool, which calls MangaApi.getActivateUrl with the
 * stored email and toasts the server's message or a fallback string. Confirm and the toolbar's
 * navigation tap go to the host activity when it implements ActivateListener. Only the newest send
 * task is tracked: an unfinished one is cancelled before a new one starts and when the fragment is
 * destroyed.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;

public class FragmentActivateEmail extends BukaBaseDialogFragment implements View.OnClickListener {
    private String email;
    /**
     * This is separate from the inherited detach listener; the same activity can fill both in
     * onAttach.
     */
    private ActivateListener listener2;
    private String message;
    private SendEmailTask sendTask;

    class SendEmailTask extends ThreadPoolTask<Void, Void, BaseResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Void... voids) {
            return new MangaApi().getActivateUrl(FragmentActivateEmail.this.email);
        }

        @Override
        protected void onPostExecute(BaseResponse baseResponse) {
            String formatString;
            super.onPostExecute(baseResponse);
            // Failure is a null response or a non-zero retCode. A null response formats code -1
            // into the fallback string; a retCode of 5 with an empty msg formats 5.
            if (baseResponse == null || baseResponse.retCode != 0) {
                int code = baseResponse == null ? -1 : baseResponse.retCode;
                formatString = (baseResponse == null || TextUtils.isEmpty(baseResponse.msg)) ? FragmentActivateEmail.this.getString(2131690857, code) : baseResponse.msg;
            } else {
                // On success the server's msg is shown, or a fixed string resource when msg is
                // empty.
                formatString = TextUtils.isEmpty(baseResponse.msg) ? FragmentActivateEmail.this.getString(2131690858) : baseResponse.msg;
            }
            Toast.makeText(FragmentActivateEmail.this.getActivity(), formatString, Toast.LENGTH_SHORT).show();
        }
    }

    public interface ActivateListener {
        void onConfirm();

        void onNavigateBack();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActivateListener) {
            this.listener2 = (ActivateListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.email = args.getString("key_email");
            this.message = args.getString("key_msg");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493037, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentActivateEmail.this.listener2 != null) {
                    FragmentActivateEmail.this.listener2.onNavigateBack();
                }
            }
        });
        if (!TextUtils.isEmpty(this.message)) {
            ((TextView) view.findViewById(R.id.title)).setText(this.message);
        }
        view.findViewById(R.id.mail_resend).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (this.listener2 != null) {
                    this.listener2.onConfirm();
                    return;
                }
                return;
            case R.id.mail_resend:
                // Only an existing, unfinished task is cancelled before the replacement starts, so
                // the field always points at the newest request.
                if (!(this.sendTask == null || this.sendTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    this.sendTask.cancel(true);
                }
                this.sendTask = new SendEmailTask();
                this.sendTask.executeOnThreadPool(new Void[0]);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unfinished request is cancelled on destroy, because its result handler reads this
        // fragment's activity and strings.
        if (this.sendTask != null && this.sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.sendTask.cancel(true);
            this.sendTask = null;
        }
    }
}
