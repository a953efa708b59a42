/*
 * Sends a user registration request on a thread pool and hands the server's answer to an
 * AdCallback. register cancels any task still held before starting a new one, so only the latest
 * request reports back. The background step builds the JSON request, posts it through MangaApi and
 * parses a LoginResult2. onPostExecute then turns that result into one onAdEvent call.
 */
package cn.elvetro.manga.logic;

import app.support2.ThreadPoolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {
    /**
     * The latest task started by register; null before the first call.
     */
    private RegisterTask task = null;

    class RegisterTask extends ThreadPoolTask<Void, Integer, Object> {
        private AdCallback listener = null;
        private String password = "";
        private LoginResult2 result = null;
        private int type = 0;
        private String username = "";
        private String vcode = "";

        public RegisterTask(int type2, String usernameStr, String passwordStr, String vCode, AdCallback handler) {
            this.type = type2;
            this.username = usernameStr;
            this.password = passwordStr;
            this.vcode = vCode;
            this.listener = handler;
        }

        @Override
        protected Object doInBackground(Void... v) {
            // With a null username or password, nothing is sent and result stays null, which
            // onPostExecute reports as code -1.
            if (!(this.username == null || this.password == null)) {
                // Only the username is trimmed and lowercased; the password is sent as given.
                this.username = this.username.trim().toLowerCase();
                MangaApi api = new MangaApi();
                int i = this.type;
                String username2 = this.username;
                String password2 = this.password;
                String vcode2 = this.vcode;
                String data = "";
                // If building the JSON fails, data stays empty and the empty string is still
                // posted.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("f", "func_userregister");
                    obj.put("type", i);
                    obj.put("username", username2);
                    obj.put("password", password2);
                    obj.put("vcode", vcode2);
                    data = obj.toString();
                } catch (JSONException e) {
                }
                this.result = LoginResult2.parse(api.postToServer(data));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object v) {
            super.onPostExecute((Void) v);
            // A cancelled task reports nothing, even when its result has arrived.
            if (!isCancelled() && this.listener != null) {
                if (this.result == null) {
                    // A missing result maps to code -1, empty strings and user id 0.
                    this.listener.onAdEvent(-1, "", this.type, 0, "", "");
                    return;
                }
                this.listener.onAdEvent(this.result.retCode, this.result.message, this.type, this.result.userId, this.result.username, this.result.token);
            }
        }
    }

    public void cancelTask() {
        if (this.task != null) {
            // Passing true allows the running thread to be interrupted.
            this.task.cancel(true);
        }
    }

    public void register(int type, String username, String password, String vcode, AdCallback listener) {
        // Cancelling first keeps an earlier task from calling its listener once the new one
        // starts.
        cancelTask();
        this.task = new RegisterTask(type, username, password, vcode, listener);
        this.task.executeOnThreadPool(new Void[0]);
    }
}
