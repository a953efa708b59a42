/*
 * Deletes one discussion entry on the server in the background and reports the outcome by toast, a
 * FileUtil dialog and an optional Listener. onPreExecute shows a progress dialog, doInBackground
 * posts a JSON request built from the logged-in user's key, pid and disid through MangaApi, and
 * onPostExecute dismisses the dialog, picks a message and calls onSuccess or onFailure. The
 * BaseResponse is the only data passed from the background step to the result step, and null means
 * nothing usable came back.
 */
package app.support2;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDiscussTask extends ThreadPoolTask {
    private Listener listener;
    private ProgressDialog progressDialog;
    private Context context;
    private int pid;
    private int disid;

    /**
     * Both callbacks get the ids this task was built with; failures carry retCode -1 when no
     * response was parsed.
     */
    public interface Listener {
        void onSuccess(int pid, int disid, int retCode, String message);
        void onFailure(int pid, int disid, int retCode, String message);
    }

    public DeleteDiscussTask(Context context, int pid, int disid) {
        this.context = context;
        this.pid = pid;
        this.disid = disid;
    }

    /**
     * 执行网络请求任务
     * @param args 任务参数
     * @return 任务结果
     */
    @Override
    protected Object doInBackground(Object ... args){
        BaseResponse resp = null;
        // Every early exit leaves resp null, which onPostExecute reports as a failure with code
        // -1.
        do {
            if(!UserManager.getInstance().isLoginValid()
                    || pid <= 0
                    || disid <= 0){
                break;
            }

            // 创建请求
            MangaApi mangaApi = new MangaApi();
            String userKey = UserManager.getInstance().getUser().getUserKey();
            int pid = this.pid;
            int disid = this.disid;
            String body = "";

            try {
                JSONObject j = new JSONObject();
                j.put("f", "func_userdiscussm");
                j.put("handle", "delete");
                j.put("userkey", userKey);
                j.put("pid", pid);
                j.put("disid", disid);
                j.put("ver", 2);
                body = j.toString();
            }
            catch (JSONException e) {
                break;
            }

            // An empty reply string is treated as a failed request and leaves resp null.
            String retData = mangaApi.postToServer(body);

            if(retData.equals(""))
                break;

            resp = BaseResponse.parse(retData);
        }
        while (false);
        return resp;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * 显示处理结果
     */
    @Override
    protected void onPostExecute(Object result){
        BaseResponse resp = (BaseResponse)result;
        super.onPostExecute(resp);

        if(progressDialog != null)
            progressDialog.dismiss();

        // A missing response or any non-zero retCode is a failure.
        if(resp == null || resp.retCode != 0){
            int retCode = resp == null ? -1 : resp.retCode;
            String retMessage = null;
            // The assignment inside the condition takes a non-empty msg as retMessage; the
            // formatted resource string with the code, e.g. -1 when no response arrived, is used
            // only when resp is null or msg is empty.
            if(resp == null ||
                    (retMessage = (!TextUtils.isEmpty(resp.msg)? resp.msg: null)) == null){
                retMessage = context.getString(2131689941, retCode);
            }

            Toast.makeText(context, retMessage, Toast.LENGTH_SHORT).show();
            if(listener != null)
                listener.onFailure(pid, disid, retCode, retMessage);
        }
        else{
            String message = TextUtils.isEmpty(resp.msg)?
                    context.getString(2131689942) : resp.msg;
            Toast.makeText(context, message , Toast.LENGTH_SHORT).show();

            if(listener != null){
                listener.onSuccess(pid, disid, 0, message);
            }
        }

        // Runs after the listener on every outcome, including a null response.
        FileUtil.showDialogFor(context, resp);
    }

    /**
     * 做准备
     */
    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        // A second execute of the same task object reuses the existing dialog, which is created
        // non-cancelable.
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(context, "",
                    context.getString(2131689954), true, false);
        }
        else{
            progressDialog.show();
        }
    }
}
