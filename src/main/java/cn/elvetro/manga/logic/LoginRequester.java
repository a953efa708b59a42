/*
 * Runs one login request at a time on the thread pool. login cancels any pending task before
 * starting a new one, and the task posts a JSON command to the server, parses the reply into a
 * LoginResult2 and hands its fields to the callback when it completes. Type 1 sends a phone number
 * with a verification code and type 2 a username with a password; any other type sends nothing.
 */
package cn.elvetro.manga.logic;

import app.support2.ThreadPoolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequester {
    private LoginTask task = null;

    public void login(int loginType,String str_user,String str_pwd,String verifyCode,ResultCallback2 callback)
    {
        // Cancelling first means an earlier attempt that finishes late never reaches its callback,
        // because onPostExecute checks isCancelled.
        this.cancel();
        this.task = new LoginTask(loginType,str_user, str_pwd, verifyCode,callback);
        task.executeOnThreadPool();
    }

    public void cancel()
    {
        if (task != null)
            task.cancel(true);
    }

    //命令-用户登陆
    class LoginTask extends ThreadPoolTask<Void, Object,Object> {
        private String account = "";
        private String password = "";
        private int loginType;
        private String verifyCode;
        ResultCallback2 callback = null;
        private LoginResult2 result = null;

        //构造函数
        public LoginTask(int _loginType,String account, String password, String verifyCode,ResultCallback2 callback) {
            this.account = account;
            this.password = password;
            this.callback = callback;
            loginType = _loginType;
            this.verifyCode = verifyCode;
        }

        /**
         * The request is skipped when account or callback is null, or when the code or password
         * that the login type needs is null; result then stays null and the callback receives -1.
         */
        @Override
        protected Object doInBackground(Void... params) {
            //类型1：手机验证码登录，类型2：用户名密码登录
            if (account != null && callback != null && !(loginType == 1 && verifyCode == null)&&
                    !(loginType == 2&&this.password==null) ) {
                // Both login types trim and lowercase the account, so " User@X " is sent as
                // "user@x".
                account = account.trim().toLowerCase();
                MangaApi client = new MangaApi();

                switch (loginType){
                    case 1:
                    {
                        String postText = "";
                        JSONObject objJson = new JSONObject();
                        try {
                            objJson.put("f", "func_messagelogin");
                            objJson.put("phone_num", account);
                            objJson.put("vcode", verifyCode);

                            postText = objJson.toString();

                        } catch (JSONException e) {

                        }
                        LoginResult2 obj_result = LoginResult2.parse(client.postToServer(postText));
                        result = obj_result;
                    }
                    break;
                    case 2:
                    {
                        String postText = "";
                        JSONObject objJson = new JSONObject();
                        try {
                            objJson.put("f", "func_bukauserlogin");
                            objJson.put("username", account);
                            objJson.put("password", password);

                            postText = objJson.toString();

                        } catch (JSONException e) {

                        }
                        LoginResult2 obj_result = LoginResult2.parse(client.postToServer(postText));
                       result = obj_result;
                    }
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object taskResult) {

            // A cancelled task stays silent. A null result is reported as code -1 with empty
            // strings and user id 0.
            if (callback != null && !isCancelled()) {
                if (this.result == null)
                    this.callback.onResult(-1, "", 0, "","");
                else
                    this.callback.onResult(this.result.retCode, this.result.message, this.result.userId, this.result.username, this.result.token);
            }
        }
    }
}
