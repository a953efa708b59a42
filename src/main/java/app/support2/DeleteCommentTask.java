/*
 * Deletes one of the logged-in user's comments off the main thread. onPreExecute shows a blocking
 * progress dialog, doInBackground posts a JSON delete request and parses the reply, and
 * onPostExecute dismisses the dialog, toasts the result and reports it to the optional
 * DeleteListener. A null result covers every failure before a parsed reply: not logged in, a
 * non-positive comment id, a JSON error or an empty response. It is reported as a failure with
 * code -1.
 */
package app.support2;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评论删除任务
 */
public class DeleteCommentTask extends ThreadPoolTask {

    /**
     * Both callbacks receive the comment id, the return code and the same message that was just
     * toasted; the success callback always gets code 0.
     */
    public interface DeleteListener {

        /**
         * 删除成功
         */
        void onDeleteSucceeded(int commentId, int retCode, String msg);

        /**
         * 删除失败
         */
        void onDeleteFailed(int commentId, int retCode, String msg);
    }

    private Context context;
    private int commentId;
    private DeleteListener listener;
    private ProgressDialog progressDialog;

    public DeleteCommentTask(Context context, int commentId) {
        this.context = context;
        this.commentId = commentId;
    }

    @Override
    protected Object doInBackground(Object... params) {
        BaseResponse ret = null;
        boolean isLogined = UserManager.getInstance().isLoginValid();
        if (!isLogined || commentId <= 0) {
            return ret;
        }

        MangaApi requester = new MangaApi();
        String deleteRequest;
        String userkey = UserManager.getInstance().getUser().getUserKey();
        int cid = this.commentId;
        // 评论删除接口
        try {
            // Builds a request body such as
            // {"f":"func_userdiscussm","handle":"delete","userkey":"...","cid":42,"ver":2}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("f", "func_userdiscussm");
            jsonObject.put("handle", "delete");
            jsonObject.put("userkey",userkey);
            jsonObject.put("cid",cid);
            jsonObject.put("ver", 2);

            deleteRequest = jsonObject.toString();
        } catch (JSONException e) {
            return ret;
        }
        String response = requester.postToServer(deleteRequest);
        // An empty reply leaves ret null, which onPostExecute treats as a failure.
        if (!response.equals("")) {
            ret = BaseResponse.parse(response);
        }

        return ret;
    }

    /**
     * Must be set before the task finishes for any callback to fire; a null listener gets none.
     */
    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object o) {
        BaseResponse ret = (BaseResponse)o;
        super.onPostExecute(ret);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (ret != null && ret.retCode == 0) {
            // The server's message wins, and an empty one falls back to the local success text.
            String msg = TextUtils.isEmpty(ret.msg) ? context.getString(R.string.MyCommentListActivity_deleteSucceeded) : ret.msg;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onDeleteSucceeded(commentId, 0, msg);
            }
        } else {
            // For example, no reply gives code -1, and the toast shows the connection error tip
            // formatted with -1.
            int retCode = ret == null ? -1 : ret.retCode;
            String msg = ret == null || TextUtils.isEmpty(ret.msg) ? context.getString(
                    R.string.app_net_connect_error_code_tip, retCode) : ret.msg;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onDeleteFailed(commentId, retCode, msg);
            }
        }

        // Runs for success and failure alike, so it may receive null.
        FileUtil.showDialogFor(context, ret);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progressDialog == null) {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it; when
            // the task already has a dialog, it is shown again.
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.MyCommentListActivity_deleteProgressTips), true, false);
        } else {
            progressDialog.show();
        }
    }
}
