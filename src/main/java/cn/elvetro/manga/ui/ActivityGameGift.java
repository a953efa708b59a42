/*
 * Shows one game gift by id and lets a logged-in user claim its code. onCreate reads giftid,
 * finishing on 0, and starts GiftInfoTask, which posts func_getgiftinfo and fills a DatedRecord.
 * Its onPostExecute renders the title and description and sets the action button from a code
 * cached in GiftCodeStore, the end time or the remaining count. A tap on the button needs the
 * gift's target package installed and a logged-in user before ClaimGiftTask posts func_getgift; a
 * successful claim stores the code, copies it to the clipboard and shows it on the button. Both
 * tasks share giftInfo, claimed and giftCode with the click handler.
 */
package cn.elvetro.manga.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppInfo3;
import cn.elvetro.manga.logic.DataResult;
import cn.elvetro.manga.logic.DatedRecord;
import cn.elvetro.manga.logic.GiftCodeStore;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReadRecord;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGameGift extends BukaTranslucentActivity implements
		View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	private TextView titleView;
	private TextView descriptionView;
	private Button actionButton;
	private ViewDownloadStatusBox statusBox;
	private GiftInfoTask infoTask;
	private ClaimGiftTask claimTask;
	/**
	 * Set only from a non-null info result; until then taps on the action button are ignored.
	 */
	DatedRecord giftInfo;
	/**
	 * True once a code is known, either from a claim or from the local store; later taps then copy
	 * the code instead of claiming again.
	 */
	private boolean claimed = false;
	private String giftCode;
	private ClipboardManager clipboard;
	private int giftId;

	private class ClaimGiftTask extends ThreadPoolTask {
		private ProgressDialog progressDialog;
		private String userKey;
		/**
		 * Shadows the activity's giftId; the value passed at construction is the one sent and
		 * saved.
		 */
		private int giftId;
		private int userId;

		public ClaimGiftTask(int giftId, int userId, String userKey) {
			this.userId = userId;
			this.giftId = giftId;
			this.userKey = userKey;
		}

		@Override
		protected Object doInBackground(Object... params) {
			MangaApi api = new MangaApi();
			DataResult ret = null;
			try {
				JSONObject cmd = new JSONObject();
				cmd.put("f", "func_getgift");
				cmd.put("giftid", giftId);
				cmd.put("userid", userId);
				cmd.put("userkey", userKey);
				String s = cmd.toString();
				String resultString = api.postToServer(s);
				// An empty reply leaves ret null, and onPostExecute then shows the failure toast.
				if (!resultString.equals("")
						&& !TextUtils.isEmpty(resultString)) {
					ret = new DataResult();
					JSONObject jobject = new JSONObject(resultString);
					// A missing ret key defaults to 0, which the caller treats as a successful
					// claim.
					ret.retCode = BukaUtils.optInt(jobject, "ret", 0);
					ret.msg = BukaUtils.optString(jobject, "msg", "");
					BukaUtils.optInt(jobject, "giftid", 0);
					// The claimed code travels to onPostExecute in payload.value.
					ret.payload.value = BukaUtils.optString(jobject, "giftcode", "");
					BukaUtils.optInt(jobject, "userid", 0);
				}
			} catch (JSONException e) {
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			DataResult ret = (DataResult) result;
			super.onPostExecute(ret);

			// The dialog is dismissed before any result handling, so every outcome closes the
			// spinner.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (ret == null) {
				showMessage(ActivityGameGift.this, null, 2131690727);
			} else if (ret.retCode == 0) {
				claimed = true;
				giftCode = ret.payload.value;
				actionButton.setText(getString(2131690109,
						giftCode));
				copyToClipboard(ActivityGameGift.this, giftCode);
				showMessage(ActivityGameGift.this, ret.msg, 2131689926);
				GiftCodeStore.getInstance().saveGiftCode(
						ActivityGameGift.this, giftId, giftCode);
			} else {
				showMessage(ActivityGameGift.this, ret.msg, 2131690727);
			}
			// Runs for every outcome, including a null result.
			FileUtil.showDialogFor(ActivityGameGift.this, ret);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ActivityGameGift.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(2131690320));
			// Not cancelable, so the user cannot dismiss it while the claim request runs.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
	}

	private class GiftInfoTask extends ThreadPoolTask {
		private int giftId;

		public GiftInfoTask(int giftId) {
			this.giftId = giftId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			MangaApi api = new MangaApi();
			DatedRecord ret = null;
			try {
				JSONObject cmd = new JSONObject();
				cmd.put("f", "func_getgiftinfo");
				cmd.put("giftid", giftId);
				String s = cmd.toString();
				String resultString = api.postToServer(s);
				if (!resultString.equals("")
						&& !TextUtils.isEmpty(resultString)) {
					ret = new DatedRecord();
					// Reply times use this pattern. Any value that fails to parse, including a
					// missing field read as "", raises ParseException and makes the whole result
					// null.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					JSONObject jobject = new JSONObject(resultString);
					ret.retCode = BukaUtils.optInt(jobject, "ret", 0);
					ret.msg = BukaUtils.optString(jobject, "msg", "");

					// Without giftinfo, owner stays null, the title and description are left
					// unchanged, and only retCode and msg drive the display.
					if(jobject.has("giftinfo")){
						jobject = jobject.getJSONObject("giftinfo");

						ret.owner = new ReadRecord();
						ret.owner.book = new AppInfo3();
						BukaUtils.optInt(jobject, "id", 0);
						// The server's num lands in owner.lastSeq and is later tested for <= 0;
						// endtime lands in owner.lastRead and servertime in createdTime.
						ret.owner.lastSeq = BukaUtils.optInt(jobject, "num",
								0);
						ret.owner.title = BukaUtils.optString(jobject, "title",
								"");
						ret.owner.cover = BukaUtils.optString(jobject, "info",
								"");
						// The parsed starttime is discarded, but a malformed value still aborts
						// the load through ParseException.
						dateFormat.parse(BukaUtils.optString(
								jobject, "starttime", ""));
						ret.owner.lastRead = dateFormat.parse(BukaUtils.optString(jobject,
								"endtime", ""));
						BukaUtils.optInt(jobject, "status", 0);
						ret.owner.book.appId = BukaUtils.optInt(jobject, "appid", 0);
						ret.owner.book.title = BukaUtils.optString(jobject,
								"appname", "");
						// bootParam holds the package name that the click handler looks for among
						// installed packages.
						ret.owner.book.bootParam = BukaUtils.optString(jobject,
								"bootparam", "");
						ret.createdTime = dateFormat.parse(BukaUtils
								.optString(jobject, "servertime", ""));
					}
				}
			} catch (JSONException e) {
				ret = null;
			} catch (ParseException e) {
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			DatedRecord ret = (DatedRecord) result;
			super.onPostExecute(ret);

			// Loading is hidden first. Any later error replaces it with a retry box, whose retry
			// comes back through onRetry.
			if (statusBox != null) {
				statusBox.hideBox();
			}

			if (ret == null) {
				if (statusBox != null) {
					statusBox.showErrorWithRetry(2131689967,
							2131690345, 0);
				}
			} else {
				giftInfo = ret;
				if (ret.owner != null) {
					descriptionView.setText(Html.fromHtml(ret.owner.cover));
					if (!TextUtils.isEmpty(ret.owner.title)) {
						titleView.setText(ret.owner.title);
					}
				}

				// Looked up on every load, so a code claimed on an earlier visit is shown without
				// asking the server again.
				giftCode = GiftCodeStore.getInstance().getGiftCode(
						ActivityGameGift.this, giftId);

				if (ret.retCode == 0) {
					// The checks run in order: a stored code wins, then an expired gift, then a
					// zero or negative count. If none applies, the button stays enabled for
					// claiming. For example, a servertime later than endtime disables the button
					// even when num is 5.
					if (!TextUtils.isEmpty(giftCode)) {
						claimed = true;
						actionButton.setText(getString(
								2131690109, giftCode));
						copyToClipboard(ActivityGameGift.this, giftCode);
					} else if (ret.createdTime.after(ret.owner.lastRead)) {
						actionButton
								.setBackgroundResource(2131230871);
						actionButton.setTextColor(0xff989898);
						actionButton.setEnabled(false);
						actionButton.setText(2131690108);
					} else if (ret.owner.lastSeq <= 0) {
						actionButton
								.setBackgroundResource(2131230871);
						actionButton.setTextColor(0xff989898);
						actionButton.setEnabled(false);
						actionButton.setText(2131690509);
						showMessage(ActivityGameGift.this, ret.msg, 2131690510);
					}
				} else {
					if (statusBox != null) {
						if (TextUtils.isEmpty(ret.msg)) {
							statusBox.showErrorWithRetry(2131689967,
									2131690345, 0);
						} else {
							// A server message replaces the default error text; the retry label
							// stays the same resource.
							statusBox.showRetryError(ret.msg, getString(2131690345), 0);
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (statusBox != null) {
				statusBox.showLoading();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			// Ignores taps until GiftInfoTask has produced a record with gift details.
			if (giftInfo == null || giftInfo.owner == null) {
				break;
			}
			List<PackageInfo> pakageList = this
					.getPackageManager().getInstalledPackages(0);
			boolean hasInstalled = false;
			// The info has loaded here; the check above returns early until it has.
			final String bookBootParam = this.giftInfo.owner.book.bootParam;
			if (pakageList != null) {
				// Package names are compared case-insensitively against bootParam, and the loop
				// stops at the first match.
				for (int i = 0; i < pakageList.size(); i++) {
					PackageInfo pI = pakageList.get(i);
					if (pI.packageName.equalsIgnoreCase(bookBootParam)) {
						// 包已经安装
						hasInstalled = true;
						break;
					}
				}
			}
			if (hasInstalled) {
				if (UserManager.getInstance().isLogged()) {
					if (claimed) {
						copyToClipboard(ActivityGameGift.this, giftCode);
						showMessage(ActivityGameGift.this, null, 2131689926);
					} else if (claimTask == null
							|| claimTask.getStatus() == AsyncTask.Status.FINISHED) {
						int userId = UserManager.getInstance().getUser().getUserId();
						String userKey = UserManager.getInstance().getUser().getUserKey();
						claimTask = new ClaimGiftTask(giftId, userId, userKey);
						claimTask.executeOnThreadPool();
					}
				} else {
					// For a user who is not logged in, a login dialog is offered instead of a
					// claim.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(2131689496);
					dialog.setMessage(2131690099);
					dialog.setPositiveButton(2131690292,
							new GiftLoginClickListener(this));
					dialog.setNegativeButton(2131689720, null);
					dialog.show();
				}
			} else {
				// When the target app is not installed, the dialog names it from book.title, and
				// its positive button goes to GiftAppOpenListener.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(2131689496);
				dialog.setMessage(getString(2131690314,
						giftInfo.owner.book.title));
				dialog.setPositiveButton(2131689722,
						new GiftAppOpenListener(this));
				dialog.setNegativeButton(2131689720, null);
				dialog.show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492933);
		giftId = getIntent().getIntExtra("giftid", 0);
		// A missing or zero giftid cannot be loaded, so the screen closes before any view is set
		// up.
		if (giftId == 0) {
			finish();
			return;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});

		titleView = (TextView) findViewById(R.id.title);
		descriptionView = (TextView) findViewById(R.id.description);
		actionButton = (Button) findViewById(R.id.action);
		actionButton.setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.status);
		// Registers this activity so that a retry from the error box calls onRetry.
		statusBox.setIDownloadStatusBoxBtn(this);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		loadGiftInfo();
		StatsReporter.getInstance();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both tasks are cancelled on destroy whether or not they have finished.
		if (infoTask != null) {
			infoTask.cancel(true);
		}

		if (claimTask != null) {
			claimTask.cancel(true);
		}
		StatsReporter.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadGiftInfo() {
		// Prevents a second info load while one is pending or running, for example on repeated
		// retries.
		if (infoTask == null || infoTask.getStatus() == AsyncTask.Status.FINISHED) {
			infoTask = new GiftInfoTask(giftId);
			infoTask.executeOnThreadPool();
		}
	}

	@Override
	public void onRetry(int id) {
		loadGiftInfo();
	}

	static void copyToClipboard(ActivityGameGift activity, String giftCode) {
		// Trims the code so surrounding whitespace from the server is not copied.
		activity.clipboard.setText(giftCode.trim());
	}

	static void showMessage(ActivityGameGift activity, String text, int fallbackTextResourceId) {
		// A null or empty text falls back to the string resource, so callers can pass the server's
		// msg directly.
		if(TextUtils.isEmpty(text)){
			text = activity.getString(fallbackTextResourceId);
		}
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
