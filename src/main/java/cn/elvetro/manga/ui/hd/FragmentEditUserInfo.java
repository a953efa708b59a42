/*
 * Lets a logged-in user edit the profile fields (nickname, area, birthday, gender, intro) and
 * replace the avatar, then sends the changes to the server. onCreateView binds five InfoField rows
 * from the layout, attaches listeners and fills them through refreshFields from the UserManager's
 * current ComicInfo; edits re-enable the save button and clear error marks. Save compares the
 * inputs with the stored user through hasChanges and runs SaveUserInfoTask, which sends only
 * changed values and writes them back to the user object on success. The avatar goes through a
 * picker, plus a crop activity for media document URIs, that writes headTempPath; UploadAvatarTask
 * then posts that file and stores the returned URL. onDestroyView unregisters the listener,
 * releases the loader and cancels any unfinished task.
 */
package cn.elvetro.manga.ui.hd;

import okhttp3.Response;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.jalvovia.HttpClient;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.ui.R;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.util.BukaUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditUserInfo extends BukaHDBaseFragment implements View.OnClickListener {
	/**
	 * Rebinds every field from the stored user whenever UserManager reports a change, which also
	 * disables the save button again.
	 */
	class UserInfoChangeListener implements UserManager.OnUserChangedListener {
		@Override
		public void onUserChanged() {
			refreshFields();
		}
	}

	/**
	 * Receives the avatar bitmap queued in refreshFields; a null bitmap or a missing avatar view
	 * leaves the current image in place.
	 */
	class AvatarLoadListener implements PictureLoader.BitmapListener {
		@Override
		public void onBitmapLoaded(int nId, Bitmap bm) {
			if (avatarView != null && bm != null) {
				avatarView.setImageBitmap(bm);
			}
		}
	};
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to tell a
	 * picker result from a crop result.
	 */
	public static int pickImageRequest = 100;
	public static int cropImageRequest = 102;

	class BirthdayPickerListener implements Button.OnClickListener {
		public void onClick(View v) {
			Date birthday = null;
			Calendar date=Calendar.getInstance();
			// The birthday is kept as a yyyy-MM-dd string in the user's share-URL field; a parse
			// failure is swallowed and leaves birthday null.
			String strBirthday = UserManager.getInstance().getUser().getShareUrl();
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				birthday = simpleFormat.parse(strBirthday);
			} catch (ParseException e1) {
			}
			
			// Without a usable stored date the picker starts at year Y-20, month index 0 (Calendar
			// months are zero-based, so January), day 1, where Y is the current year.
			if (birthday == null || birthday.getDay() == 0) {
			  int y = Calendar.getInstance().get(Calendar.YEAR);
			  date.set(y - 20, 0, 1);
			} else {
			  date.setTime(birthday);
			}
			int year = date.get(Calendar.YEAR);
			int month = date.get(Calendar.MONTH);
			int day = date.get(Calendar.DAY_OF_MONTH);

			// The picked date reaches EditUserInfoDateListener, while both dialog buttons are
			// replaced with this fragment's own OK and cancel handlers.
			DatePickerDialog datePickerDialog = new DatePickerDialog (getActivity(),new EditUserInfoDateListener(FragmentEditUserInfo.this),year, month, day);         
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.ok),new DatePickerClickListener(FragmentEditUserInfo.this));
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getText(R.string.cancel),new EditUserInfoIgnoreListener(FragmentEditUserInfo.this));
			datePickerDialog.show();
		}
	}
	
	class GenderPickerListener implements Button.OnClickListener {
		public void onClick(View v) {
			int statusIndex = UserManager.getInstance().getUser().getStatus();
			// Converts the stored gender code into a position in R.array.gender_item_data: code 1
			// gives item 0, code 2 gives item 1, code 0 gives item 2, and any other code gives -1,
			// which preselects nothing.
			switch (statusIndex) {
			case 1: 
				statusIndex = 0;
				break;
				
			case 2:
				statusIndex = 1;
				break;
				
			case 0:
				statusIndex = 2;
				break;
				
			default:
				statusIndex = -1;
				break;
			}
			
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.select_gender_hint);
			builder.setSingleChoiceItems(R.array.gender_item_data, statusIndex, new EditUserInfoChoiceListener(FragmentEditUserInfo.this));
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}
	
	/**
	 * Maps a gender code to its label: 1 is male, 2 is female, and every other value falls back to
	 * the no-gender label; getActivity must be non-null, so the fragment has to be attached.
	 */
	final String genderLabel(int genderIndex) {
		int nLabelID = R.string.gender_no;
		switch (genderIndex) {
		case 1:
			nLabelID = R.string.gender_male;
			break;
			
		case 2:
			nLabelID = R.string.gender_female;
			break;
		}
			
		return getActivity().getString(nLabelID);
	}
	
	/**
	 * Prefers an Integer tag on the gender input over the stored code; with no tag the stored code
	 * is returned, so an untagged gender field never counts as a change.
	 */
	private int selectedGender() {
		int gender;
		Object objTag = genderItem.input.getTag();
		if (objTag != null && objTag instanceof Integer) {
			gender = ((Integer)objTag).intValue();
		} else {
			gender = UserManager.getInstance().getUser().getStatus();
		}
		return gender;
	}
	
	/**
	 * The avatar URL is read from the user's tag line and queued with id 0. Save is disabled last
	 * because setText on the nickname, area and intro inputs fires FieldTextWatcher, which enables
	 * it; disabling it earlier would leave it enabled with nothing changed.
	 */
	private void refreshFields() {
		ComicInfo user = UserManager.getInstance().getUser();

		avatarLoader.enqueue(0, user.getTagLine());
		nicknameItem.input.setText(user.getAuthorName());
		areaItem.input.setText(user.getBannerUrl());
		birthdayItem.input.setText(user.getShareUrl());
		genderItem.input.setText(genderLabel(user.getStatus()));
		introItem.input.setText(user.getNote());
		saveButton.setEnabled(false);
	}

	/**
	 * Checks the inputs against the stored user one field at a time and returns at the first
	 * difference, e.g. stored nickname "A" and input "B" return true without looking at the other
	 * fields.
	 */
	private boolean hasChanges() {
		ComicInfo user = UserManager.getInstance().getUser();
		//昵称
		if (!user.getAuthorName().equals(nicknameItem.input.getText().toString())) {
			return true;
		}
		//所在地区
		if (!user.getBannerUrl().equals(areaItem.input.getText().toString())) {
			return true;
		}
		//我的生日
		if (!user.getShareUrl().equals(birthdayItem.input.getText().toString())) {
			return true;
		}
		//性别
		if (user.getStatus() != selectedGender()) {
			return true;
		}
		//个人简介
		if (!user.getNote().equals(introItem.input.getText().toString())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The invalid flag picks the warning background and shows the error text; the divider stays
	 * selected while focused or invalid; INVISIBLE rather than GONE keeps the row height stable.
	 */
	private void updateFieldState(InfoField infoField, boolean bHasFocus) {
		infoField.divider.setBackgroundResource((infoField.invalid) ? R.drawable.bg_input_warn : R.drawable.bg_input_normal);
		infoField.divider.setSelected(bHasFocus || infoField.invalid);
		infoField.errorText.setVisibility((infoField.invalid) ? View.VISIBLE : View.INVISIBLE);
	}

	private void startAvatarUpload() {
	    // Cancels an upload that has not finished so only the newest upload reports its result.
	    if (avatarUploadTask != null && avatarUploadTask.getStatus() != Status.FINISHED) {
	        avatarUploadTask.cancel(true);
	    }
	    avatarUploadTask = new UploadAvatarTask();
	    avatarUploadTask.executeOnThreadPool();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == pickImageRequest) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();  
				// For media document URIs the real file path is looked up and a crop activity is
				// started; for any other URI the upload starts at once from headTempPath, which
				// was given to the picker as its output.
				if (uri != null && BukaUtils.isKitKatOrLater() && DocumentsContract.isDocumentUri(getActivity(), uri)) {
					if ("com.android.providers.media.documents".equals(uri.getHost())) {
						// A document id has the form "type:number"; the part after the colon is
						// the MediaStore _ID used in the query below.
						String id = DocumentsContract.getDocumentId(uri).split(":")[1];
						String[] column = {MediaStore.Images.Media.DATA};     
						String sel = MediaStore.Images.Media._ID + "=?";     
						Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   column, sel, new String[]{ id }, null);     
						int columnIndex = cursor.getColumnIndex(column[0]);      
						if (cursor.moveToFirst()) {          
							String sourceImagePath = cursor.getString(columnIndex);
							if (!TextUtils.isEmpty(sourceImagePath)) {
								Uri uriFile = Uri.fromFile(new File(sourceImagePath));
								//打开裁剪图片
								FileUtil.deletePath(headTempPath);
								FileUtil.ensureParentDirs(headTempPath);
								File file = new File(headTempPath);
								try {
									file.createNewFile();
								} catch (IOException e) {
								}
								Uri cropUri = Uri.fromFile(file);
								// Asks the crop activity for a square 200 x 200 JPEG written to
								// cropUri; its result returns under cropImageRequest.
								Intent intent = new Intent("com.android.camera.action.CROP"); 
								intent.setDataAndType(uriFile, "image/*"); 
								intent.putExtra("crop", "true"); 
								intent.putExtra("aspectX", 1); 
								intent.putExtra("aspectY", 1); 
								intent.putExtra("outputX", 200); 
								intent.putExtra("outputY", 200); 
								intent.putExtra("output", cropUri);
								intent.putExtra("outputFormat", CompressFormat.JPEG.toString()); 
								startActivityForResult(intent, cropImageRequest);
							}
						}     
						cursor.close();
					}
				} else {
					startAvatarUpload();
				}
			}
		} else if (requestCode == cropImageRequest) {
			// A successful crop has filled headTempPath, so the upload can start.
			if (resultCode == Activity.RESULT_OK) {
				startAvatarUpload();
			}
		}
	}

	private Button saveButton;
	private ImageView avatarView;

	/**
	 * One temp file is shared by the picker, the crop and the upload; the upload deletes it after
	 * every attempt.
	 */
	private static final String headTempPath = PathConfig.getTempDir() + "headTemp.jpg";
	
	private AlertDialog unsavedChangesDialog;
	private AlertDialog confirmDialog;
	
	private UploadAvatarTask avatarUploadTask;
    /**
     * Posts the image at headTempPath as a multipart form and returns the new avatar URL, or null
     * on any failure.
     */
    class UploadAvatarTask extends ThreadPoolTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started on the UI thread before the background work; the loading box is shown with a
            // 1000 ms delay.
            showLoadingBox(FragmentEditUserInfo.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            // With no valid file at headTempPath no request is made and null is returned, which
            // onPostExecute reports as an upload error.
            if (FileUtil.isPathValid(headTempPath)) {
                String userKey = UserManager.getInstance().getUser().getUserKey();

                ArrayList<NamedValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValuePair("userkey", userKey));
                // Field c signs the request: the lowercase MD5 of the user key, a comma and a
                // fixed string.
                keyValues.add(new KeyValuePair("c", BukaUtils.md5(userKey + "," + "SIGNING_SALT_PLACEHOLDER").toLowerCase()));
                int errCode = 0;
                String json = "";
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                // The image part is named "file" with filename userHeadImage, followed by the
                // userkey and c text fields.
                bodyBuilder.addFormDataPart("file", "userHeadImage", RequestBody.create(MediaType.parse("image/jpeg"), new File(headTempPath)));
                for (NamedValue keyValue : keyValues) {
                    bodyBuilder.addFormDataPart(keyValue.getName(), keyValue.getValue());
                }
                MultipartBody body = bodyBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://index.comic-service.example:8000/user_uploadhead.php");
                requestBuilder.method("POST", body);
                Request request = requestBuilder.build();
                long startTime = SystemClock.elapsedRealtime();
                // httpCode starts at 200 and is overwritten by any reply, so only a 200 counts; a
                // 201 reply, for instance, has its body read but still yields null.
                int httpCode = 200;
                try {
                    Response response = HttpClient.execute(request);
                    httpCode = response.code();
                    if (response.isSuccessful()) {
                        json = response.body().string();
                    }
                } catch (IOException e) {
                    errCode = 1;
                }
                long endTime = SystemClock.elapsedRealtime();
                // Logs the elapsed time in seconds, e.g. 1500 ms elapsed prints 1.5.
                Log.d("uploadFile", "start : " + startTime + " , end : " + endTime + ", used time : " + ((endTime - startTime) / 1000.0F));
                if (errCode == 0 && httpCode == 200) {
                    // The trimmed body is taken as the avatar URL; an empty body gives an empty
                    // string, which onPostExecute treats as failure.
                    url = json.trim();
                }
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            hideLoadingBox(FragmentEditUserInfo.this);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getActivity(), R.string.upload_head_error, Toast.LENGTH_SHORT).show();

				Toast toastPicked = Toast.makeText(getActivity(), getActivity().getString(R.string.upload_head_error), Toast.LENGTH_SHORT);
				toastPicked.setGravity(Gravity.CENTER, 0, 0);
				toastPicked.show();
            } else {
                // Stores the URL in the user's tag line, persists it with saveUserPoint and then
                // calls notifyLogout on UserManager.
                UserManager.getInstance().getUser().setTagLine(url);
                UserManager.getInstance().saveUserPoint(getActivity());

                UserManager.getInstance().notifyLogout();
            }
            // The temp file is removed on both success and failure.
            FileUtil.deletePath(headTempPath);
        }
    }
	
	private SaveUserInfoTask saveTask;
	
	private HDViewLoadingBox loadingBox;

	private UserInfoChangeListener userInfoListener = new UserInfoChangeListener();
	private PictureLoader avatarLoader;

	/**
	 * These helpers take the fragment explicitly and do nothing when no loading box was found in
	 * the layout.
	 */
	static void showLoadingBox(final FragmentEditUserInfo page) {
		if(page.loadingBox != null) {
			page.loadingBox.showLoadingDelayed(1000L);
		}
	}
	
	static void hideLoadingBox(FragmentEditUserInfo page) {
		if(page.loadingBox != null) {
			page.loadingBox.hide();
		}
	}

	/**
	 * Called by FieldTextWatcher on every edit of a watched field.
	 */
	static void enableSaveButton(FragmentEditUserInfo page) {
		page.saveButton.setEnabled(true);
	}
	
	private InfoField nicknameItem;	//昵称
	private InfoField areaItem;	//地区
	InfoField birthdayItem;	//生日，这个要用到
	InfoField genderItem;	//性别
	private InfoField introItem;	//个人简介
	
	/**
	 * Views of one layout row plus the invalid flag that updateFieldState renders.
	 */
	class InfoField {
		public ViewGroup rowView;
		public EditText input;
		public TextView errorText;
		public View divider;
		public boolean invalid;
	}

	/**
	 * Sends a snapshot of the inputs, taken when Save was pressed, to the server as one JSON
	 * request.
	 */
	class SaveUserInfoTask extends ThreadPoolTask<Void, Void, SimpleResult> {
		private String nickname;
		private String area;
		private String birthday;
		private int gender;
		private String intro;
		
		public SaveUserInfoTask(String nickname, String area, String birthday, int gender, String intro) {
			this.nickname = nickname;
			this.area = area;
			this.birthday = birthday;
			this.gender = gender;
			this.intro = intro;
		}
		
		@Override
		protected SimpleResult doInBackground(Void... params) {
			MangaApi requester = new MangaApi();
			SimpleResult result = null;
			
			String userKey = UserManager.getInstance().getUser().getUserKey();
			// Without a user key or a valid login no request is made; the null result makes
			// onPostExecute show the unknown-error hint and a failure toast.
			if (TextUtils.isEmpty(userKey) || !UserManager.getInstance().isLoginValid()) {
				return null;
			}
			
			String paramJson;
			ComicInfo oldUserInfo = UserManager.getInstance().getUser();
			try {
				JSONObject jsonParam = new JSONObject();
				// Only values that differ from the stored user are added; a gender of -1 is never
				// sent.
				jsonParam.put("f", "func_usersetinfo");
				jsonParam.put("userkey", userKey);
				if (nickname != null && !nickname.equals(oldUserInfo.getAuthorName())) {
					jsonParam.put("name", nickname);
				}
				if (area != null && !area.equals(oldUserInfo.getBannerUrl())) {
					jsonParam.put("area", area);
				}
				if (birthday != null && !birthday.equals(oldUserInfo.getShareUrl())) {
					jsonParam.put("birthday", birthday);
				}
				if (gender >= 0 && gender != oldUserInfo.getStatus()) {
					jsonParam.put("gender", gender);
				}
				if (intro != null && !intro.equals(oldUserInfo.getNote())) {
					jsonParam.put("intro", intro);
				}
				paramJson = jsonParam.toString();
				
				// An empty reply leaves result null, handled like a failed request.
				String strResult = requester.postToServer(paramJson);
				if (!strResult.equals("")) {
					result = SimpleResult.parse6(strResult);
				}
			} catch (JSONException e1) {
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingBox(FragmentEditUserInfo.this);
		}
		
		@Override
		protected void onPostExecute(SimpleResult ret) {
			super.onPostExecute(ret);
			hideLoadingBox(FragmentEditUserInfo.this);
			
			String toastMsg = null;
			if (ret != null) {
				// On code 0 the values are written back: the nickname only when non-empty, the
				// others whenever non-null, even if unchanged, and then the user info is saved.
				if (ret.retCode == 0) {
					if (!TextUtils.isEmpty(nickname)) {
						UserManager.getInstance().getUser().setAuthorName(nickname);
					}
					if (area != null) {
						UserManager.getInstance().getUser().setBannerUrl(area);
					}
					if (birthday != null) {
						UserManager.getInstance().getUser().setShareUrl(birthday);
					}
					if (gender >= 0) {
						UserManager.getInstance().getUser().setStatus(gender);
					}
					if (intro != null) {
						UserManager.getInstance().getUser().setNote(intro);
					}
					
					UserManager.getInstance().saveUserInfo(getActivity());
					UserManager.getInstance().notifyLogout();
				} else if (ret.retCode == 102) {
					showFieldError(FragmentEditUserInfo.this, 2, ret.message);
				}
				
				// A server message replaces the success toast with a dialog; with no message the
				// success toast shows for any returned code.
				if (!TextUtils.isEmpty(ret.msg)) {
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.tips)
						.setMessage(ret.msg)
						.setPositiveButton(R.string.ok, null)
						.show();
				} else {
					toastMsg = getActivity().getString(R.string.tips_modify_success);
				}
			} else {
				// Type 4 matches no case in showFieldError, so the nickname row shows the
				// unknown-error label.
				showFieldError(FragmentEditUserInfo.this, 4, null);
				toastMsg = getActivity().getString(R.string.tips_modify_failed);
			}
			
			if (!TextUtils.isEmpty(toastMsg)) {
				Toast toastPicked = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
				toastPicked.setGravity(Gravity.CENTER, 0, 0);
				toastPicked.show();
			}

			if (ret != null) {
				// The feedback dialog gets the return code and message whenever a result was
				// parsed.
				FileUtil.showFeedbackDialog(getActivity(), ret.retCode, ret.msg);
			}
		}
	}

	/**
	 * Hides the keyboard, then pops the back stack; if nothing was popped the fragment removes
	 * itself directly.
	 */
	final void closePage() {
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(nicknameItem.input.getWindowToken(), 0);

		if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	/**
	 * Returns true when it showed the discard dialog, false when nothing changed; the dialog is
	 * built on first use and reused after.
	 */
	public boolean confirmDiscard() {
		if (hasChanges()) {
			if (unsavedChangesDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle(R.string.tips);
				builder.setMessage(R.string.unsaved_changes_hint);
				builder.setPositiveButton(R.string.ok, new EditUserInfoCancelListener(this));
				builder.setNegativeButton(R.string.cancel, null);
				unsavedChangesDialog = builder.create();
			}
			
			unsavedChangesDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Errors always land on the nickname row: types 1 to 3 pick a specific label, any other type
	 * the unknown-error label, and a non-empty hint overrides the label.
	 */
	static void showFieldError(FragmentEditUserInfo page, int type, String hint) {
		int nLabelID = R.string.unknown_error;
		switch(type) {
		case 1:
			nLabelID = R.string.no_name_input;
			break;
		case 2:
			nLabelID = R.string.nickname_exist;
			break;
		case 3:
			nLabelID = R.string.nickname_invalid;
			break;
		}
		if (TextUtils.isEmpty(hint)) {
			page.nicknameItem.errorText.setText(nLabelID);
		} else {
			page.nicknameItem.errorText.setText(hint);
		}
		
		page.nicknameItem.invalid = true;
		// Focus is passed as false, so the divider is selected only through the invalid flag.
		page.updateFieldState(page.nicknameItem, false);
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.header_back_layout:
				// With edits the discard dialog asks first; otherwise the page closes at once.
				if (hasChanges()) {
					confirmDiscard();
				} else {
					closePage();
				}
				break;

			case R.id.logout:
				{
					// The logout dialog is built once and reused; its OK button goes to
					// LogoutClickListener.
					if (confirmDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.logout_hint);
						builder.setPositiveButton(R.string.ok, new LogoutClickListener(FragmentEditUserInfo.this));
						builder.setNegativeButton(R.string.cancel, null);
						confirmDialog = builder.create();
					}
					
					confirmDialog.show();
				}
				break;
	        case R.id.header_avatar: {
	 		   	// Opens an image picker with square 400 x 400 JPEG crop extras whose output is
	 		   	// headTempPath; the output URI is granted to the receiving activities so they can
	 		   	// write it.
	 		   	Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		 	   	intent.setType("image/*"); 
		 	   	intent.putExtra("crop", "true"); 
		 	   	intent.putExtra("aspectX", 1); 
		 	   	intent.putExtra("aspectY", 1); 
		 	   	intent.putExtra("outputX", 400); 
		 	   	intent.putExtra("outputY", 400); 
		 	   	intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		 	   	intent.putExtra("return-data", false);
		 	   	FileUtil.deletePath(headTempPath);
		 	   	FileUtil.ensureParentDirs(headTempPath);
		 	   	File file = new File(headTempPath);
		 	   	try {
		 	   		file.createNewFile();
		 	   	} catch (IOException e) {
		 	   	}
		 	   	Uri uri = Uri.fromFile(file);
		 	   	intent.putExtra("output", uri);
		 	   	BukaUtils.grantUriToActivities(getContext(), intent, uri);
		 	   	startActivityForResult(intent, pickImageRequest);
	        }
	        break;	  
	        
			case R.id.save: {
				if (hasChanges()) {
					// A save still running is cancelled so only the newest snapshot is sent.
					if (saveTask != null && saveTask.getStatus() != Status.FINISHED) {
						saveTask.cancel(true);
					}
			
					String nickname = nicknameItem.input.getText().toString();
					String area = areaItem.input.getText().toString();
					String birthday = birthdayItem.input.getText().toString();
					int selectedGender = selectedGender();
					String intro = introItem.input.getText().toString();
					
					saveTask = new SaveUserInfoTask(nickname, area, birthday, selectedGender, intro);
					saveTask.executeOnThreadPool();
				} else {
					// Nothing differs from the stored user, so the button is simply turned off.
					saveButton.setEnabled(false);
				}
			}
			break;
		}
	}
	
	
	/**
	 * Clears a field's error mark on its first edit and re-enables Save; attached only to
	 * nickname, area and intro, since birthday and gender change through dialogs.
	 */
	class FieldTextWatcher implements TextWatcher {

		private InfoField infoField;
		
		public FieldTextWatcher(InfoField infoField) {
			this.infoField = infoField;
		}

		@Override
		public void afterTextChanged(Editable s) {
		    if (infoField.invalid) {
		        infoField.invalid = false;
		        updateFieldState(infoField, true);
		    }
			enableSaveButton(FragmentEditUserInfo.this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
	}

	/**
	 * Redraws the row state whenever its input gains or loses focus.
	 */
	class FieldFocusListener implements View.OnFocusChangeListener {
		private InfoField infoField;
		
		FieldFocusListener(InfoField infoField) {
			this.infoField = infoField;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateFieldState(infoField, hasFocus);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a valid login no view is created and no listener is registered.
		if (!UserManager.getInstance().isLoginValid()) {
			return null;
		}

		UserManager.getInstance().addListener(userInfoListener);
		avatarLoader = new PictureLoader();
		avatarLoader.configure(1, new AvatarLoadListener());
		
		View root = inflater.inflate(R.layout.fragment_edit_user_info, container, false);

		loadingBox = (HDViewLoadingBox)root.findViewById(R.id.loading_box);
		
		root.findViewById(R.id.header_back_layout).setOnClickListener(this);
		root.findViewById(R.id.logout).setOnClickListener(this);
		saveButton = (Button)root.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		
		avatarView = (ImageView)root.findViewById(R.id.header_avatar);
		avatarView.setOnClickListener(this);

		nicknameItem = new InfoField();
		areaItem = new InfoField();
		birthdayItem = new InfoField();
		genderItem = new InfoField();
		introItem = new InfoField();

		InfoField[] infoFields = {nicknameItem, areaItem, birthdayItem, genderItem, introItem};
		int[] commonRowIDs = {R.id.row_nickname, R.id.row_area, R.id.row_birthday, R.id.row_gender, R.id.row_intro};
		
		// The two arrays are matched by index, so both must keep the same five rows in the same
		// order.
		for	(int nIndex = 0; nIndex < 5; ++nIndex) {
			InfoField item = infoFields[nIndex];
			ViewGroup rowView = (ViewGroup)root.findViewById(commonRowIDs[nIndex]);
			item.rowView = rowView;
			item.input = (EditText)rowView.findViewById(R.id.input);
			item.divider = rowView.findViewById(R.id.divider);
			item.errorText = (TextView)rowView.findViewById(R.id.error_hint);
		}
		// Gender and birthday open dialogs on click instead of taking typed input.
		genderItem.input.setOnClickListener(new GenderPickerListener());
		birthdayItem.input.setOnClickListener(new BirthdayPickerListener());
		
		nicknameItem.input.setOnFocusChangeListener(new FieldFocusListener(nicknameItem));
		areaItem.input.setOnFocusChangeListener(new FieldFocusListener(areaItem));
		introItem.input.setOnFocusChangeListener(new FieldFocusListener(introItem));
		
		nicknameItem.input.addTextChangedListener(new FieldTextWatcher(nicknameItem));
		areaItem.input.addTextChangedListener(new FieldTextWatcher(areaItem));
		introItem.input.addTextChangedListener(new FieldTextWatcher(introItem));
		
		// Filling runs last because refreshFields needs the bound inputs and must follow the
		// watchers so that its final disabling of Save takes effect.
		refreshFields();
		
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregisters from UserManager, releases the avatar loader and cancels any unfinished
		// task, leaving each reference null so a later view starts clean.
		UserManager.getInstance().removeListener(userInfoListener);
		if (avatarLoader != null) {
			avatarLoader.release();
		}
		avatarLoader = null;

		if (avatarUploadTask != null && avatarUploadTask.getStatus() != Status.FINISHED) {
		    avatarUploadTask.cancel(true);
		}
		avatarUploadTask = null;
		
		if (saveTask != null && saveTask.getStatus() != Status.FINISHED) {
			saveTask.cancel(true);
		}
		saveTask = null;
	}

}
