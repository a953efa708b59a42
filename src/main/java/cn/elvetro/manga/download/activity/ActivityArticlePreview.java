/*
 * Asks the server to render a preview of an article's title and body, and shows the result in a
 * web view. onCreate reads the title and content extras, shows a loading box and starts a
 * PublishPreviewTask on the thread pool. The task posts a func_article_publish_preview request and
 * parses the reply into a UrlResult. On success the returned content is URL-decoded and loaded as
 * HTML. On failure the status box offers a retry, which shows loading again and reruns the task
 * with the stored title and content.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.model.UrlResult;
import cn.elvetro.manga.md.widget.web.BukaWebView;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 图文稿预览
 */
public class ActivityArticlePreview extends BukaTranslucentFragmentActivity {

	private ViewDownloadStatusBox statusBox;
	private BukaWebView webView;
	private String title;
	/** 图文正文 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_preview);
		
		// Kept in fields so that a retry can rebuild the same request through executePreview.
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		
		webView = (BukaWebView)findViewById(R.id.web_view);
		
		Toolbar titleBar = (Toolbar)findViewById(R.id.header_layout);
		titleBar.setNavigationOnClickListener(new ArticlePreviewCloseListener(this));
		TextView titleTxt = (TextView)findViewById(butterknife.R.id.title);
		titleTxt.setText(R.string.article_preview_title);
		
		statusBox = (ViewDownloadStatusBox)findViewById(R.id.download_status_box);
		statusBox.showLoading();
		// retryListener is set by its field initializer, which runs at construction before
		// onCreate, so it is already non-null here.
		statusBox.setIDownloadStatusBoxBtn(retryListener);
		
		new PublishPreviewTask(title, content).executeOnThreadPool();
	}
	
	/**
	 * 执行预览准备的任务
	 */
	static void executePreview(ActivityArticlePreview activity) {
		// The activity.new form creates the inner task bound to this activity, so its
		// onPostExecute can reach statusBox.
		activity.new PublishPreviewTask(activity.title, activity.content).executeOnThreadPool();
	}
	
	/** 在网页中显示预览 */
	static void showPreview(ActivityArticlePreview activity, String url) {
		try {
			// The text is treated as URL-encoded UTF-8 and decoded before loadHtml. If the
			// decoding or the load throws, for example on a malformed percent sequence, the retry
			// box appears instead of the page.
			url = URLDecoder.decode(url, "utf-8");
			activity.webView.loadHtml(url);
			activity.statusBox.hideBox();
		} catch (Exception e) {
			e.printStackTrace();
			activity.statusBox.showErrorWithRetry(R.string.error_view_unknow_error_tips, R.string.download_status_box_retry_tips, 0);
		}
	}
	
	class PublishPreviewTask extends ThreadPoolTask {
		private String content;
		private String title;
		public PublishPreviewTask(String title, String content) {
			this.title = title;
			this.content = content;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// result stays null if the request throws, the reply is empty or the reply is not
			// valid JSON; onPostExecute treats null the same as a non-zero return code.
			UrlResult result = null;
			String json = "";
			MangaApi api = new MangaApi();
			JSONObject object = new JSONObject();
			try {
				object.put("f", "func_article_publish_preview");
				object.put("title",this.title);
				object.put("content", this.content);
				json = object.toString();
				json = api.postToServer(json);
				if (!TextUtils.isEmpty(json)) {
					UrlResult parsed = new UrlResult();
					try {
						JSONObject jobj = new JSONObject(json);
						// A missing ret becomes -1 and a missing content becomes an empty string,
						// so only an explicit ret of 0 counts as success.
						parsed.retCode = BukaUtils.optInt(jobj, "ret", -1);
						parsed.url = BukaUtils.optString(jobj, "content", "");
						result = parsed;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				//nothing to do
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			UrlResult urlResult = (UrlResult)result;
			// Any ret other than 0, or a null result, leaves the loading box replaced by the retry
			// error.
			if (urlResult == null || urlResult.retCode != 0) {//error
				statusBox.showErrorWithRetry(R.string.error_view_unknow_error_tips, R.string.download_status_box_retry_tips, 0);
			} else {
				showPreview(ActivityArticlePreview.this, urlResult.url);
			}
		}
	}
	
	private class RetryListener implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
		@Override
		public void onRetry(int fromErrorId) {
			statusBox.showLoading();
			executePreview(ActivityArticlePreview.this);
		}
	}
	
	private RetryListener retryListener = new RetryListener(); 
}
