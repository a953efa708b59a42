/*
 * Lets a logged-in user change their password. Three inputs are checked as the user types and when
 * they lose focus: each must be 6 to 16 characters, and the new and confirm values must match.
 * showPasswordError recolors the fields and sets one shared error text. submitPasswordChange
 * repeats those checks and starts a ChangePasswordTask on a thread pool, which salts both
 * passwords with the user's open id and posts them as JSON. On the UI thread, ret code 0 logs the
 * user out and returns to the main screen, while other codes or no response show an error.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResponse;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

 public class ActivityChangePassword extends BukaTranslucentActivity implements View.OnFocusChangeListener {
     public static final int defaultResult = Activity.RESULT_CANCELED;

     private TextView errorText;
     private EditText currentPasswordInput;
     private EditText newPasswordInput;
     private EditText confirmPasswordInput;

     /**
      * Created by the task's onPreExecute when it is still null, and dismissed in onPostExecute.
      */
     private ProgressDialog progressDialog;
     /**
      * Kept so that repeated taps do not start a second request while one is pending or running.
      */
     private ChangePasswordTask submitTask;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_change_password);

         // Continues only for a logged-in user, since the task later reads that user's open id.
         if (!UserManager.getInstance().isLoginValid()) {
             return;
         }

         Toolbar toolbar = findViewById(R.id.toolbar);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 ActivityChangePassword.this.finish();
             }
         });

         findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 submitPasswordChange(ActivityChangePassword.this);
             }
         });

         currentPasswordInput = (EditText) findViewById(R.id.current_password);
         currentPasswordInput.setOnFocusChangeListener(this);
         currentPasswordInput.addTextChangedListener(new PasswordTextWatcher(currentPasswordInput));

         newPasswordInput = (EditText) findViewById(R.id.new_password);
         newPasswordInput.setOnFocusChangeListener(this);
         newPasswordInput.addTextChangedListener(new PasswordTextWatcher(newPasswordInput));

         confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
         confirmPasswordInput.setOnFocusChangeListener(this);
         confirmPasswordInput.addTextChangedListener(new PasswordTextWatcher(confirmPasswordInput));

         errorText = (TextView) findViewById(R.id.textview_error);

         StatsReporter.getInstance();
     }

     @Override
     protected void onDestroy() {
         super.onDestroy();
         StatsReporter.getInstance();
     }

     @Override
     public void onFocusChange(View view, boolean hasFocus) {
         // Runs when a field loses focus: a non-empty value of the wrong length is flagged on that
         // field; otherwise a new/confirm mismatch is flagged on the confirm field. Empty fields
         // are not flagged here.
         if (!hasFocus && view instanceof EditText) {
             EditText editText = (EditText) view;
             String editable = editText.getText().toString();
             boolean isEmpty = editable == null || editable.equals("");
             if (!isEmpty && !isValidPassword(editable)) {
                 editText.setTextColor(0xFFC3541B);
                 showPasswordError(editText, 2);
                 return;
             }

             String currentPassword = currentPasswordInput.getText().toString();
             String newPassword = newPasswordInput.getText().toString();
             String confirmPassword = confirmPasswordInput.getText().toString();
             // A mismatch is reported only once both values have valid lengths; "abcdef" against
             // "abcdeg" is flagged, but "abc" against "abcdef" is not.
             if (isValidPassword(newPassword) && isValidPassword(confirmPassword)
                     && !newPassword.equals(confirmPassword)) {
                 showPasswordError(confirmPasswordInput, 3);
             }
         }
     }

     /**
      * 只验证密码长度!!!
      */
     private boolean isValidPassword(String password) {
         // Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
         return (password.length() >= 6 && password.length() <= 16);
     }

     /**
      * Resets all three fields to white before marking one, so only the latest error stays
      * highlighted. Codes 3 (mismatch) and 2 (length) color the given field. Code 120 and any
      * other code only set the message, so those accept a null editText; any code besides 3, 2 and
      * 120 shows the network error text.
      */
     private void showPasswordError(EditText editText, int errorCode) {
         currentPasswordInput.setTextColor(getResources().getColor(R.color.text_white));
         newPasswordInput.setTextColor(getResources().getColor(R.color.text_white));
         confirmPasswordInput.setTextColor(getResources().getColor(R.color.text_white));
         if (errorCode == 3) {
             editText.setTextColor(0xFFC3541B);
             errorText.setText(R.string.confirm_password_not_same);
         } else if (errorCode == 2) {
             editText.setTextColor(0xFFC3541B);
             errorText.setText(R.string.warning_password_length);
         } else if (errorCode == 120) {
             errorText.setText(R.string.warning_password_error_120);
         } else {
             errorText.setText(R.string.error_network);
         }
     }

     /**
      * One watcher per field; it remembers its field so that an edit clears that field's highlight
      * and the shared error text.
      */
     class PasswordTextWatcher implements TextWatcher {
         private EditText watchedInput;

         public PasswordTextWatcher(EditText input) {
             watchedInput = input;
         }

         @Override
         //edit文本改变后
         public void afterTextChanged(Editable s) {
             watchedInput.setTextColor(getResources().getColor(R.color.text_white));
             errorText.setText("");

             // Only edits to the confirm field re-check the match while typing; edits to the new
             // field wait for focus loss or submit.
             if (watchedInput == confirmPasswordInput) {
                 String currentPassword = currentPasswordInput.getText().toString();
                 String newPassword = newPasswordInput.getText().toString();
                 String confirmPassword = confirmPasswordInput.getText().toString();
                 if (isValidPassword(newPassword) && isValidPassword(confirmPassword)
                         && !newPassword.equals(confirmPassword)) {
                     showPasswordError(confirmPasswordInput, 3);
                 }
             }
         }

         //edit文本改变前
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         //edit文本正在改变
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

     }


     /**
      * Static helper that takes the activity explicitly; it validates the three fields and then
      * starts or keeps the request task.
      */
     static void submitPasswordChange(ActivityChangePassword activity){

         String currentPassword = activity.currentPasswordInput.getText().toString();
         String newPassword = activity.newPasswordInput.getText().toString();
         String confirmPassword = activity.confirmPasswordInput.getText().toString();

         // All three values must be non-empty; if any is empty, the tap does nothing and shows no
         // message.
         boolean isReady = !TextUtils.isEmpty(currentPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword);
         // Checks run in field order and the first failure wins, so at most one error is shown per
         // tap.
         if (isReady) {
             if (!activity.isValidPassword(currentPassword)) {
                 isReady = false;
                 activity.showPasswordError(activity.currentPasswordInput, 2);
             } else if (!activity.isValidPassword(newPassword)) {
                 isReady = false;
                 activity.showPasswordError(activity.newPasswordInput, 2);
             } else if (!activity.isValidPassword(confirmPassword)) {
                 isReady = false;
                 activity.showPasswordError(activity.confirmPasswordInput, 2);
             } else if (!newPassword.equals(confirmPassword)) {
                 isReady = false;
                 activity.errorText.setText(R.string.confirm_password_not_same);
             }
         }

         if (isReady) {
             // A new task is created only when none exists or the last one has finished; a pending
             // or running task is kept.
             if (null == activity.submitTask || activity.submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                 activity.submitTask = activity
                         .new ChangePasswordTask(activity.currentPasswordInput.getText().toString(),
                         activity.newPasswordInput.getText().toString());
             }
             // Only a not-yet-started task is executed, since an AsyncTask can run once; a tap
             // during a running request therefore does nothing.
             if (activity.submitTask.getStatus() == AsyncTask.Status.PENDING)
                 activity.submitTask.executeOnThreadPool();
         }


     }

     class ChangePasswordTask extends ThreadPoolTask<Void, Void, SimpleResponse> {
         private String oldPassword;
         private String newPassword;

         public ChangePasswordTask(String oldPassword, String newPassword) {
             this.oldPassword = oldPassword;
             this.newPassword = newPassword;
         }

         @Override
         protected SimpleResponse doInBackground(Void... params) {
             SimpleResponse response = null;
             String openId = UserManager.getInstance().getUser().getOpenId();
             // Both passwords go into the request as md5Salted values keyed by the open id; the
             // entered text itself is not put in the JSON.
             String opw = BukaUtils.md5Salted(openId, oldPassword);
             String npw = BukaUtils.md5Salted(openId, newPassword);
             MangaApi api = new MangaApi();

             String apiContent = "";
             // "f" names the server function, and openid, opw and npw are its arguments.
             try {
                 JSONObject apiObject = new JSONObject();
                 apiObject.put("f", "func_usersetpassword");
                 apiObject.put("openid", openId);
                 apiObject.put("opw", opw);
                 apiObject.put("npw", npw);

                 apiContent = apiObject.toString();
             } catch (JSONException e) {
                 // A failure building the JSON returns null, which onPostExecute reports with the
                 // network error text.
                 return response;
             }
             try {
                 String responseString = api.postToServer(apiContent);
                 // An empty reply or unparsable JSON leaves response null; a reply without "ret"
                 // yields a SimpleResponse that keeps its initial retCode.
                 if (!responseString.equals("") && !responseString.equals("")) {
                     SimpleResponse parsed = new SimpleResponse();
                     JSONObject jsonObject = new JSONObject(responseString);
                     if (jsonObject.has("ret")) {
                         parsed.retCode = jsonObject.getInt("ret");
                     }
                     response = parsed;
                 }

             } catch (JSONException e) {

             }
             return response;
         }

         /**
          * Runs on the UI thread after the request and closes the progress dialog before reporting
          * the result.
          */
         protected void onPostExecute(SimpleResponse response) {
             super.onPostExecute(response);
             if (progressDialog != null) {
                 progressDialog.dismiss();
             }

             if (response != null) {
                 // 0 means success; 120 has its own message; any other code, or a null response,
                 // falls back to the network error text.
                 if (response.retCode == 0) {
                     ActivityChangePassword.this.logoutActivity();
                 } else if (response.retCode == 120) {
                     showPasswordError(null, 120);
                 } else {
                     showPasswordError(null, -1);
                 }
             } else {
                 showPasswordError(null, -1);
             }
         }

         /**
          * The dialog can be neither cancelled nor dismissed by touching outside it, so the user
          * waits for the result.
          */
         protected void onPreExecute() {
             super.onPreExecute();
             if (progressDialog == null) {
                 progressDialog = new ProgressDialog(ActivityChangePassword.this);
                 progressDialog.setMessage(getString(R.string.changing_password));
                 progressDialog.setIndeterminate(true);
                 progressDialog.setCanceledOnTouchOutside(false);
                 progressDialog.setCancelable(false);
                 progressDialog.show();

             }
         }

     }

     // Password changed: sign out and return to the main screen
     private void logoutActivity() {
         // Logs out before starting ActivityMain, so the main screen opens signed out; CLEAR_TOP
         // removes activities above an existing main instance, which receives extra_task 101, and
         // finish closes this screen.
         UserManager.getInstance().logout(this);
         Toast.makeText(this, 2131689786, Toast.LENGTH_LONG).show();
         Intent intent = new Intent(this, ActivityMain.class);
         intent.putExtra("extra_task", 101);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
     }

     @Override
     protected void onPause() {
         super.onPause();
     }

     @Override
     protected void onResume() {
         super.onResume();
     }

 }
