/*
 * Screen for viewing and editing the signed-in user's profile, driven by the user object held by
 * UserManager. refreshUserInfo copies that object into the views and decides which rows and VIP
 * controls appear. Row clicks open picker, editor or dialog screens, and picked images flow
 * through a crop step into background upload tasks. On success, the upload tasks, the toggle tasks
 * and the field task for gender or birthday write the new value into the shared user, persist it
 * through UserManager and call notifyLogout; the registered UserInfoListener answers by calling
 * refreshUserInfo again. The listener is added in onCreate after the first refresh and removed in
 * onDestroy, where pending field and upload tasks are also cancelled.
 */
package cn.elvetro.manga.download.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.R;

import app.support.ImageLoader;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.album.ImageItem;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.ui.ActivityChangePassword;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all editable rows itself; onClick dispatches by view id.
 */
public class ActivityUserEditor extends BukaTranslucentActivity implements View.OnClickListener{
	public final static int NONE=0;
	/**
	 * Fixed scratch files in the temp directory: the cropped head JPEG, a copied GIF head, the
	 * cropped banner and a banner processing file. The upload tasks delete their file when they
	 * finish, and a cancelled crop deletes its target.
	 */
	private final static String headTempJpgPath = PathConfig.getTempDir()+"headTemp.jpg";
	private final static String headTempGifPath = PathConfig.getTempDir()+"headTemp.gif";
	private final static String backgroundTempPath = PathConfig.getTempDir()+"backgroundTemp.jpg";
	private final static String backgroundProcessTempPath = PathConfig.getTempDir()+"backgroundProcessTemp.jpg";
	private TextView userIdView;
	private SimpleDraweeView headView;
	private TextView nicknameView;
	private TextView genderView;
	private TextView birthdayView;
	private TextView regionView;
	private TextView introView;
	private TextView changePasswordView;
	private TextView vipTitleView;
	private TextView phoneView;
	private Button vipButton;
	private View vipLayout;
	private LinearLayout phoneLayout;
	
	private RadioButton flagOneRadio;
	private RadioButton flagTwoRadio;
	
	private ProgressDialog progressDialog;
	/**
	 * Snapshot of the user taken by the last refreshUserInfo; onClick reads the current gender and
	 * birthday from it rather than from UserManager.
	 */
	ComicInfo userInfo;
	
