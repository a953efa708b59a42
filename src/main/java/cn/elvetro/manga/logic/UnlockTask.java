/*
 * Asks the server to unlock one chapter for the current user on a pool thread and reports the
 * outcome to the listener. The constructor captures the user key. doInBackground posts a JSON
 * request and parses ret and msg into an EmptyResult. The pre- and post-execute hooks show loading
 * and deliver the result.
 */
package cn.elvetro.manga.logic;

import android.os.SystemClock;
import android.text.TextUtils;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.md.widget.ChapterPayLayout;
import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockTask extends ThreadPoolTask {
	private Listener listener;
	private int mangaId;
	private int chapterId;
	private String userKey;

	public UnlockTask(int mangaId, int chapterId) {
		this.mangaId = mangaId;
		this.chapterId = chapterId;
		// The user is read at construction, so one must already be available, and a later login
		// change does not affect this task.
		ComicInfo u = UserManager.getInstance().getUser();
		userKey = u.getUserKey();
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		long startTime = SystemClock.elapsedRealtime();
		MangaApi api = new MangaApi();

		String userKey = this.userKey;
		String postJsonString = null;
		try {
			JSONObject postObj = new JSONObject();
			postObj.put("f", "func_unlockables");
			postObj.put("mid", mangaId);
			postObj.put("cid", chapterId);
			postObj.put("userkey", userKey);
			postObj.put("handle", "unlock");
			postJsonString = postObj.toString();
		} catch (JSONException e) {
			postJsonString = null;
		}

		// The result stays null when building the JSON fails or the server returns empty text, and
		// the listener then receives null.
		EmptyResult result = null;
		if (postJsonString != null) {
			String jsonString = api.postToServer(postJsonString);

			if (!jsonString.equals("") && !TextUtils.isEmpty(jsonString)) {
				result = new EmptyResult();

				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					// ret defaults to -1 when absent. A JSON parse error leaves retCode and msg
					// unset on the new result.
					result.retCode = BukaUtils.optInt(jsonObj, "ret", -1);
					BukaUtils.optInt(jsonObj, "days_remaining", -1);
					BukaUtils.optInt(jsonObj, "last_chap",0);
					result.msg = BukaUtils.optString(jsonObj, "msg", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Pads the task to at least one second: a 300 ms request then sleeps 700 ms.
		long elapsedTime = Math.abs(SystemClock.elapsedRealtime() - startTime);
		if (elapsedTime < 1000) {
			try {
				Thread.sleep(1000 - elapsedTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object object) {
		EmptyResult result = (EmptyResult) object;
		super.onPostExecute(result);
		// The listener must be a ChapterPayLayout, because both hooks cast it.
		if (listener != null) {
			((ChapterPayLayout) listener).onChapterUnlockResult(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			((ChapterPayLayout) listener).showPayLoading();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
	}
}
