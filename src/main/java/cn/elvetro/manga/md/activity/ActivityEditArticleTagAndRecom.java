/*
 * Lets the writer of an article review its tags and recommended comics, then store it as a draft
 * or publish it. On creation it reads the article from the intent, opens the article database and
 * binds ServiceMain. An ArticleLoadTask then posts the title and content for analysis, and its
 * answer fills tags, tagCandidates and recomMangas before loadDraft merges a stored row with the
 * same id. The list, the options dialog and the results of requests 11 and 12 all share these
 * fields. Leaving stores the row with type 0 through the toolbar, or type 1 through the save
 * button, which also asks the bound publisher to publish it.
 */
package cn.elvetro.manga.md.activity;

import org.greenrobot.greendao.query.QueryBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityAddArticleRecom;
import cn.elvetro.manga.download.activity.ActivityAddArticleTag;
import cn.elvetro.manga.download.activity.ActivityArticlePreview;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecomManga;
import cn.elvetro.manga.logic.RecommendResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticleDao;
import cn.elvetro.manga.md.db.editor.ArticleDaoMaster;
import cn.elvetro.manga.md.db.editor.ArticleDaoSession;
import cn.elvetro.manga.md.db.editor.ArticleDbHelper;
import cn.elvetro.manga.md.db.editor.ArticlePicDao;
import cn.elvetro.manga.service.ArticlePublisher;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ArticleListener;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditArticleTagAndRecom extends BukaTranslucentActivity implements ArticleListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	
	/**
	 * Shows loading until the analysis answers, then either hides or shows an error with retry;
	 * its retry button reaches onRetry.
	 */
	ViewDownloadStatusBox downloadStatusBox;
	/**
	 * The options dialog last shown; OptionClickListener dismisses it after any tap.
	 */
	Dialog dialog;
	/**
	 * Comics per list row: 4 on a large screen, otherwise 3. TagAdapter uses it both to count rows
	 * and to index cells.
	 */
	int spanCount;
	/**
	 * Cover width in pixels, sized so that spanCount covers, 16dp of padding on each side and 12dp
	 * gaps fill the screen width.
	 */
	int itemWidth;
	/**
	 * Cover height, 1.5 times the width.
	 */
	int itemHeight;
	/**
	 * Chosen tags. This is null until an analysis succeeds; while it is null the list shows no
	 * rows and the toolbar closes without saving.
	 */
	ArrayList tags;
	/**
	 * RecomManga entries. After a successful load the last element is an empty RecomManga acting
	 * as the add cell, which saveArticle removes before storing.
	 */
	List recomMangas;
	TextView saveButton;
	/**
	 * Tags the server lists as available, set on load.
	 */
	ArrayList tagCandidates;
    private Toolbar toolbar;
	/**
	 * Draws both the tag row and the comic rows, so every data change on this screen is announced
	 * through it.
	 */
	TagAdapter tagAdapter = new TagAdapter(this);
	RecomAdapter recomAdapter = new RecomAdapter(this);
	private RecyclerView recyclerView;

    private int uid;
    private String articleTitle;
    private String articleContent;
    String articleType;
    /**
     * Primary key of the Article row; drafts are written and looked up under it.
     */
    private long articleId;
	
	private ArticleDaoMaster daoMaster;
	private ArticleDaoSession daoSession;
	/**
	 * Holds Article rows: saveArticle inserts or replaces one, and loadDraft queries it by id.
	 */
	private ArticleDao articleDao;
	
	/**
	 * Publisher taken from the bound service. It is null before the connection reports in and
	 * after it drops, so SaveClickListener checks it before publishing.
	 */
	private ArticlePublisher mainService;
	/**
	 * The current analysis; starting a new one cancels it first.
	 */
	private ArticleLoadTask loadTask;
	
	private ArticleServiceConnection serviceConnection;
	private SQLiteDatabase database;
	private OptionClickListener optionClickListener = new OptionClickListener(this);
	private ArticlePicDao articleRecomDao;

    /**
     * Wires the toolbar, the save button, the list and the status box; the list starts empty
     * because tags is still null.
     */
    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new SaveClickListener(this));
        // Enabled only in ArticleLoadTask.onPostExecute, once the lists have been filled.
        saveButton.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tagAdapter);

        downloadStatusBox = (ViewDownloadStatusBox) findViewById(
                R.id.viewDownloadStatusBox);
        downloadStatusBox.showLoading();
        downloadStatusBox.setIDownloadStatusBoxBtn(this);
    }

    private void loadData(){
        startLoadTask();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.activity_edit_article_tags);
        // initData must run first: it sets spanCount and the item sizes the adapter reads, and the
        // title and content the load task posts.
        initData();
	    initViews();
	    loadData();
	}

    /**
     * Opens this screen for a result, with the extras initData reads. The screen finishes when uid
     * is 0 or articleId is negative.
     */
    public static void start(Activity activity, int uid, String articleTitle, String articleContent, String articleType, long articleId, int requestCode){
        Intent intent = new Intent(activity, ActivityEditArticleTagAndRecom.class);
        intent.putExtra("uid", uid);
        intent.putExtra("articleTitle", articleTitle);
        intent.putExtra("articleContent", articleContent);
        intent.putExtra("articleType", articleType);
        intent.putExtra("articleId", articleId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initData(){
        // A uid of 0 or a negative articleId means the article is not identified, so the activity
        // finishes.
        uid = getIntent().getIntExtra("uid", 0);
        if(uid == 0){
            finish();
        }
        articleTitle = getIntent().getStringExtra("articleTitle");
        articleContent = getIntent().getStringExtra("articleContent");
        articleType = getIntent().getStringExtra("articleType");
        articleId = getIntent().getLongExtra("articleId", -1);
        if(articleId < 0){
            finish();
        }

        ArticleDbHelper helper = new ArticleDbHelper(this);
        database = helper.getWritableDatabase();
        daoMaster = new ArticleDaoMaster(database);
        daoSession = daoMaster.newSession();
        articleDao = daoSession.getArticleDao();
        articleRecomDao = daoSession.getArticlePicDao();
        spanCount = ScreenUtil.isLargeScreen(this) ? 4 : 3;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float scale = getResources().getDisplayMetrics().density;
        // Example: a 1080-pixel-wide screen at density 3 with 3 columns gives (1080 - 96 - 72) / 3
        // = 304 pixels wide, and 456 pixels high.
        itemWidth = (int)((screenWidth - 32.0f * scale - scale * ((spanCount - 1) * 12)) / spanCount);
        itemHeight = (int)(itemWidth * 1.5f);

        // BIND_AUTO_CREATE starts ServiceMain if needed. The publisher arrives later through
        // ArticleServiceConnection, so mainService may still be null when the user saves.
        Intent intent = new Intent(this, ServiceMain.class);
        serviceConnection = new ArticleServiceConnection(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
	
	/**
	 * Cancels any analysis still running before starting a fresh one, as happens on retry.
	 */
	private void startLoadTask(){
		if(loadTask != null){
			loadTask.cancel(true);
		}
		loadTask = new ArticleLoadTask(this, articleTitle, articleContent);
		loadTask.start((Object[]) new Void[0]);
	}
	
	/**
	 * Asks the publisher to publish the stored row. The caller must save the row first and make
	 * sure mainService is set.
	 */
	final void updateArticle(){
		mainService.publish(articleId);
	}
	
	/**
	 * Writes the current tags and comics as the row for articleId, replacing any earlier row.
	 * saveType is 0 for a draft from the toolbar and 1 from the save button.
	 */
	final void saveArticle(int saveType){
		Date nowDate = new Date();
		
		String tagText = "";
		if(tags != null && tags.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(String t : (ArrayList<String>)tags){
				sb.append(t).append(";");
			}
			// Tags are joined by ';' with the last separator cut, so ["a","b"] becomes "a;b"; with
			// no tags the text stays empty.
			tagText = sb.substring(0, sb.length() - 1);
		}
		
		String recomText = "";
		if(recomMangas != null && recomMangas.size() > 0){
			// the last entry is the empty placeholder item
			recomMangas.remove(recomMangas.size() - 1);
			// Each comic becomes an object with id, name, author and logoUrl, the same keys
			// loadDraft reads back. A JSON failure leaves recomText empty.
			try {
				JSONArray array = new JSONArray();
				for(RecomManga m : (List<RecomManga>)recomMangas){
					JSONObject jo = new JSONObject();
					jo.put("id", m.id);
					jo.put("name", m.name);
					jo.put("author", m.author);
					jo.put("logoUrl", m.logoUrl);
					array.put(jo);
				}
				recomText = array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Article draft = new Article(articleId,
				uid,
				articleTitle,
				articleContent,
				saveType,
				null,
				nowDate,
				articleType,
				tagText,
				recomText,
				null,
				null,
				null);
		// The row is keyed by articleId, so saving again overwrites the same draft rather than
		// adding one.
		articleDao.insertOrReplace(draft);
	}
	
	/**
	 * Builds a dialog of three items that share optionClickListener, and keeps it in dialog so the
	 * listener can close it.
	 */
	final void showOptionsDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_article_edit_options, null);
		((TextView) layout.findViewById(R.id.edit_tag)).setOnClickListener(this.optionClickListener);
		((TextView) layout.findViewById(R.id.edit_recom)).setOnClickListener(this.optionClickListener);
		((TextView) layout.findViewById(R.id.article_detail)).setOnClickListener(this.optionClickListener);
		builder.setView(layout);
		dialog = builder.show();
    }

	@Override
	protected void onDestroy() {
        // Clearing the field after unbinding keeps a later call from unbinding a second time.
        if(serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }
		super.onDestroy();
	}
	
	/**
	 * Merges the stored draft with this id into tags and recomMangas, skipping duplicates. It runs
	 * from onPostExecute before the add cell is appended, and does nothing unless exactly one row
	 * matches and both lists exist.
	 */
	final void loadDraft(){
		QueryBuilder qb = articleDao.queryBuilder();
		qb.where(ArticleDao.Properties.Id.eq(Long.valueOf(articleId)));
		List<Article> drafts = qb.list();
		Article draft = null;
		if(drafts != null && drafts.size() == 1){
			draft = drafts.get(0);
		}
		if(draft != null){
			if(tags != null && recomMangas != null){
				//tags
				String tagText = draft.getTag();
				if(!TextUtils.isEmpty(tagText)){
					// A saved "a;b" splits back into "a" and "b"; a tag the server already
					// suggested is not added twice.
					String[] tagArray = tagText.split(";");
					for(String t : tagArray){
						if(!tags.contains(t)){
							tags.add(t);
						}
					}
				}
				//recomManga
				String recomText = draft.getRecom();
				if(!TextUtils.isEmpty(recomText)){
					try {
						JSONArray array = new JSONArray(recomText);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							RecomManga m = new RecomManga();
							// A missing id throws; name, author and logoUrl fall back to null. A
							// comic whose id is already listed is skipped, and a JSON error stops
							// the merge but keeps the entries added so far.
							m.id = object.getInt("id");
							m.name = object.isNull("name") ? null : object.getString("name");
							m.author = object.isNull("author") ? null : object.getString("author");
							m.logoUrl = object.isNull("logoUrl") ? null : object.getString("logoUrl");
							boolean exists = false;
							for(int j = 0; j < recomMangas.size(); j++){
								if(m.id == ((RecomManga)recomMangas.get(j)).id){
									exists = true;
									break;
								}
							}
							if(!exists){
								recomMangas.add(m);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * The publishing callbacks of ArticleListener do nothing on this screen.
     */
    @Override
    public void onPublishStarted(long id) {
    }

    @Override
    public void onUploadProgress(long id, int progress, int max, boolean isComplete) {
    }

    @Override
    public void onRetry(int which) {
        // Retry button of the status box: runs the analysis again.
        startLoadTask();
    }

    @Override
    public void onPublishFinished(long id, boolean isComplete) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 comes back from ActivityAddArticleTag with the full tag list, which replaces
        // tags.
        if(requestCode == 11 && resultCode == Activity.RESULT_OK){
            tags = data.getStringArrayListExtra("article_tag");
            recomAdapter.notifyDataSetChanged();
            tagAdapter.notifyDataSetChanged();
        }
        else if(requestCode == 12 && resultCode == Activity.RESULT_OK){
            // Request 12 brings newly chosen comics. The add cell is taken off, comics whose id is
            // already listed are skipped, and a fresh add cell goes back at the end, so [A, add]
            // plus [A, B] becomes [A, B, add].
            ArrayList<RecomManga> ms = data.getParcelableArrayListExtra("article_recom");
            recomMangas.remove(recomMangas.size() - 1);
            for(RecomManga m : ms){
                boolean exists = false;
                for(RecomManga mb : (List<RecomManga>) recomMangas){
                    if(mb.id == m.id){
                        exists = true;
                        break;
                    }
                }
                if(!exists){
                    recomMangas.add(m);
                }
            }
            recomMangas.add(new RecomManga());
            // The comics are drawn in rows of tagAdapter, so that adapter is refreshed.
            tagAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Takes the article publisher from the main service once it is bound.
	 */
	static class ArticleServiceConnection implements ServiceConnection {
		private final ActivityEditArticleTagAndRecom activity;

		ArticleServiceConnection(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder whose service is an ArticlePublisher; any other
			// binder throws ClassCastException here.
			activity.mainService = (ArticlePublisher) ((ServiceBinder) service).getReaderService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Once the publisher is cleared, saving only stores the row until the service connects
			// again.
			activity.mainService = null;
		}
	}

	/**
	 * Asks the server to analyze the article and fills the tag and comic lists from its answer,
	 * then merges in what the stored draft holds.
	 */
	static class ArticleLoadTask extends ThreadPoolTask<Object, Void, RecommendResult> {
		private final ActivityEditArticleTagAndRecom activity;
		private final String title;
		private final String content;

		ArticleLoadTask(ActivityEditArticleTagAndRecom activity, String title, String content) {
			this.activity = activity;
			this.title = title;
			this.content = content;
		}

		final void start(Object... params) {
			executeOnThreadPool(params);
		}

		/**
		 * Runs on a pool thread. It posts a func_article_analyze request with the user key, title
		 * and content, and returns null if the request cannot be built or the reply is empty.
		 */
		@Override
		protected RecommendResult doInBackground(Object... params) {
			RecommendResult result = null;
			String request;
			try {
				JSONObject json = new JSONObject();
				json.put("f", "func_article_analyze");
				json.put("userkey", UserManager.getInstance().getUser().getUserKey());
				json.put("title", title);
				json.put("content", content);
				request = json.toString();
			} catch (JSONException e) {
				return null;
			}
			String response = new MangaApi().postToServer(request);
			if (TextUtils.isEmpty(response)) {
				return null;
			}
			try {
				// A reply that is not JSON leaves result null. A later parse error returns the
				// result filled up to that point.
				JSONObject root = new JSONObject(response);
				result = new RecommendResult();
				result.retCode = root.getInt("ret");
				// tags.items become the starting tags and tags.available the candidates; without a
				// tags object neither is set here, and onPostExecute substitutes empty lists.
				JSONObject tags = BukaUtils.optJsonObject(root, "tags");
				if (tags != null) {
					result.keywords = new ArrayList<String>();
					JSONArray items = BukaUtils.optJsonArray(tags, "items");
					for (int i = 0; items != null && i < items.length(); i++) {
						result.keywords.add(items.getString(i));
					}
					result.tags = new ArrayList<String>();
					JSONArray available = BukaUtils.optJsonArray(tags, "available");
					for (int i = 0; available != null && i < available.length(); i++) {
						result.tags.add(available.getString(i));
					}
				}
				// Each comic needs mid, name, author, logodir and logo, and the cover URL is built
				// from the last two.
				result.recommendMangas = new ArrayList<RecomManga>();
				JSONArray mangas = BukaUtils.optJsonArray(root, "mangas");
				for (int i = 0; mangas != null && i < mangas.length(); i++) {
					JSONObject item = mangas.getJSONObject(i);
					RecomManga m = new RecomManga();
					m.id = item.getInt("mid");
					m.name = item.getString("name");
					m.author = item.getString("author");
					m.logoUrl = BukaUtils.buildImageUrl(item.getString("logodir"), item.getString("logo"));
					result.recommendMangas.add(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(RecommendResult result) {
			if (result == null || result.retCode != 0) {
				activity.downloadStatusBox.showErrorWithRetry(R.string.article_hint_loading_fail,
						R.string.article_tag_analyze_error, 0);
				return;
			}
			activity.downloadStatusBox.hideBox();
			// A missing list becomes an empty one, so the list still shows its tag row and the
			// toolbar can save.
			activity.tags = result.keywords == null ? new ArrayList<String>() : result.keywords;
			activity.tagCandidates = result.tags == null ? new ArrayList<String>() : result.tags;
			activity.recomMangas = result.recommendMangas;
			activity.loadDraft();
			// The empty comic at the end is the "add a comic" cell.
			activity.recomMangas.add(new RecomManga());
			activity.tagAdapter.notifyDataSetChanged();
			activity.saveButton.setEnabled(true);
		}
	}

	/**
	 * Toolbar navigation: keeps the edits as a draft and closes the screen.
	 */
	static class NavigationClickListener implements View.OnClickListener {
		private final ActivityEditArticleTagAndRecom activity;

		NavigationClickListener(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// tags is null when no analysis succeeded; the screen then closes without writing a
			// draft.
			if (activity.tags != null) {
				activity.saveArticle(0);
			}
			activity.finish();
		}
	}

	/**
	 * Saves the article as ready to publish, hands it to the publisher and closes the screen.
	 */
	static class SaveClickListener implements View.OnClickListener {
		private final ActivityEditArticleTagAndRecom activity;

		SaveClickListener(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The row is stored before publishing, so the publisher finds it by articleId; without
			// a bound service it is only saved. RESULT_OK tells the caller the article was saved
			// for publishing.
			activity.saveArticle(1);
			if (activity.mainService != null) {
				activity.updateArticle();
			}
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/**
	 * Items of the options dialog: edit the tags (request 11), edit the comics (request 12) or
	 * preview the article.
	 */
	static class OptionClickListener implements View.OnClickListener {
		private final ActivityEditArticleTagAndRecom activity;

		OptionClickListener(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.edit_tag) {
				Intent intent = new Intent(activity, ActivityAddArticleTag.class);
				intent.putExtra("uid", activity.uid);
				intent.putExtra("articleTitle", activity.articleTitle);
				intent.putExtra("articleContent", activity.articleContent);
				intent.putExtra("articleId", activity.articleId);
				activity.startActivityForResult(intent, 11);
			} else if (id == R.id.edit_recom) {
				// The trailing empty comic is the add cell and does not count.
				int max = 6 - (activity.recomMangas == null ? 0 : activity.recomMangas.size() - 1);
				activity.startActivityForResult(new Intent(activity, ActivityAddArticleRecom.class)
						.putExtra("article_recom_max", max), 12);
			} else if (id == R.id.article_detail) {
				Intent intent = new Intent(activity, ActivityArticlePreview.class);
				intent.putExtra("title", activity.articleTitle);
				intent.putExtra("content", activity.articleContent);
				activity.startActivity(intent);
			}
			// Every tap, whichever item it was, closes the dialog.
			if (activity.dialog != null) {
				activity.dialog.dismiss();
			}
		}
	}

	/**
	 * The list of the screen: one row with the chosen tags, then the recommended comics
	 * spanCount to a row. Tapping the tags or the last, empty comic opens the options.
	 */
	static class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ActivityEditArticleTagAndRecom activity;

		TagAdapter(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		private int comicCount() {
			return activity.recomMangas == null ? 0 : activity.recomMangas.size();
		}

		@Override
		public int getItemCount() {
			if (activity.tags == null) {
				return 0;
			}
			// One tag row plus the comics rounded up to whole rows, so 5 comics at 3 per row give
			// 1 + 7 / 3 = 3 rows. While tags is null the list is empty.
			return 1 + (comicCount() + activity.spanCount - 1) / activity.spanCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the tag row; every other position is a row of comics.
			return position == 0 ? 0 : 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			// Both row kinds are built in code without a layout file; the tag row is a padded
			// TextView and the comic row a horizontal LinearLayout.
			if (viewType == 0) {
				TextView tagsView = new TextView(parent.getContext());
				int padding = ScreenUtil.dpToPx(16f, parent.getContext());
				tagsView.setPadding(padding, padding, padding, padding);
				view = tagsView;
			} else {
				LinearLayout row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				int padding = ScreenUtil.dpToPx(16f, parent.getContext());
				row.setPadding(padding, 0, padding, ScreenUtil.dpToPx(12f, parent.getContext()));
				view = row;
			}
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			View.OnClickListener openOptions = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showOptionsDialog();
				}
			};
			if (position == 0) {
				TextView tagsView = (TextView) holder.itemView;
				tagsView.setText(TextUtils.join("  ", activity.tags));
				tagsView.setOnClickListener(openOptions);
				return;
			}
			LinearLayout row = (LinearLayout) holder.itemView;
			// A recycled row may still hold cells of another position, so it is cleared before it
			// is filled.
			row.removeAllViews();
			Context context = row.getContext();
			int gap = ScreenUtil.dpToPx(12f, context);
			// Row p shows up to spanCount comics from index (p - 1) * spanCount; at 3 per row, row
			// 2 shows indexes 3 to 5 and stops early at the end of the list.
			int first = (position - 1) * activity.spanCount;
			for (int i = first; i < first + activity.spanCount && i < comicCount(); i++) {
				RecomManga manga = (RecomManga) activity.recomMangas.get(i);
				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				SimpleDraweeView cover = new SimpleDraweeView(context);
				cell.addView(cover, new LinearLayout.LayoutParams(activity.itemWidth, activity.itemHeight));
				TextView name = new TextView(context);
				name.setSingleLine(true);
				name.setText(manga.name);
				cell.addView(name);
				if (!TextUtils.isEmpty(manga.logoUrl)) {
					cover.setImageURI(manga.logoUrl);
				}
				// Only the last entry, the add cell, opens the options; it has no logoUrl, so its
				// cover stays blank.
				if (i == comicCount() - 1) {
					cell.setOnClickListener(openOptions);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.itemWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The first cell takes no left margin, so each row starts at the 16dp padding.
				params.leftMargin = i == first ? 0 : gap;
				row.addView(cell, params);
			}
		}
	}

	/**
	 * Adapter over the recommended comics alone; it shows no view of its own and is only told
	 * when the tags change.
	 */
	static class RecomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ActivityEditArticleTagAndRecom activity;

		RecomAdapter(ActivityEditArticleTagAndRecom activity) {
			this.activity = activity;
		}

		@Override
		public int getItemCount() {
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		}
	}
}
