/*
 * Shows one article: LoadDetailTask fetches its detail from the server, and on success bindArticle
 * installs an adapter whose rows are the article's web page, optional recommended manga, a
 * divider, a comment header, then comments, ending in a loading footer or an empty-comment
 * placeholder. Comments arrive in pages of 50 through LoadCommentsTask, started once on bind and
 * again by ScrollListener near the bottom, and are merged into the shared comments list that the
 * adapter indexes by position minus commentOffset. Like taps only change local state; onDestroy
 * sends the final state to the server when the number of taps is odd and always stores it through
 * ArticleLikeManager. Bottom-bar, popup-menu, long-press and web-page callbacks route to follow,
 * share, report, post and delete actions, most run as background tasks that update the model and
 * refresh the adapter when done.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.event.ActionNameEvent;
import app.stat.event.ArticleDetailEvent;
import app.support2.DeleteCommentTask;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PageRange;
import cn.elvetro.manga.logic.ReferConstants;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.db.buka.ArticleLike;
import cn.elvetro.manga.md.db.buka.ArticleLikeManager;
import cn.elvetro.manga.md.db.buka.ArticleMessageManager;
import cn.elvetro.manga.md.model.TopicDetail;
import cn.elvetro.manga.md.widget.ArticleDetailBottomOptionLayout;
import cn.elvetro.manga.md.widget.ArticleDetailNullCommentView;
import cn.elvetro.manga.md.widget.ArticleDetailRecommendLayout;
import cn.elvetro.manga.md.widget.ArticleDetailRecyclerView;
import cn.elvetro.manga.md.widget.ArticleDetailTagFlowLayout;
import cn.elvetro.manga.md.widget.ArticleDetailTitleLayout;
import cn.elvetro.manga.md.widget.BaseRecyclerAdapter;
import cn.elvetro.manga.md.widget.CommentUniversalItemView;
import cn.elvetro.manga.md.widget.SmoothLinearLayoutManager;
import cn.elvetro.manga.md.widget.UserCenterSeriesItemView;
import cn.elvetro.manga.md.widget.web.BukaWebView;
import cn.elvetro.manga.ui.ActivityPostComment;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import app.util.BukaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityArticleDetail extends BukaTranslucentFragmentActivity {
	private RecyclerView.OnScrollListener scrollListener = new ScrollListener();
	private View.OnClickListener shareListener = new ShareClickListener();
	private View.OnClickListener likeListener = new LikeClickListener();
	/**
	 * Read from the "article_id" extra, defaulting to 0; onDestroy skips the server like request
	 * when it is 0.
	 */
	private int articleId;
	private int referType;
	private String referParam;
	private int commentTargetId;
	/**
	 * Null until LoadDetailTask succeeds; getItemCount returns 0 while it is null, and most
	 * listeners and isAuthor dereference it, so they rely on the adapter existing only after it is
	 * set.
	 */
	TopicDetail article;
	private ArticleLikeManager likeStore;
	/**
	 * Shown like state; bindArticle fills it from the local like store when that has an entry for
	 * this article, otherwise from the server's value, and LikeClickListener flips it.
	 */
	private boolean liked;
	private int likeNum;
	private View.OnClickListener commentListener = new ScrollToggleListener();
	private final TitleBarClickListener menuClickListener = new TitleBarClickListener();
	private FollowClickListener followListener = new FollowClickListener();
	private ArticleDetailTagFlowLayout.TagItemListener tagListener = new TagClickListener();
	private BukaWebView.LoadListener webLoadListener = new WebLoadListener();
	private BukaWebView.JsActionListener webJsListener = new WebJsBridgeListener();
	private UserCenterSeriesItemView.OnSeriesClickListener seriesListener = new SeriesClickListener();
	private View.OnClickListener nullCommentClickListener = new ShowOptionsClickListener();
	/**
	 * Last non-null comment page result; showOptionsDialog does nothing until one has arrived, and
	 * a failed page load leaves the previous one in place.
	 */
	private ChapterListResult3 chapterResult;
	/**
	 * Set in the background part of LoadCommentsTask and cleared on completion; with
	 * hasMoreComments it gates shouldLoadMore so scrolling does not request further pages while
	 * one is pending or none remain.
	 */
	private boolean loadingComments = false;
	private boolean hasMoreComments = false;
	private ArticleDetailAdapter adapter;
	/**
	 * Comments in load order without duplicates; a comment at adapter position p is comments.get(p
	 * - commentOffset), and a reload from offset 0 replaces the whole list.
	 */
	private List<CommentItem> comments = new ArrayList<>();
	private ArticleLayoutManager layoutManager;
	private PopupWindow popupMenu;
	/**
	 * Alternation state for ScrollToggleListener when the screen sits between the title row and
	 * the comments: true means the next tap scrolls to the top, false means it goes to the
	 * comments.
	 */
	private boolean jumpToTop = true;
	//发表评论后，评论重新加载完成时滚动回评论区
	private boolean scrollAfterLoad = false;

	/**
	 * Weak reference to the title row, set when the adapter creates it; onResume and
	 * scrollPageDown check it for null before use.
	 */
	WeakReference<ArticleDetailTitleLayout> titleLayoutRef;

	private CommentDeleteCallback removeCallback = new CommentDeleteCallback();
	/**
	 * Most recent delete task; deleteOrReportComment replaces it on each delete request.
	 */
	private DeleteCommentTask removeCommentTask;
	ViewDownloadStatusBox downloadStatusBox;
	ArticleDetailRecyclerView recyclerView;

	private Toolbar toolbar;
	private TextView titleText;
	private ImageButton moreButton;
	private ArticleDetailBottomOptionLayout bottomOptionLayout;

	/**
	 * Height in pixels of the divider row, computed once in onCreate from 10dp.
	 */
	private int dp10;

	/**
	 * Zero constant used as the default refer type, as child index and adapter position 0 in the
	 * scrolling code, and as an argument when opening the post-comment screen.
	 */
	public static final int NO_FLAG = 0;

	/**
	 * Packs the three values into extras under the same keys onCreate reads back.
	 */
	public static void start3(Context context, int articleId, int referType, String referParam) {
		Intent intent = new Intent(context, ActivityArticleDetail.class);
		intent.putExtra("article_id", articleId);
		intent.putExtra("refer", referType);
		intent.putExtra("refer_param", referParam);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);

		articleId = getIntent().getIntExtra("article_id", 0);
		//文章评论的目标id为文章id加上6000000
		commentTargetId = articleId + 6000000;
		// Without extras referType keeps 0 and referParam stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			referType = extras.getInt("refer", NO_FLAG);
			referParam = extras.getString("refer_param", "");
		}
		likeStore = new ArticleLikeManager();
		recyclerView = findViewById(R.id.recycler_view);
		bottomOptionLayout = findViewById(R.id.art_option);
		toolbar = findViewById(R.id.toolbar);
		titleText = findViewById(R.id.title);
		moreButton = findViewById(R.id.more_button);
		downloadStatusBox = findViewById(R.id.view_download_box);

		layoutManager = new ArticleLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		dp10 = ScreenUtil.dpToPx(10f, this);

		recyclerView.addOnScrollListener(scrollListener);
		//带padding一起滑动
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);
		// Bottom padding of design_50dp; with clipping to padding off, rows are drawn inside the
		// padded area and the last rows can scroll up past it.
		int padBottom = getResources().getDimensionPixelSize(R.dimen.design_50dp);
		recyclerView.setPadding(
				recyclerView.getPaddingLeft(),
				recyclerView.getPaddingTop(),
				recyclerView.getPaddingRight(),
				padBottom);

		toolbar.setNavigationOnClickListener(new ActivityArticleDetailFinishListener(this));
		// The title shows the numeric article id.
		titleText.setText(String.valueOf(articleId));
		moreButton.setOnClickListener(menuClickListener);

		// Retry requests from the error box arrive here; the detail load raises it with code 1 and
		// the web page load with code 2.
		downloadStatusBox.setIDownloadStatusBoxBtn(new ArticleDetailStatusListener(this));

		// Starts the detail request; comments are not loaded until it succeeds.
		loadDetail();

		ArticleDetailEvent event = new ArticleDetailEvent(articleId, referType, referParam);
		event.send();

		// For a logged-in user the stored message records for this user and article are deleted
		// when the article is opened.
		if (UserManager.getInstance().isLoginValid()) {
			int uid = UserManager.getInstance().getUser().getUid();
			new ArticleMessageManager().deleteByUidAid(uid, articleId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//点赞状态被切换了奇数次时才提交
		if ((actionCount & 1) == 1) {
			//执行点赞操作
			new Thread(new Runnable() {
				@Override
				public void run() {
					MangaApi api = new MangaApi();
					int id = articleId;
					String token = UserManager.getInstance().getUser().getUserKey();
					// Read on the background thread when it runs, so it picks up the final state
					// left by the like taps.
					boolean liked = ActivityArticleDetail.this.liked;
					if (id != 0) {
						JSONObject object = new JSONObject();
						try {
							object.put("f", "func_article_likes");
							object.put("id", id);
							// The server receives 1 for liked and 0 for not liked.
							object.put("act", liked ? 1 : 0);
							object.put("userkey", token);
							String resultString = api.postToServer(object.toString());
							if (!TextUtils.isEmpty(resultString)) {
								JSONObject resultObject = new JSONObject(resultString);
								int retCode = resultObject.getInt("ret");

							}
						} catch (Exception e) {
						}

					}
				}
			}).start();
		}
		// Saved on every destroy whatever the parity, so the next bindArticle prefers this local
		// state over the server's value.
		ArticleLike basic = new ArticleLike(articleId, liked ? 1 : 0);
		likeStore.save(basic);

		// The popup is closed so it is not left showing after the activity is destroyed.
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on each resume so the follow button is hidden once the viewer is the author,
		// e.g. after logging in elsewhere; titleLayoutRef is only set after article exists, so
		// isAuthor can read it.
		if (titleLayoutRef != null && titleLayoutRef.get() != null && isAuthor()) {
			titleLayoutRef.get().hideFollowButton();
		}
	}

	@Override
	public void onBackPressed() {
		// An open popup menu takes the first back press.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	final void loadDetail() {
		new LoadDetailTask().execute(articleId);
	}

	private class LoadDetailTask extends AsyncTask<Integer, Integer, TopicDetail> {
		@Override
		protected TopicDetail doInBackground(Integer... params) {
			TopicDetail result = null;
			MangaApi api = new MangaApi();
			int id = params[0];
			String token = UserManager.getInstance().getUser().getUserKey();

			//网络请求
			JSONObject uploadObject = new JSONObject();
			try {
				uploadObject.put("f", "func_article_detail");
				uploadObject.put("id", id);
				uploadObject.put("userkey", token);
				String resultString = api.postToServer(uploadObject.toString());
				if (!TextUtils.isEmpty(resultString)) {
					JSONObject downObject = null;
					try {
						downObject = new JSONObject(resultString);
						result = TopicDetail.parse(downObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		//完成doInBackground()方法后执行
		@Override
		protected void onPostExecute(TopicDetail result) {
			super.onPostExecute(result);
			//回到UI线程，直到此处才真正可以对UI控件进行操作
			if (result == null || result.user == null || TextUtils.isEmpty(result.url)) {
				downloadStatusBox.showErrorWithRetry(R.string.loading_failed,
						R.string.retry, 1);
			} else {
				// article is assigned only on success, so a failed load leaves the adapter
				// uninstalled and the retry box showing.
				article = result;
				bindArticle(ActivityArticleDetail.this);
			}

			// Called on both branches with the raw result, including null.
			FileUtil.showDialogFor(ActivityArticleDetail.this, result);
		}

		@Override
		protected void onPreExecute() {
			//任务启动，显示进度条
			super.onPreExecute();
			downloadStatusBox.showLoading();
		}
	}

	/**
	 * The adapter is installed before loadComments because LoadCommentsTask refreshes it on
	 * completion, and getItemCount needs article, which LoadDetailTask set just before.
	 */
	static void bindArticle(ActivityArticleDetail activity) {
		activity.adapter = activity.new ArticleDetailAdapter();
		activity.recyclerView.setAdapter(activity.adapter);
		// On the first bind the list is empty, so the offset is 0 and the first page replaces the
		// list.
		activity.loadComments(activity.comments.size());
		activity.bottomOptionLayout.setShareListener(activity.shareListener);
		// A locally stored like state wins over the server's liked flag; the count still comes
		// from the server.
		if (activity.likeStore.hasLike(activity.articleId)) {
			activity.liked = activity.likeStore.isLiked(activity.articleId);
		} else {
			activity.liked = activity.article.liked;
		}
		activity.bottomOptionLayout.setIsLike(activity.liked);
		activity.likeNum = activity.article.likes;
		activity.bottomOptionLayout.setLikeNum(activity.likeNum);
		activity.bottomOptionLayout.setLikeListener(activity.likeListener);
		activity.bottomOptionLayout.setCommentListener(activity.commentListener);
		activity.bottomOptionLayout.setCommentNum(activity.article.comments);
		activity.bottomOptionLayout.setEditListener(activity.new EditClickListener());


	}

	private void loadComments(int offset) {
		// Runs on ThreadPoolTask's pool; the offset is the number of comments already held, so
		// each page continues where the list ends.
		new LoadCommentsTask().executeOnThreadPool(new Integer[]{offset});
	}

	private class LoadCommentsTask extends ThreadPoolTask {
		private int offset;

		@Override
		protected Object doInBackground(Object[] params) {
			// Stored on the task so onPostExecute can tell a fresh load (offset 0) from a next
			// page.
			offset = ((Integer[]) params)[0];
			loadingComments = true;
			MangaApi api = new MangaApi();
			// Page size is 50 comments per request, keyed by commentTargetId.
			ChapterListResult3 result = api.getDiscussListByMid(commentTargetId, offset, 50);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			ChapterListResult3 chapters = (ChapterListResult3) result;
			loadingComments = false;
			if (chapters != null) {
				chapterResult = chapters;

				// Offset 0 means a full reload (first bind or after posting), so old comments are
				// dropped before the new page is merged.
				if (this.offset == 0) {
					comments.clear();
				}
				// Whether another page exists is taken from the result's locked flag; it also
				// decides whether the adapter shows a loading footer.
				hasMoreComments = chapters.locked;

				// Comments already held (by CommentItem.equals) are skipped, so overlapping pages
				// do not show twice.
				for (CommentItem comment : chapters.chapters) {
					if (ActivityArticleDetail.containsComment(ActivityArticleDetail.this, comment) == false) {
						comments.add(comment);
					}
				}
				ActivityArticleDetail.refreshComments(ActivityArticleDetail.this);
				// Only after posting: with commentOffset 4, if the last visible position is beyond
				// 54 the list jumps to position 3, the comment header; the flag is then cleared
				// either way.
				if (scrollAfterLoad) {
					int fistVisible = layoutManager.findLastVisibleItemPosition();
					if (fistVisible > adapter.commentOffset + 50) {
						recyclerView.scrollToPosition(adapter.commentOffset - 1);
					}
					scrollAfterLoad = false;
				}
			} else {
				// A failed page stops further paging but keeps the comments already shown.
				hasMoreComments = false;
			}
		}
	}

	private class WebLoadListener implements BukaWebView.LoadListener {

		@Override
		public void onPageStarted2(BukaWebView v) {

		}

		@Override
		public void onLoadFinished(BukaWebView v, int state) {
			// State 0 hides the loading box; any other state shows the error box with retry code
			// 2.
			if (state == 0) {
				downloadStatusBox.hideBox();
			} else {
				downloadStatusBox.showErrorWithRetry(R.string.loading_failed,
						R.string.retry, 2);
			}
		}
	}

	private class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (shouldLoadMore(ActivityArticleDetail.this)) {
				loadComments(ActivityArticleDetail.this.comments.size());
			}
		}
	}

	/**
	 * True when another page exists, none is loading, and fewer than 3 rows lie past the last
	 * visible one; e.g. 55 rows with position 53 last visible gives 2, so a load starts.
	 */
	static boolean shouldLoadMore(ActivityArticleDetail activity) {
		if (activity.hasMoreComments && activity.loadingComments == false) {
			int firstVisible = activity.layoutManager.findLastVisibleItemPosition();
			if (activity.adapter.getItemCount() - firstVisible < 3) {
				return true;
			}
		}
		return false;
	}

	class ArticleLayoutManager extends SmoothLinearLayoutManager {
		public ArticleLayoutManager(Context context) {
			super(context);
		}

		/**
		 * An IndexOutOfBoundsException thrown while laying out children is printed and that layout
		 * pass ends early instead of crashing the activity.
		 */
		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row types: 0 title with web page, 1 recommended manga, 2 comment header, 3 comment, 4
	 * loading footer, 5 empty-comment placeholder, 6 divider.
	 */
	private class ArticleDetailAdapter extends BaseRecyclerAdapter {
		/**
		 * Adapter position of the first comment, written by getItemCount: 3 without recommended
		 * manga, 4 with them.
		 */
		protected int commentOffset;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case 0:
					LinearLayout titleLayout = new ArticleDetailTitleLayout(ActivityArticleDetail.this, null);
					titleLayout.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
					// Kept so onResume and scrollPageDown can reach the title row and its web view
					// later.
					titleLayoutRef = new WeakReference<>((ArticleDetailTitleLayout) titleLayout);
					holder = createViewHolder(titleLayout);
					break;
				case 1:
					holder = createViewHolder(new ArticleDetailRecommendLayout(ActivityArticleDetail.this, null));
					break;
				case 2:
					holder = createViewHolder(LayoutInflater.from(ActivityArticleDetail.this)
							.inflate(R.layout.layout_article_comment_title, parent, false));
					break;
				case 3:
					holder = createViewHolder(new CommentUniversalItemView(ActivityArticleDetail.this, null));
					break;
				case 4:
					holder = createViewHolder(LayoutInflater.from(ActivityArticleDetail.this)
							.inflate(R.layout.layout_list_loading2, parent, false));
					break;
				case 5:
					View noCommentView = new ArticleDetailNullCommentView(ActivityArticleDetail.this, null);
					noCommentView.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
					holder = createViewHolder(noCommentView);
					break;
				case 6:
					View dividerBelowTitle = new View(ActivityArticleDetail.this, null);
					dividerBelowTitle.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT, dp10));
					dividerBelowTitle.setBackgroundColor(getResources().getColor(R.color.bg_divider));
					holder = createViewHolder(dividerBelowTitle);
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Rows are told apart by their view class, matching the classes created in
			// onCreateViewHolder.
			View view = holder.itemView;
			if (view instanceof ArticleDetailTitleLayout) {
				ArticleDetailTitleLayout titleLayout = (ArticleDetailTitleLayout) view;
				if (isAuthor()) {
					titleLayout.hideFollowButton();
				}
				titleLayout.setModel(article.user);
				// The follow listener is pointed at the title row being bound, so FollowTask
				// toggles that row's button.
				followListener.setTitleRef(new WeakReference<>((ArticleDetailTitleLayout) view));
				titleLayout.setFollowedListener(followListener);
				titleLayout.setOnTagListener(tagListener);
				BukaWebView webView = titleLayout.getWebAv();
				String url = article.url;
				String title = article.title;
				webView.setLoadListener(webLoadListener);
				//js通信
				webView.setJavaScriptInterfaceListener(webJsListener);

				// Every bind of the title row calls loadPage again with the article url and title.
				webView.loadPage(url, title, false);
			} else if (view instanceof ArticleDetailRecommendLayout) {
				ArticleDetailRecommendLayout recommendLayout = (ArticleDetailRecommendLayout) view;
				recommendLayout.setSeriesListener(seriesListener);
				if (article.mangas.isEmpty()) {
					recommendLayout.setVisibility(View.GONE);
				} else {
					recommendLayout.setVisibility(View.VISIBLE);
					recommendLayout.setDataSource(article.mangas);
				}
			} else if (view instanceof CommentUniversalItemView) {
				// Example: with commentOffset 4, position 6 binds comments.get(2); the index is
				// captured for the long-press menu.
				final int commentIndex = position - commentOffset;
				CommentUniversalItemView itemView = (CommentUniversalItemView) view;
				CommentItem item = comments.get(commentIndex);
				itemView.setUpUid(article.user.uid);
				itemView.bindData(item, true);
				// The divider is hidden only on the last row, which is a comment only when no
				// loading footer follows it.
				if (position == getItemCount() - 1) {
					itemView.setDividerVisible(false);
				} else {
					itemView.setDividerVisible(true);
				}
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showCommentMenu(ActivityArticleDetail.this, commentIndex);
						return true;
					}
				});
			} else if (view instanceof ArticleDetailNullCommentView) {
				// Tapping the placeholder opens the same post-comment flow as the edit button.
				view.setOnClickListener(nullCommentClickListener);
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			int itemCount = getItemCount();
			// With no comments the count is commentOffset + 1, so the last position is the
			// placeholder; e.g. without manga, positions 0 to 3 with 3 as the placeholder.
			if (comments.size() == 0 && position == itemCount - 1) {
				return 5;
			}
			// Without recommended manga: 0 title, 1 divider, 2 header, then comments from 3 and
			// the footer at 3 plus the comment count.
			if (article.mangas.isEmpty()) {
				if (position == 1) {
					return 6;
				}
				if (position == 2) {
					return 2;
				}
				if (position == commentOffset + comments.size()) {
					return 4;
				} else {
					return 3;
				}
			}
			// With recommended manga every row after the title shifts by one: 1 recommend, 2
			// divider, 3 header, comments from 4.
			if (position == 1) {
				return 1;
			} else if (position == 2) {
				return 6;
			} else if (position == 3) {
				return 2;
			}
			if (position == commentOffset + comments.size()) {
				return 4;
			}
			return 3;
		}

		@Override
		public int getItemCount() {
			// Example with manga: 50 comments and more pending gives 4 + 50 + 1 = 55 rows; with
			// nothing pending 54; with no comments 5.
			int count = 0;
			if (article != null) {
				count = comments.size();
				if (article.mangas.isEmpty()) {
					// Written here as a side effect, so commentOffset is only current after
					// getItemCount has run.
					commentOffset = 3;
				} else {
					commentOffset = 4;
				}
				if (count == 0) {
					count = commentOffset + 1;
				} else if (!hasMoreComments) {
					count = commentOffset + count;
				} else {
					count = commentOffset + count + 1;
				}

			}
			return count;
		}
	}

	private class TagClickListener implements ArticleDetailTagFlowLayout.TagItemListener {
		@Override
		public void onTagClicked(String tag) {
			ActivityTagList.start(ActivityArticleDetail.this, tag, ReferConstants.ARTICLE_DETAIL, "");
		}
	}

	private class FollowClickListener implements View.OnClickListener {
		private WeakReference<ArticleDetailTitleLayout> titleRef;

		public void setTitleRef(WeakReference<ArticleDetailTitleLayout> titleRef) {
			this.titleRef = titleRef;
		}

		@Override
		public void onClick(View v) {
			// Following needs a valid login and a live title row; otherwise the login screen
			// opens.
			if (UserManager.getInstance().isLoginValid() && titleRef != null && titleRef.get() != null) {
				boolean followed = titleRef.get().getFollowedBtState();
				new FollowTask(titleRef).executeOnThreadPool(new Boolean[]{followed});
				// The statistics event reports 2 for an unfollow and 1 for a follow.
				int command = followed ? 2 : 1;
				new ActionNameEvent(article.user.uid, command, ReferConstants.ARTICLE_DETAIL).send();
			} else {
				Intent intent = new Intent(ActivityArticleDetail.this, ActivityUserLogin.class);
				startActivity(intent);
			}
		}
	}

	private class FollowTask extends ThreadPoolTask {
		/**
		 * Weak so a pending request does not hold the title row.
		 */
		private WeakReference<ArticleDetailTitleLayout> titleLayoutRef;

		public FollowTask(WeakReference<ArticleDetailTitleLayout> titleLayoutRef) {
			this.titleLayoutRef = titleLayoutRef;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Boolean followed = ((Boolean[]) params)[0];
			MangaApi api = new MangaApi();
			// The current followed state is passed so the server can tell follow from unfollow.
			BaseResponse response = api.followUser(article.user.uid,
					UserManager.getInstance().getUser().getUserKey(), followed);
			return response;
		}

		@Override
		protected void onPostExecute(Object o) {
			BaseResponse response = (BaseResponse) o;
			if (response != null) {
				// Only a success code of 0 flips both the model and the button; failures leave
				// both unchanged.
				if (response.retCode == 0) {
					article.user.followed = !article.user.followed;
					if (titleLayoutRef.get() != null) {
						titleLayoutRef.get().toggleFollowed();
					}
				}
			}

			// Called with the response whether or not it succeeded, including null.
			FileUtil.showDialogFor(ActivityArticleDetail.this, response);
		}
	}

	private class SeriesClickListener implements UserCenterSeriesItemView.OnSeriesClickListener {
		@Override
		public void onSeriesClick(int mangaId, int mangaType) {
			BukaUtils.openMangaDetailByType(ActivityArticleDetail.this, mangaType,
					mangaId, ReferConstants.ARTICLE_DETAIL, null);
		}
	}

	private class ShowOptionsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showOptionsDialog(ActivityArticleDetail.this);
		}
	}

	/**
	 * Does nothing before the first comment page arrives. A set free flag shows the disable
	 * message; a count of 1 with no valid login shows a login prompt; otherwise the post-comment
	 * screen opens. free takes precedence over the login check.
	 */
	static void showOptionsDialog(ActivityArticleDetail activity) {
		if (activity.chapterResult != null) {
			boolean needLogin = false;
			if (activity.chapterResult.count == 1
					&& UserManager.getInstance().isLoginValid() == false) {
				needLogin = true;
			}
			AlertDialog.Builder builder = null;

			if (activity.chapterResult.free || needLogin) {
				builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
			}

			if (activity.chapterResult.free) {
				String message = activity.chapterResult.message;
				// An empty or missing server message falls back to the comment_disable string.
				if (message == null || message.equals("")) {
					message = activity.getString(R.string.comment_disable);
				}
				builder.setMessage(message);
				builder.setPositiveButton(activity.getString(R.string.sure), null);
			} else if (needLogin) {
				builder.setMessage(R.string.need_login_to_comment);
				builder.setPositiveButton(activity.getString(R.string.login), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, ActivityUserLogin.class);
						activity.startActivity(intent);
					}
				});
				builder.setNegativeButton(activity.getString(R.string.cancel), null);
			}

			if (builder != null) {
				builder.show();
			} else {
				// The hint is the at_user string filled with the article title.
				String hint = activity.getString(R.string.at_user, activity.article.title);
				// Posting goes to commentTargetId, the same target LoadCommentsTask reads from.
				ActivityPostComment.startSimple(activity, NO_FLAG, activity.commentTargetId,
						hint, activity.chapterResult.hasMore, activity.chapterResult.title);
			}
		}
	}


	private class EditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showOptionsDialog(ActivityArticleDetail.this);
		}
	}

	//在文章顶部与评论区之间切换滚动
	private class ScrollToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Adapter positions of the first and last attached rows; both 0 means the title row
			// alone fills the screen.
			int startVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(NO_FLAG));
			int endVisible = recyclerView.getChildAdapterPosition(
					recyclerView.getChildAt(recyclerView.getChildCount() - ActivityArticleDetail.this.NO_FLAG - 1));
			boolean titleBarShowing = (startVisible == NO_FLAG) && (endVisible == NO_FLAG);
			// From the title row alone it goes to the comments; from inside the comments it goes
			// back up; in between it alternates using jumpToTop.
			if (titleBarShowing) {
				scrollToComments(ActivityArticleDetail.this);
				jumpToTop = true;
			} else if (startVisible >= adapter.commentOffset) {
				scrollPageDown(ActivityArticleDetail.this);
				jumpToTop = true;
			} else {
				if (jumpToTop) {
					scrollPageDown(ActivityArticleDetail.this);
				} else {
					scrollToComments(ActivityArticleDetail.this);
				}
				jumpToTop = !jumpToTop;
			}
		}
	}

	/**
	 * Jumps straight to the comment header at commentOffset - 1, then smooth-scrolls to it at
	 * speed 0.5.
	 */
	static void scrollToComments(ActivityArticleDetail article) {
		int position = article.adapter.commentOffset - 1;
		article.layoutManager.scrollToPosition(article.adapter.commentOffset - 1);
		float speed = 0.5f;
		article.layoutManager.smoothScrollToPositionWithSpeed(article.recyclerView, position, speed, null);
	}

	/**
	 * Scrolls to position 0. When the scaled web content is taller than the screen, it first jumps
	 * so row 0 sits one screen height away (unless the title's top is within a screen), so the
	 * smooth scroll covers about one screen at 0.5. Shorter content uses density * 100 /
	 * contentHeight, floored at 0.01; e.g. density 3 and height 1500 give 0.2.
	 */
	static void scrollPageDown(ActivityArticleDetail article) {
		DisplayMetrics dm = article.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int firstPosition = article.recyclerView.getChildAdapterPosition(article.recyclerView.getChildAt(0));
		float scale = NO_FLAG;
		float contentHeight = NO_FLAG;
		if (article.titleLayoutRef != null && article.titleLayoutRef.get() != null) {
			BukaWebView webView = article.titleLayoutRef.get().getWebAv();
			// Web content height is scaled by the web view's scale to get pixels comparable with
			// screenHeight.
			float webHeight = webView.getContentHeight();
			scale = webView.getScale();
			contentHeight = webHeight * scale;
		}
		float speed;
		if (contentHeight > screenHeight) {
			if (firstPosition == 0) {
				//title显示超过一屏
				if (-article.recyclerView.getChildAt(NO_FLAG).getTop() > screenHeight) {
					article.layoutManager.scrollToPositionWithOffset(NO_FLAG, screenHeight);
				}
			} else {
				article.layoutManager.scrollToPositionWithOffset(NO_FLAG, screenHeight);
			}
			speed = 0.5f;
		} else {
			speed = dm.density * (100 / contentHeight);
			if (speed < 0.01f) {
				speed = 0.01f;
			}
		}

		article.layoutManager.smoothScrollToPositionWithSpeed(article.recyclerView, 0, speed, null);
	}

	/**
	 * Number of like taps this session; onDestroy sends a request only when it is odd, since an
	 * even count returns to the starting state.
	 */
	private int actionCount = 0;

	private class LikeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The count never goes below 0 when un-liking.
			if (liked) {
				likeNum--;
				if (likeNum < 0) {
					likeNum = 0;
				}
			} else {
				likeNum++;
			}
			bottomOptionLayout.setLikeNum(likeNum);
			liked = !liked;
			bottomOptionLayout.setIsLike(liked);
			actionCount++;

		}
	}

	private class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ShareDialog dialog = new ShareDialog(ActivityArticleDetail.this,
					63, 40, "");
			dialog.setShareTitle(getString(R.string.app_share));
			// Share text comes from the article's title, summary and share fields, so this
			// listener needs article loaded.
			dialog.setShareData(article.title, article.summary, article.share, "");
			dialog.show();
		}
	}

	/**
	 * One listener serves both the toolbar more button and the popup's report item, chosen by view
	 * id.
	 */
	private class TitleBarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.more_button:
					showPopupMenu(ActivityArticleDetail.this);
					break;
				case R.id.menu_report://举报
					if (article != null) {
						if (!TextUtils.isEmpty(article.reportUrl)) {
							int uid = UserManager.getInstance().getUser().getUid();
							// With articleId 123 and uid 45 this appends "?aid=123&uid=45" to
							// reportUrl; no page opens when reportUrl is empty.
							String url = String.format(Locale.getDefault(), "%s?aid=%d&uid=%d",
									article.reportUrl, articleId, uid);
							ActivityWebView.start(ActivityArticleDetail.this, url,
									getString(R.string.article_report_title));
						}
					}
					// The popup closes after a report tap whether or not a page was opened.
					if (popupMenu != null) {
						popupMenu.dismiss();
					}
					break;
			}

		}
	}

	/**
	 * The popup is built once and reused; its report item reports back to menuClickListener. The y
	 * offset is -14dp, e.g. -28px at density 2.
	 */
	static void showPopupMenu(ActivityArticleDetail activity) {
		if (activity.popupMenu == null) {
			View popupView = activity.getLayoutInflater().inflate(R.layout.popmenu_article_detail, null);
			popupView.findViewById(R.id.menu_report).setOnClickListener(activity.menuClickListener);
			activity.popupMenu = new PopupWindow(activity, null, android.R.attr.listPopupWindowStyle, 0);
			activity.popupMenu.setContentView(popupView);
			activity.popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			activity.popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//响应返回键
			activity.popupMenu.setFocusable(true);
			//设置背景
			activity.popupMenu.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.card_alone));
			activity.popupMenu.setTouchable(true);
			//点击屏幕隐藏PopupMenu
			activity.popupMenu.setOutsideTouchable(true);
		}
		float density = activity.getResources().getDisplayMetrics().density;
		int yOffset = (int) (-14 * density);
		activity.popupMenu.showAsDropDown(activity.moreButton, 0, yOffset);
	}

	static void deleteOrReportComment(ActivityArticleDetail activity, CommentItem item) {
		UserManager um = UserManager.getInstance();
		// The viewer's own comment is deleted; anyone else's is reported.
		if (um.isLoginValid() && um.getUser().getUid() == item.userId) {
			int commentId = item.disId;
			if (activity.removeCommentTask != null
					&& activity.removeCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.removeCommentTask.cancel(true);
			}
			// The callback removes the comment from the list on success.
			activity.removeCommentTask = new DeleteCommentTask(activity, commentId);
			activity.removeCommentTask.setListener(activity.removeCallback);
			activity.removeCommentTask.executeOnThreadPool(new Void[0]);
		} else {
			new ReportTask(1, item.mangaId, item.disId)
					.executeOnThreadPool(new Void[0]);
			// The toast is shown at once, without waiting for the report task's result.
			Toast.makeText(activity, R.string.report_comment_ok, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * On success every comment with the deleted id is removed and the adapter is refreshed after
	 * each removal; failures change nothing.
	 */
	class CommentDeleteCallback implements DeleteCommentTask.DeleteListener {

		@Override
		public void onDeleteSucceeded(int disCode, int userId, String userKey) {
			Iterator<CommentItem> iterator = comments.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().disId == disCode) {
					iterator.remove();
					refreshComments(ActivityArticleDetail.this);
				}
			}
		}

		@Override
		public void onDeleteFailed(int disId, int userId, String msg) {
		}
	}

	static void refreshComments(ActivityArticleDetail activity) {
		// The whole list is refreshed, because the number of comment and footer rows may have
		// changed.
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan with CommentItem.equals, so merging a page costs the page size times the list
	 * size.
	 */
	static boolean containsComment(ActivityArticleDetail detail, CommentItem item) {
		for (CommentItem commentItem : detail.comments) {
			if (commentItem.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A one-entry menu labelled delete for the viewer's own comment and report otherwise; choosing
	 * it calls deleteOrReportComment, which checks ownership again.
	 */
	static void showCommentMenu(ActivityArticleDetail activity, int commentIndex) {
		CommentItem item = activity.comments.get(commentIndex);
		if (item != null) {
			String[] items = new String[1];
			if (UserManager.getInstance().isLoginValid()
					&& UserManager.getInstance().getUser().getUid() == item.userId) {
				items[NO_FLAG] = activity.getString(R.string.menu_delete_comment);
			} else {
				items[NO_FLAG] = activity.getString(R.string.menu_report_comment);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							deleteOrReportComment(activity, item);
							break;
					}
				}
			});
			builder.setCancelable(true);
			Dialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	/**
	 * True only for a logged-in viewer whose uid equals the author's; requires article to be
	 * loaded.
	 */
	private boolean isAuthor() {
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLoginValid()) {
			int userId = UserManager.getInstance().getUser().getUid();
			int authorId = article.user.uid;
			if (userId == authorId) {
				return true;
			}
		}
		return false;
	}

	private class WebJsBridgeListener implements BukaWebView.JsActionListener {
		@Override
		public void onReplyRequested(PageRange args) {
			// A reply request from the page opens the post-comment screen with 501 and the page
			// range fields.
			ActivityPostComment.start(ActivityArticleDetail.this, 501, args.pageStart,
					args.pageName, args.pageEnd, args.pageCount, args.pageType);
		}

		@Override
		public void onFinish2(String result) {
			// The page can end this screen, returning its result string under "key_result" with
			// RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("key_result", result);
			ActivityArticleDetail.this.setResult(Activity.RESULT_OK, intent);
			ActivityArticleDetail.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with result code 8 raises the comment count locally, then reloads
		// comments from offset 0 and asks the load to scroll back to the comments.
		if (requestCode == 0
				&& resultCode == 8) {
			article.comments++;
			bottomOptionLayout.setCommentNum(article.comments);
			scrollAfterLoad = true;
			loadComments(NO_FLAG);
		}

	}

}