	/**
	 * Creates the indeterminate progress dialog on first use and re-shows the same instance
	 * afterwards, so overlapping tasks share one dialog and the first to finish dismisses it.
	 */
	private void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, null, getString(R.string.doing_operation), true);
		}else{
			progressDialog.show();
		}	
	}
	
	private void dismissProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Returns true for null, for the empty string and for text made only of whitespace such as a
	 * few spaces and a tab; any other character makes it false.
	 */
	private static boolean isBlank(String text){
		if(text!=null){
			for(int index=0; index<text.length(); index++){
				if(!Character.isWhitespace(text.charAt(index))){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Re-reads the user from UserManager and rebuilds every row; it runs once from onCreate and
	 * again whenever a task calls notifyLogout. The birthday, region, intro and phone texts come
	 * from getShareUrl, getBannerUrl, getNote and getIconUrl, and the head image from getTagLine.
	 */
	private void refreshUserInfo(){
		userInfo = UserManager.getInstance().getUser();
		userIdView.setText(String.valueOf(userInfo.getSortOrder()));
		ImageLoader.playAnimatedImage(headView, userInfo.getTagLine());
		nicknameView.setText(userInfo.getAuthorName());
		// Status 1 and 2 pick the two gender labels; any other value, including 0, shows the third
		// label.
		switch (userInfo.getStatus()) {
		case 1:
			genderView.setText(R.string.boy);
			break;
		case 2:
			genderView.setText(R.string.girl);
			break;
		default:
			genderView.setText(R.string.save_mystery);
			break;
		}
		birthdayView.setText(userInfo.getShareUrl());
		regionView.setText(userInfo.getBannerUrl());
		introView.setText(userInfo.getNote());
		
		phoneView.setText(userInfo.getIconUrl());
		// The phone row shows only when getIconUrl is non-empty, and the change-password row only
		// when getChapterCount is exactly 1.
		phoneLayout.setVisibility(TextUtils.isEmpty(UserManager.getInstance().getUser().getIconUrl())?View.GONE:View.VISIBLE);
		changePasswordView.setVisibility(userInfo.getChapterCount()==1?View.VISIBLE:View.GONE);
		
		// The VIP block hides only when both rows above are hidden, that is with no phone value
		// and a chapter count other than 1.
		if(TextUtils.isEmpty(UserManager.getInstance().getUser().getIconUrl())
				&& userInfo.getChapterCount()!=1){
			vipLayout.setVisibility(View.GONE);
		}
		else
		{
			vipLayout.setVisibility(View.VISIBLE);
		}
		//显示vip信息页面
		if(UserManager.getInstance().getUser().getPageNo()==1)
		{
			// With getPageNo equal to 1 the title row takes the clicks and the VIP button is
			// hidden and detached; the else branch swaps the two, so only one of them responds to
			// taps.
			findViewById(2131298169).setOnClickListener(this);
			vipButton.setOnClickListener(null);
			vipTitleView.setVisibility(View.VISIBLE);
			vipButton.setVisibility(View.GONE);
			//显示vip称号
			String vip_title = UserManager.getInstance().getUser().getToken();
			// An empty token falls back to the hint text.
			if(TextUtils.isEmpty(vip_title)){
				vipTitleView.setText(R.string.userinfo_banner_hint);
			}
			else{
				vipTitleView.setText(vip_title);
			}
		}
		else
		{
			findViewById(2131298169).setOnClickListener(null);
			vipButton.setOnClickListener(this);
			vipTitleView.setVisibility(View.GONE);
			vipButton.setVisibility(View.VISIBLE);
		}
		
		refreshFlagChecks();
	}
	
	/**
	 * Sets each radio from one bit of getLevel, bit 1 for the first and bit 2 for the second,
	 * checked when the bit is clear. For example level 2 checks the first radio and unchecks the
	 * second.
	 */
	private void refreshFlagChecks() {
		int flags = UserManager.getInstance().getUser().getLevel();
		
		boolean flagOneChecked=(flags & 1) != 1;
		flagOneRadio.setChecked(flagOneChecked);
		

		boolean flagTwoChecked=(flags & 2) != 2;
		flagTwoRadio.setChecked(flagTwoChecked);
	}

	/**
	 * Connects UserManager's notifyLogout broadcast to this screen so each saved change repaints
	 * the views; kept in a field so the same instance can be removed in onDestroy.
	 */
	private class UserInfoListener implements UserManager.LogoutListener{
		@Override
		public void onLogout() {
			refreshUserInfo();
		}
	}
	
	/**
	 * Drives the two image flows: 1000 (picked head) leads to a crop returning as 1001, 1005
	 * (picked banner) to a crop returning as 1006, and 1001 and 1006 start the uploads. Results
	 * for other request codes only reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000){
			if(resultCode==RESULT_OK){
				// The picker must return exactly one non-empty path; anything else leaves the head
				// unchanged.
				ArrayList<String> pathList = data.getStringArrayListExtra("select_pic_item");
				if(pathList!=null && pathList.size()==1 && !TextUtils.isEmpty(pathList.get(0))){
					String path = pathList.get(0);
                    Uri selectUri = Uri.parse(path);
                    final ImageItem imageItem = DocumentUtils.getImageItem(this, selectUri);
                    // Only images under 5,248,000 bytes are checked for the GIF shortcut; larger
                    // files, GIF or not, go through the crop step.
                    if (imageItem.size < 5248000) {//约5M

                        String suffix = imageItem.path;
                        // Reduces the item path to its extension: "/pics/a.gif" gives "gif", while
                        // "/pics.d/a" gives "" because its last dot comes before the last
                        // separator. A blank path is kept as it is and cannot match gif.
                        if (!isBlank(suffix)) {
                            int lastPoint = suffix.lastIndexOf('.');
                            int lastSeparator = suffix.lastIndexOf(File.separator);
                            if (lastPoint != -1 && (lastSeparator < lastPoint)) {
                                suffix = suffix.substring(lastPoint + 1);
                            } else {
                                suffix = "";
                            }
                        }

                        // GIFs skip cropping: the source is copied into the GIF temp file and
                        // uploaded unchanged, replacing any head upload still running.
                        if ("gif".equalsIgnoreCase(suffix)) {//直接上传gif
                            if (headUploadTask != null) {
                                headUploadTask.cancel(true);
                            }

                            // If the stream cannot be opened nothing is uploaded, but the return
                            // below still skips the crop.
                            InputStream in = DocumentUtils.openInputStream(selectUri);
                            if (in != null) {
                                File outFile = new File(headTempGifPath);
                                FileUtil.copyStreamToFile(in, outFile);
                                headUploadTask = new UploadHeadTask(UserManager.getInstance().getUser().getTitle(), headTempGifPath);
                                headUploadTask.executeOnThreadPool();
                            }

                            return;
                        }
                    }

                    // All other images are cropped to a square 400 by 400 JPEG written to the head
                    // temp file, whose parent directories are created first. That file is exposed
                    // through the app's FileProvider and the URI is granted so the crop activity
                    // may write to it.
                    String savePath = headTempJpgPath;
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(selectUri, "image/*");// 已经选择的图片Uri
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 400);// 输出图片大小
                    intent.putExtra("outputY", 400);
                    intent.putExtra("scale", true);
                    intent.putExtra("noFaceDetection", false);
                    FileUtil.ensureParentDirs(savePath);
                    File saveFile = new File(savePath);
                    Uri saveFileUri = FileProvider.getUriForFile(this, "cn.elvetro.manga.ui.fileprovider", saveFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, saveFileUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
                    BukaUtils.grantUriToActivities(this, intent, saveFileUri);
					startActivityForResult(intent, 1001);
				}
			}
			
		}
		else if(requestCode==1001){
			// A finished crop replaces any running head upload with one for the JPEG temp file; a
			// cancelled crop just deletes that file.
			if(resultCode==RESULT_OK){
				if(headUploadTask!=null){
					headUploadTask.cancel(true);
				}
				headUploadTask = new UploadHeadTask(UserManager.getInstance().getUser().getTitle(),headTempJpgPath);
				headUploadTask.executeOnThreadPool();
			}
			else{
				FileUtil.deletePath(headTempJpgPath);
			}
			
		}
		else if(requestCode==1005)
		{//选取用户个人版图
            // Same flow as the head crop, but with a 2:1 frame, 1080 by 540 output to the banner
            // temp file and face detection turned off.
            if(resultCode==RESULT_OK){
                ArrayList<String> pathList = data.getStringArrayListExtra("select_pic_item");
                if(pathList!=null && pathList.size()==1 && !TextUtils.isEmpty(pathList.get(0))) {
                    String path = pathList.get(0);

                    String savePath = backgroundTempPath;
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(Uri.parse(path), "image/*");// 已经选择的图片Uri
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 2);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 1080);// 输出图片大小
                    intent.putExtra("outputY", 540);
                    intent.putExtra("scale", true);
                    intent.putExtra("noFaceDetection", true);// 去除人脸识别
                    FileUtil.ensureParentDirs(savePath);
                    File saveFile = new File(savePath);
                    Uri saveFileUri = FileProvider.getUriForFile(this, "cn.elvetro.manga.ui.fileprovider", saveFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, saveFileUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
                    BukaUtils.grantUriToActivities(this, intent, saveFileUri);
                    startActivityForResult(intent, 1006);
                }
            }
		}
		else if(requestCode==1006)
		{//完成选图并剪裁后，立即上传
			// The banner task reads the fixed banner temp path itself, so only the user key is
			// passed.
			if(resultCode==RESULT_OK){				
				if(bannerTask != null){
					bannerTask.cancel(true);
				}
				bannerTask = new UploadBannerTask(UserManager.getInstance().getUser().getTitle());
				bannerTask.executeOnThreadPool();
			}
			else{
				// Cancelling the crop clears both banner temp files.
				FileUtil.deletePath(backgroundTempPath);
				FileUtil.deletePath(backgroundProcessTempPath);
			}
		}
	}
	/**
	 * Each row maps to one action: the gender and birthday rows open dialogs built here, the flag
	 * rows start ToggleFlagTask, and the others start screens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_editor_edit_head_layout:
            startActivityForResult(new Intent(this, ActivitySelectPic.class), 1000);
			break;
		case R.id.user_editor_edit_banner_layout:
            startActivityForResult(new Intent(this, ActivitySelectPic.class), 1005);
			break;
		case R.id.user_editor_edit_nickname_layout:
			startActivityForResult(new Intent(this, ActivityEditNickName.class), 1002);
			break;
		case R.id.user_editor_edit_gender_layout:
			// Turns the stored status into the dialog's checked index: 1 gives 0 and 2 gives 1,
			// while any other value is used unchanged, so 0 also gives 0.
			int gender = userInfo.getStatus();
			int selectItem;
			if(gender==2 || gender==1){
				selectItem = gender-1;
			}
			else{
				selectItem = gender;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.gender);
			builder.setSingleChoiceItems(R.array.gender, selectItem, new GenderChoiceListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
			break;
		case R.id.user_editor_edit_birthday_layout:
			// The picker starts at 2000-01-01 (Calendar months are zero-based, so 0 is January)
			// unless a stored date other than 0000-00-00 parses as yyyy-MM-dd; a parse failure
			// keeps those defaults.
			String birthday = userInfo.getShareUrl();
			int dayOfMonth = 1;
			int year = 2000;
			int month = 0;
			if(!"0000-00-00".equals(birthday)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				try {
					Date d = sdf.parse(birthday);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(d.getTime());
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
				}
			}
			DatePickerDialog dp = new DatePickerDialog(this,new BirthdayDateSetListener(this), year, month, dayOfMonth);
			dp.show();
			break;
		case R.id.user_editor_edit_from_layout:
			startActivityForResult(new Intent(this, ActivityEditFrom.class), 1003);
			break;
		case R.id.user_editor_edit_introduction_layout:
			startActivityForResult(new Intent(this, ActivityEditIntroduction.class), 1004);
			break;
		case R.id.user_editor_edit_phone_layout:
			startActivity(new Intent(this, ActivityChangeBindPhone.class));
			break;
		case R.id.user_editor_change_password_layout_2:
			startActivity(new Intent(this,ActivityChangePassword.class));
			break;
		case R.id.user_editor_delete_account_layout:
			startActivity(new Intent(this,ActivityDeleteAccount.class));
			break;
		case R.id.user_editor_vip_button:
            startActivity(new Intent(this, ActivityVip.class));
			break;
		case 2131298169:
			startActivity(new Intent(this, ActivityEditVipTitle.class));
			break;
		case R.id.activity_user_editor_flag_one_view:
			// The radio flips at once, before the server answers; when the result is null or
			// carries no message, ToggleFlagTask resets it through refreshFlagChecks. A
			// still-running toggle for the same flag is cancelled first.
			flagOneRadio.setChecked(!flagOneRadio.isChecked());

			if(firstToggleTask!=null && firstToggleTask.getStatus()!=AsyncTask.Status.FINISHED){
				firstToggleTask.cancel(true);
			}
			firstToggleTask = new ToggleFlagTask(1);
			firstToggleTask.executeOnThreadPool();
			break;
		case R.id.activity_user_editor_flag_two_view:
			flagTwoRadio.setChecked(!flagTwoRadio.isChecked());

			if(secondToggleTask!=null && secondToggleTask.getStatus()!=AsyncTask.Status.FINISHED){
				secondToggleTask.cancel(true);
			}
			secondToggleTask = new ToggleFlagTask(2);
			secondToggleTask.executeOnThreadPool();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_editor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbar.setNavigationOnClickListener(new UserEditorFinishListener(this));

		userIdView = (TextView) findViewById(R.id.title);
		headView = (SimpleDraweeView) findViewById(R.id.user_editor_head_image);
		nicknameView = (TextView) findViewById(R.id.user_editor_nickname_text);
		genderView = (TextView) findViewById(R.id.user_editor_gender_text);
		birthdayView =(TextView) findViewById(R.id.user_editor_birthday_text);
		regionView = (TextView) findViewById(R.id.user_editor_from_text);
		introView = (TextView) findViewById(R.id.user_editor_introduction_text);
		changePasswordView = (TextView) findViewById(R.id.user_editor_change_password_layout_2);
		vipTitleView = (TextView) findViewById(R.id.user_editor_banner_text);
		phoneView = (TextView) findViewById(R.id.user_editor_the_phone_text);
		vipButton = (Button) findViewById(R.id.user_editor_vip_button);
		phoneLayout = (LinearLayout) findViewById(R.id.user_editor_the_phone_layout);
		vipLayout = findViewById(R.id.user_click_vip_layout);

		findViewById(R.id.user_editor_edit_head_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_nickname_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_gender_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_birthday_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_from_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_introduction_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_change_password_layout_2).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_banner_layout).setOnClickListener(this);
		findViewById(2131298169).setOnClickListener(this);
        findViewById(R.id.user_editor_vip_button).setOnClickListener(this);
		findViewById(R.id.user_editor_edit_phone_layout).setOnClickListener(this);
		findViewById(R.id.user_editor_delete_account_layout).setOnClickListener(this);

		flagOneRadio = (RadioButton) findViewById(R.id.activity_user_editor_flag_one_check);
		flagTwoRadio = (RadioButton) findViewById(R.id.activity_user_editor_flag_two_check);

		findViewById(R.id.activity_user_editor_flag_one_view).setOnClickListener(this);
		findViewById(R.id.activity_user_editor_flag_two_view).setOnClickListener(this);
		
		// Runs after every view above is bound, since it writes into them; the listener is
		// registered only afterwards.
		refreshUserInfo();
		UserManager.getInstance().addListener(userInfoListener);
	}

	/**
	 * Cancels the field and upload tasks, drops their references, and unregisters the listener
	 * added in onCreate so UserManager stops calling back into this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateUserFieldTask!=null){
			updateUserFieldTask.cancel(true);
			updateUserFieldTask = null;
		}
		if(headUploadTask!=null){
			headUploadTask.cancel(true);
			headUploadTask = null;
		}
		if(bannerTask != null)
		{
			bannerTask.cancel(true);
			bannerTask = null;
		}
		UserManager.getInstance().removeListener(userInfoListener);
	}
	
	private UserInfoListener userInfoListener = new UserInfoListener();
	
	UpdateUserFieldTask updateUserFieldTask;
	
	/**
	 * Sends one named profile field to the server, keyed by the user's getTitle value. Only the
	 * gender and birthday names are written back locally, to setStatus and setShareUrl, each
	 * followed by its own save call and notifyLogout; other names only get the toast.
	 */
	class UpdateUserFieldTask extends ThreadPoolTask<Void, Void, Object> {
		private String fieldName;
		private String fieldValue;
		public UpdateUserFieldTask(String fieldName,String fieldValue){
			this.fieldName = fieldName;
			this.fieldValue = fieldValue;
		}
		@Override
		protected Object doInBackground(Void... params) {
			MangaApi api = new MangaApi();
			return api.setUserInfo(UserManager.getInstance().getUser().getTitle(), fieldName, fieldValue);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ActivityUserEditor.this.dismissProgressDialog();
			SimpleResult updateResult = (SimpleResult) result;
			// A null result or any retCode other than 0 counts as failure; showDialogFor then
			// receives the result in either case.
			if(updateResult!=null && updateResult.retCode==0){
				if("gender".equals(fieldName)){
					UserManager.getInstance().getUser().setStatus(Integer.valueOf(fieldValue));
				    UserManager.getInstance().savePassword(ActivityUserEditor.this);
				    UserManager.getInstance().notifyLogout();
				}
				else if("birthday".equals(fieldName)){
					UserManager.getInstance().getUser().setShareUrl(fieldValue);
				    UserManager.getInstance().saveUserName(ActivityUserEditor.this);
				    UserManager.getInstance().notifyLogout();
				}
				Toast.makeText(ActivityUserEditor.this, R.string.updateuser_success, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(ActivityUserEditor.this, R.string.updateuser_failed, Toast.LENGTH_LONG).show();
			}
			FileUtil.showDialogFor(ActivityUserEditor.this, updateResult);
		}
		
	}
	
	private UploadHeadTask headUploadTask;
	private UploadBannerTask bannerTask;
	
	/**
	 * Uploads the file at filePath as the new head image; the form carries the user key and a
	 * lowercase MD5 of the key joined with a fixed suffix.
	 */
	class UploadHeadTask extends ThreadPoolTask<Void, Void, Object> {
		private String userKey;
		private String filePath;
		public UploadHeadTask(String userKey,String filePath){
			this.userKey = userKey;
			this.filePath = filePath;
		}
		@Override
		protected Object doInBackground(Void... params) {
			String ret = null;
			if(FileUtil.isPathValid(filePath)){
				new MangaApi();
				ArrayList list = new ArrayList<>();
				list.add(new KeyValuePair("userkey", userKey));
				list.add(new KeyValuePair("c", BukaUtils.md5(userKey + ",UPLOAD_SALT").toLowerCase()));
				HttpResponse httpResult = BukaUtils.uploadFile("https://index.comics.example:8000/user_uploadhead.php", list, "file", filePath);
				if(!httpResult.success){
					ret = httpResult.msg.trim();
				}
			}
			
			return ret;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		@Override
		protected void onPostExecute(Object result) {
			String iconUrl = (String) result;
			dismissProgressDialog();
			// A non-empty returned string is stored as the new head image address, saved,
			// broadcast and shown; null or empty counts as a failed upload.
			if(iconUrl!=null && !"".equals(iconUrl)){
				UserManager.getInstance().getUser().setTagLine(iconUrl);
				UserManager.getInstance().saveUserPoint(ActivityUserEditor.this);
				UserManager.getInstance().notifyLogout();
				ImageLoader.playAnimatedImage(headView, iconUrl);
			}
			else
			{
				Toast.makeText(ActivityUserEditor.this, R.string.error_upload_file, Toast.LENGTH_SHORT).show();
			}
			// The temp file is deleted whatever the outcome.
			FileUtil.deletePath(filePath);
		}
		
	}
	
	/**
	 * Uploads the banner temp file; its check value is the lowercase MD5 of the lowercased user
	 * key followed by the file's own lowercase MD5, which is also sent as md5.
	 */
	private class UploadBannerTask extends ThreadPoolTask<Void, Void, Object> {
		private String userKey;
		public UploadBannerTask(String userKey){
			this.userKey = userKey;

		}
		
		@Override
		protected Object doInBackground(Void... params) {
			String ret = null;
			if(FileUtil.isPathValid(backgroundTempPath)){
                new MangaApi();
                ArrayList list = new ArrayList<>();
                String fileMd5 = BukaUtils.md5OfFile(backgroundTempPath).toLowerCase();
                list.add(new KeyValuePair("userkey", userKey));
                list.add(new KeyValuePair("c", BukaUtils.md5(userKey.toLowerCase() + fileMd5).toLowerCase()));
                list.add(new KeyValuePair("md5", fileMd5));
                HttpResponse httpResult = BukaUtils.uploadFile("http://res.comics.example/user/upload_banner.php", list, "file", backgroundTempPath);
                if(!httpResult.success){
                    ret = httpResult.msg.trim();
                }
            }

			return ret;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Object result) {
			String bannerUrl = (String)result;
			dismissProgressDialog();
			if(!TextUtils.isEmpty(bannerUrl))
			{
				int ret=0;
				String url=null;
				
				// The returned text is parsed as JSON with ret and url. If parsing fails, ret
				// stays 0 and url stays null, so neither toast appears; a ret of 0 with an empty
				// url likewise changes nothing.
				try {
					JSONObject json = new JSONObject(bannerUrl);
					ret = json.getInt("ret");
					url = json.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(ret==0)
				{
					if(!TextUtils.isEmpty(url)){
						// The new url is stored with setRemark, saved and broadcast so the screen
						// refreshes.
						UserManager.getInstance().getUser().setRemark(url);
						UserManager.getInstance().saveUserId(ActivityUserEditor.this);
						UserManager.getInstance().notifyLogout();
						Toast.makeText(ActivityUserEditor.this, getString(R.string.updateuser_success), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(ActivityUserEditor.this, R.string.error_upload_file, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ActivityUserEditor.this, R.string.error_upload_file, Toast.LENGTH_SHORT).show();
			}
			// Both banner temp files are removed after every attempt.
			FileUtil.deletePath(backgroundTempPath);
			FileUtil.deletePath(backgroundProcessTempPath);
		}
	}

	private ToggleFlagTask firstToggleTask;
	private ToggleFlagTask secondToggleTask;

	/**
	 * Flips one bit of the user's level on the server; the mask is 1 or 2 as passed from onClick.
	 */
	class ToggleFlagTask extends ThreadPoolTask<Void, Void, Object> {
		private int flagMask;

		public ToggleFlagTask(int flag) {
			this.flagMask = flag;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Locks on the activity so the two toggle tasks cannot interleave reading the level
			// with writing it back; otherwise the second flip could start from the old value and
			// undo the first.
			synchronized (ActivityUserEditor.this) {
				int flags;
				BaseResponse simpleResult = null;
				int level = UserManager.getInstance().getUser().getLevel();
				// XOR flips just the chosen bit: level 3 with mask 1 gives 2, and level 2 with
				// mask 1 gives 3.
				flags = flagMask ^ level;
				MangaApi mangaApi = new MangaApi();
				simpleResult = mangaApi.setUserMask(UserManager.getInstance().getUser().getTitle(), flags);
				if(simpleResult!=null && simpleResult.retCode==0)
				{
					// The level is updated and saved on the worker thread, inside the lock; the
					// broadcast is left to onPostExecute on the UI thread.
					UserManager.getInstance().getUser().setLevel(flags);
					UserManager.getInstance().saveUserGold(ActivityUserEditor.this);
				}
				return simpleResult;
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			SimpleResult simpleResult = (SimpleResult) result;
			super.onPostExecute(simpleResult);
			// On success notifyLogout repaints the radios from the saved level; a server message
			// is shown in a dialog; a null result or one without a message shows a centred toast
			// and restores the radios from the unchanged level.
			if (simpleResult != null && simpleResult.retCode == 0) {
				UserManager.getInstance().notifyLogout();
			} else if (simpleResult != null && !TextUtils.isEmpty(simpleResult.message)) {
				new AlertDialog.Builder(ActivityUserEditor.this)
						.setTitle(R.string.warm_prompt)
						.setMessage(simpleResult.message)
						.setPositiveButton(R.string.sure1, null)
						.show();
			} else {
				String tips = getString(R.string.error_login);
				Toast toast = Toast.makeText(ActivityUserEditor.this, tips, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				refreshFlagChecks();
			}

		}
	}
}
