package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import ui.ActivityLauncher;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResponse;
import cn.elvetro.manga.logic.UserManager;

public class FragmentPostComment extends BukaHDBaseFragment implements View.OnClickListener {

    public interface CommentPostCallback {
        public void onCommentPosted(int subjectId, int replyType, int parentId, int replyId, String content);

        public void onCommentPostFailed(int subjectId, int replyType, int parentId, int replyId, String content);
    }

    private EditText commentInput;
    private Button submitButton;
    private Button closeButton;
    private LinearLayout progressLayout;
    private PostCommentTask postTask;
    private int subjectId;
    private int commentType;
    private int parentId;
    private int replyId;
    private String buttonText;
    private CommentPostCallback callback;

    class CommentLengthWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CharSequence str = commentInput.getText();

            double len = 0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if ((c <= '\u0000') || (c >= '\u007f')) {
                    len += 1;
                } else {
                    len += 0.5f;
                }
            }

            int cnt = (int) Math.round(len);

            if (cnt > 140) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }

            cnt -= 140;
            if (cnt > 0) {
                closeButton.setText(getString(R.string.tip_comment_charExceedNum, 140, cnt));
                closeButton.setTextColor(getResources().getColor(R.color.comment_warning_color));
            } else {
                closeButton.setText(buttonText);
                closeButton.setTextColor(getResources().getColor(R.color.comment_normal_color));
            }
        }
    }

    private void finishFragment() {
        hideKeyboard();
        if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(FragmentPostComment.this).commit();
        }
    }

    private void hideKeyboard() {
        if (commentInput == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void submitComment() {
        if (commentInput == null) {
            return;
        }

        String content = ActivityLauncher.getText(commentInput);
        if (content.length() < 5) {
            showAlert(getString(R.string.title_alert), getString(R.string.tip_comment_lengthInvalid), false, false);
            return;
        }

        // 避免重复发送
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String oldContent = settings.getString("lastcommentcontent", "");
        if (oldContent.equals(content)) {
            showAlert(getString(R.string.title_alert), getString(R.string.tip_comment_ignoreRepeatComment), false, false);
            return;
        }

        // 规则1: 1分钟内发送的评论达到4条
        long lastTime = AppPrefs.getInstance().getLastCommentTime(getActivity());
        long nowTime = System.currentTimeMillis();
        boolean rule1 = false;
        if (((Math.abs((nowTime - lastTime) / (60 * 1000)) < 1) && (AppPrefs.getInstance().getCommentCount(getActivity()) >= 4))) {
            rule1 = true;
        }

        if (rule1) {
            showAlert(getString(R.string.title_alert), getString(R.string.tip_comment_ignoreRepeatComment), false, false);
            return;
        }

        // 规则2: 多个回车换行
        boolean rule2 = false;
        if (content.indexOf("\n\n\n") > 0) {
            rule2 = true;
        } else {
            int existEnterCount = content.replaceAll("\n", "").length();
            int tooManyEnterCount = content.length() - existEnterCount;
            if (tooManyEnterCount > 15 || (tooManyEnterCount > 5 && ((existEnterCount / tooManyEnterCount * 1.0f) < 3))) {
                rule2 = true;
            }
        }

        if (rule2) {
            int tips = commentType == 0 ? R.string.tip_comment_commentSuccess : R.string.tip_comment_replySuccess;
            Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();
            finishFragment();
        } else {
            if (postTask != null) {
                postTask.cancel(true);
            }

            postTask = new PostCommentTask(content);
            postTask.executeOnThreadPool(new Void[0]);
        }
    }

    private void showAlert(String title, String msg, final boolean finish, boolean showDiscard) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                if (finish) {
                    finishFragment();
                }
            }
        });

        if (showDiscard) {
            alert.setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }
        alert.show();
    }

    // 发送中
    static void setSubmitting(FragmentPostComment frag, boolean isSubmitting) {
        if (frag.progressLayout != null) {
            frag.progressLayout.setVisibility(isSubmitting ? View.VISIBLE : View.GONE);
        }

        if (frag.commentInput != null) {
            frag.commentInput.setEnabled(!isSubmitting);
        }

        if (frag.submitButton != null) {
            frag.submitButton.setEnabled(!isSubmitting);
        }
    }

    // 有内容时提示
    public boolean confirmDiscard() {
        if (commentInput != null) {
            String content = commentInput.getText().toString().trim();
            if (content.length() >= 5) {
                showAlert(getString(R.string.title_alert), getString(commentType == 0 ? R.string.dialog_msg_confirmDiscard : R.string.dialog_discard_reply_msg),
                        true, true);
                return true;
            }
        }

        return false;
    }

    class PostCommentTask extends ThreadPoolTask {
        private String content;

        public PostCommentTask(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideKeyboard();
            setSubmitting(FragmentPostComment.this, true);
        }

        @Override
        protected Object doInBackground(Object... params) {
            MangaApi request = new MangaApi();

            String session = "";
            if (UserManager.getInstance().isLoginValid()) {
                session = UserManager.getInstance().getUser().getTitle();
            }

            return request.postDiscuss(subjectId, commentType, parentId, replyId, session, content, null);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setSubmitting(FragmentPostComment.this, false);
        }

        @Override
        protected void onPostExecute(Object result) {
            StatusResponse response = (StatusResponse) result;
            super.onPostExecute(response);
            setSubmitting(FragmentPostComment.this, false);
            if (isCancelled()) {
                return;
            }

            if (commentInput == null) {
                return;
            }

            if (response.retCode == 0) {
                int tips = commentType == 0 ? R.string.tip_comment_commentSuccess : R.string.tip_comment_replySuccess;
                Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();

                String content = ActivityLauncher.getText(commentInput);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("lastcommentcontent", content);
                editor.commit();

                // 1分钟内
                long lastTime = AppPrefs.getInstance().getLastCommentTime(getActivity());
                long nowTime = System.currentTimeMillis();
                if (Math.abs((nowTime - lastTime) / (60 * 1000)) < 1) {
                    int count = AppPrefs.getInstance().getCommentCount(getActivity());
                    AppPrefs.getInstance().setCommentCount(getActivity(), count + 1);
                } else {
                    editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    editor.putLong("lastcommenttime", nowTime);
                    editor.commit();
                    AppPrefs.getInstance().setCommentCount(getActivity(), 1);
                }

                if (callback != null) {
                    callback.onCommentPosted(subjectId, commentType, parentId, replyId, this.content);
                }

                finishFragment();
            } else {
                AlertDialog.Builder exitDlg = new AlertDialog.Builder(getActivity());
                exitDlg.setTitle(getString(R.string.title_alert));

                String msg = response.message;
                boolean login = response.success;

                if (msg == null || msg.equals("")) {
                    msg = getString(R.string.tip_comment_submitFailed, response.retCode);
                }
                exitDlg.setMessage(msg);

                exitDlg.setCancelable(false);

                if (login) {
                    exitDlg.setPositiveButton(getString(R.string.dialog_btn_user_login),
                            new PostCommentLoginListener(FragmentPostComment.this));

                }
                exitDlg.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
                exitDlg.show();

                if (callback != null) {
                    callback.onCommentPostFailed(subjectId, commentType, parentId, replyId, content);
                }
            }

            FileUtil.showDialogFor(getActivity(), response);
        }

    }

    public void setPostParams(int subjectId, int commentType, int parentId, int replyId, String buttonText, CommentPostCallback callback) {
        this.subjectId = subjectId;
        this.commentType = commentType;
        this.parentId = parentId;
        this.replyId = replyId;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submitComment();
                break;

            case R.id.btnPostClose:
                if (commentInput != null) {
                    String content = commentInput.getText().toString().trim();
                    if (content.length() >= 5) {
                        showAlert(getString(R.string.title_alert), getString(commentType == 0 ? R.string.dialog_msg_confirmDiscard : R.string.dialog_discard_reply_msg),
                                true, true);
                        return;
                    }
                }

                finishFragment();
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hd_include_new_comment_edit, container, false);

        progressLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        ((TextView) view.findViewById(R.id.tvLoadingMsg)).setText(R.string.message_brief_submitProgressing);

        closeButton = (Button) view.findViewById(R.id.btnPostClose);
        closeButton.setText(buttonText);
        closeButton.setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);

        commentInput = (EditText) view.findViewById(R.id.etContent);
        commentInput.addTextChangedListener(new CommentLengthWatcher());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (postTask != null) {
            postTask.cancel(true);
        }
        postTask = null;
        commentInput = null;
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        closeButton = null;
        if (submitButton != null) {
            submitButton.setOnClickListener(null);
        }
        submitButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        //弹出输入法
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);

        if (commentInput != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
        }
    }
}
