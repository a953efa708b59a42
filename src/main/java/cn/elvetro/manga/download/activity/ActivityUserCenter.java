/*
 * Shows a user's profile page. It reads the user id and starting tab from the launching intent,
 * fetches the profile on a background task and binds it into a LinkedScrollLayout that holds a
 * title header, count cells and a pager of per-tab fragments. LoadUserInfoTask posts a
 * func_usergetinfo request and builds a UserCenterInfo. Its onPostExecute either stores the result
 * in userInfo and calls bindUserInfo, or shows a retry box whose listener runs the task again.
 * When the page belongs to the logged-in user, the fetched profile is written back into the
 * UserManager's user record. EventBus TypeHolder events lower the comment and article counts once
 * userInfo is loaded.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.stat.event.ActionNameEvent;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.md.fragment.FragmentUserCenterArticle;
import cn.elvetro.manga.md.fragment.FragmentUserCenterBase;
import cn.elvetro.manga.md.fragment.FragmentUserCenterCollection;
import cn.elvetro.manga.md.fragment.FragmentUserCenterComment;
import cn.elvetro.manga.md.fragment.FragmentUserCenterDeliver;
import cn.elvetro.manga.md.model.TitleDataSource;
import cn.elvetro.manga.md.model.UserCenterInfo;
import cn.elvetro.manga.md.model.values.TypeHolder;
import cn.elvetro.manga.md.widget.LinkedScrollLayout;
import cn.elvetro.manga.md.widget.SelectablePagerAdapter;
import cn.elvetro.manga.md.widget.UserCenterTitleView;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserCenter extends BukaTranslucentFragmentActivity
		implements UserManager.UserInfoListener {
	
	private Toolbar toolbar;
	//ScrollView拉伸和悬浮控制
	private LinkedScrollLayout scrollLayout;

	//标题渐隐背景
	private View titleBgView;
	//标题透明度记录，用于设置主题颜色后保持设置
	private float titleAlpha = 0f;

	//顶部位置变化监听（用于控制标题背景透明度）
	private LinkedScrollLayout.OnTopChangeListener topChangeListener = new TopChangeListener();
	
	//标题背景颜色变化
	private UserCenterTitleView.TitleActionListener titleBgColorListener = new TitleBgColorListener();
	
	//标题栏按钮监听（关注及取消、编辑）
	private View.OnClickListener titleBtClickListener = new TitleButtonClickListener();
	
	//关注列表点击监听
	private View.OnClickListener followedListener = new FollowedClickListener();
	
	//粉丝列表点击监听
	private View.OnClickListener fansListener = new FansClickListener();

	//下载状态视图
	private ViewDownloadStatusBox downloadStatusBox;
	// 重新加载时的点击响应
	private ViewDownloadStatusBox.OnStatusBoxButtonListener downloadBoxListener = new DownloadRetryListener();
	
	//被系统占用了的高度，例如透明状态栏等
	private int blockedTopHeight;
	
	//用户信息
	private UserCenterInfo userInfo;
	
	//接口传参
	private int userId;
	
	/**
	 * Tab index from the "page" extra. bindUserInfo applies it only when it is below cellCount, so
	 * page 3 is ignored for a user with no contributors, who gets only 3 cells.
	 */
	private int initialPage = 0;

	/**
	 * True only when someone is logged in and the logged-in user id equals the "uid" extra. It
	 * chooses the edit button over follow and unfollow, and it decides whether fetched data is
	 * copied into UserManager.
	 */
	private boolean isSelf = false;
	/**
	 * Set to 3 or 4 in bindUserInfo before the adapter is built, because
	 * UserCenterPagerAdapter.getCount returns it.
	 */
	private int cellCount;

	//保存的选中栏位置
	private int savedCellPosition = 0;
	
	/**
	 * Recomputed from mask bits in bindUserInfo. Bit 0 hides favorites and bit 1 hides comments,
	 * but updateCounts ignores both flags on the user's own page.
	 */
	private boolean showFavorites = true, showComments = true;
	
	/**
	 * Copies head, name, intro and banner from UserManager's current user into the loaded title
	 * data and redraws the header. It runs only while logged in and after userInfo is set, and an
	 * empty head keeps the existing one.
	 */
	@Override
	public void onLogout() {
		if (userInfo != null && UserManager.getInstance().isLoggedIn()) {
			ComicInfo uc = UserManager.getInstance().getUserInfo();
			if(!TextUtils.isEmpty(uc.getHead()))
				userInfo.titleData.head = uc.getHead();
			userInfo.titleData.name = uc.getName();
			userInfo.titleData.intro = uc.getIntro();
			userInfo.titleData.banner = uc.getBanner();
			scrollLayout.setTitleViewDataSource(userInfo.titleData);
		}
	}
	
	/**
	 * The top inset becomes the title background's height, the toolbar's top margin and the
	 * layout's blocked height, so the header sits below the status bar. TopChangeListener
	 * subtracts the blocked height from its fade range.
	 */
	@Override
	public void onInsetsChanged(int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBgView.getLayoutParams();
		lp.height = top;
		blockedTopHeight = top;
		titleBgView.setLayoutParams(lp);
		scrollLayout.setBlockedTopHeight(blockedTopHeight);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
		mlp.topMargin = top;
		toolbar.requestLayout();
	}

	/**
	 * The intent extras are read before the layout is inflated, because isSelf must be known when
	 * the title button is configured below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//1.初始化界面布局
		if (getIntent().getExtras() != null)
			userId = getIntent().getExtras().getInt("uid");
		else
			userId = 0;
		
		// A missing "uid" extra leaves userId at 0, so a page opened without one is the user's own
		// page only if the logged-in id is also 0.
		if (UserManager.getInstance().isLoggedIn()
				&& UserManager.getInstance().getUserInfo().getUserId() == userId) {
			isSelf = true;

		}
		
		initialPage = getIntent().getIntExtra("page", 0);

		// Window insets are handled manually in onInsetsChanged instead of by fitsSystemWindows.
		setStatusBarPadding(false);
		setStatusBarTranslucent(true);
	
		setContentView(R.layout.activity_usercenter);

		// Restores the tab that was selected before recreation. setDefaultChooseCell below then
		// applies it.
		if (savedInstanceState != null) {
			savedCellPosition = savedInstanceState.getInt("save_indicate_cell_position");
		}
		
		scrollLayout = (LinkedScrollLayout) findViewById(R.id.usercenter_scrollLayout);
		
		titleBgView = findViewById(R.id.usercenter_title_bg_view);
		titleBgView.setAlpha(titleAlpha);
		scrollLayout.setOnTitleBgColorListener(titleBgColorListener);
		
		scrollLayout.setTopChangeListener(topChangeListener);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		downloadStatusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
		
		//返回键监听
		toolbar.setNavigationOnClickListener(new UserCenterCloseListener(this));
		
		// The title button is either the edit button, which opens the editor, or a follow toggle
		// handled by TitleButtonClickListener, whose state is set once the profile loads.
		if (isSelf) {
			// 进入自己的个人中心，显示编辑资料按钮
			scrollLayout.setTitleViewBtState(UserCenterTitleView.FocusState.Edit);
			scrollLayout.setTitleBtClickListener(new UserCenterEditorOpenListener(this));
		} else {
			// 进入别人的个人中心，显示关注与取消动作并响应
			scrollLayout.setTitleBtClickListener(titleBtClickListener);
		}
		scrollLayout.setFollowedListener(followedListener);
		scrollLayout.setFansListener(fansListener);
		
		scrollLayout.setDefaultChooseCell(savedCellPosition);
		
		// The loading view stays up until LoadUserInfoTask finishes, which either hides the box or
		// turns it into a retry prompt.
		downloadStatusBox.showLoading();
		downloadStatusBox.setIDownloadStatusBoxBtn(downloadBoxListener);
		
		//2.加载用户信息
		new LoadUserInfoTask().executeOnThreadPool();
		if (isSelf) {
			UserManager.getInstance().addUserInfoListener(this);
		}
		// Registration is paired with unregister in onDestroy. The listener removal there is
		// guarded by the same isSelf, which does not change after onCreate.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isSelf) {
			UserManager.getInstance().removeUserInfoListener(this);
		}
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEvent(TypeHolder type) {
		// Only deletions of comments and articles are counted down here; any other kind just
		// redraws the counts. An event that arrives while userInfo is still null is ignored.
		if (userInfo == null)
			return;
		// For example, 5 comments become 4 after a comment deletion, and updateCounts redraws the
		// cells with the new figure.
		TypeHolder.Kind k = type.getKind();
		if (k == TypeHolder.Kind.Comment) {
			--userInfo.comments;
		} else if (k == TypeHolder.Kind.Article) {
			--userInfo.articles;
		}
		
		updateCounts(userInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Captures the currently chosen cell so that onCreate can restore it from
	 * "save_indicate_cell_position".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedCellPosition = scrollLayout.getChosePosition();
		outState.putInt("save_indicate_cell_position", savedCellPosition);
	}
	
	/**
	 * Unlike createIntent, this also passes the starting tab. Intents from createIntent leave
	 * initialPage at 0.
	 */
	public static void start(Context context, int uid, int page) {
		Intent intent = new Intent(context, ActivityUserCenter.class);
		intent.putExtra("uid", uid);
		intent.putExtra("page", page);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, int userId) {
		Intent intent = new Intent(context, ActivityUserCenter.class);
		intent.putExtra("uid", userId);
		return intent;
	}

	/**
	 * Builds the values shown in the count cells: 3 values when contributes is 0 and 4 otherwise,
	 * matching cellCount from bindUserInfo. A hidden count is replaced by -1 on other users'
	 * pages. For example, favorites 12, comments 7, articles 2, contributes 0 and mask 2 on
	 * someone else's page give [12, -1, 2].
	 */
	private void updateCounts(UserCenterInfo userInfo) {
		int[] counts = null;
		
		int cCount, donateCount, articleCount, favoriteCount;
		favoriteCount = (showFavorites || isSelf) ? userInfo.favorites : -1;
		cCount = (showComments || isSelf) ? userInfo.comments : -1;
		donateCount = userInfo.contributes;
		articleCount = userInfo.articles;

		if (donateCount == 0) {
			counts = new int[] {
					// 收藏数, 评论数
					favoriteCount,
					cCount,
					// 文章
					articleCount
			};
			
			// A cancelled account shows -1 in every cell, whatever the loaded counts are.
			if(userInfo.isCancelAccount) {
				counts = new int[] {
						-1, -1, -1
				};
			}
			
			scrollLayout.setCountNum(counts);
			String[] cellnames = { getResources()
					.getString(R.string.usercenter_cell_collection),
					getResources().getString(R.string.usercenter_cell_comments),
					getResources().getString(R.string.usercenter_cell_articles),
			};
			scrollLayout.setCellName(cellnames);
		} else {
			counts = new int[] {
					// 收藏数, 评论数
					favoriteCount,
					cCount,
					// 文章, 捐赠者
					articleCount,
					donateCount
			};

			if(userInfo.isCancelAccount) {
				counts = new int[] {
						-1, -1, -1, -1
				};
			}
			
			scrollLayout.setCountNum(counts);
			String[] cellnames = { getResources()
					.getString(R.string.usercenter_cell_collection),
					getResources().getString(R.string.usercenter_cell_comments),
					getResources().getString(R.string.usercenter_cell_articles),
					getResources().getString(R.string.usercenter_cell_donators),
			};
			scrollLayout.setCellName(cellnames);
		}
	}
	
	//关注列表点击监听
	private class FollowedClickListener implements View.OnClickListener {

		/**
		 * Clicks are ignored for a cancelled account, but they still go through before userInfo
		 * has loaded. The list mode is 0 when the viewed id is the logged-in user's own, and 2
		 * otherwise.
		 */
		@Override
		public void onClick(View v) {
			if(userInfo != null && userInfo.isCancelAccount)
				return;
			
			if (UserManager.getInstance().getUserInfo().getUserId() == userId) {
				ActivityFollowersList.start(ActivityUserCenter.this, userId, 0);
			} else {
				ActivityFollowersList.start(ActivityUserCenter.this, userId, 2);
			}
		}
	}
	
	//粉丝列表点击监听
	private class FansClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(userInfo != null && userInfo.isCancelAccount)
				return;
			
			// The same own-versus-other test as the followed list, choosing mode 1 or 3.
			if(UserManager.getInstance().getUserInfo().getUserId() == userId) {
				ActivityFollowersList.start(ActivityUserCenter.this, userId, 1);
			} else {
				ActivityFollowersList.start(ActivityUserCenter.this, userId, 3);
			}
		}
	}
	
	//标题栏按钮监听
	private class TitleButtonClickListener implements View.OnClickListener {

		/**
		 * Acts only in the Not_Focus or Had_Focus states, so the Edit state on the user's own page
		 * returns at once. The current followed flag goes to FollowUserTask, and the event reports
		 * action 2 when the user was already followed and 1 otherwise. A logged-out user is sent
		 * to the login screen instead.
		 */
		@Override
		public void onClick(View v) {
			boolean isFocused;

			UserCenterTitleView.FocusState state = scrollLayout.getTitleViewBtState();
			if (state == UserCenterTitleView.FocusState.Not_Focus) {
				isFocused = false;
			} else if (state == UserCenterTitleView.FocusState.Had_Focus) {
				isFocused = true;
			} else {
				return;
			}

			if (UserManager.getInstance().isLoggedIn()) {
				new FollowUserTask().executeOnThreadPool(isFocused);

				int action = isFocused ? 2 : 1;
				new ActionNameEvent(userId, action, ReaderConstants.EVENT_SOURCE_USER_CENTER).send();
			} else {
				ActivityUserLogin.start(ActivityUserCenter.this);
			}
		}
	}
	
	//标题背景颜色变化
	private class TitleBgColorListener implements UserCenterTitleView.TitleActionListener {
		@Override
		public void onAction(int color) {
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);
			
			int titleColor = Color.argb(0xff, r, g, b);
			titleBgView.setBackgroundColor(titleColor);
			titleBgView.setAlpha(titleAlpha); // 避免透明度损失
		}
    }
	
	//顶部位置变化监听
	private class TopChangeListener implements LinkedScrollLayout.OnTopChangeListener {
		@Override
		public void onTopChanged(float top, float maxLimit) {
			float per = -top
					/ (maxLimit - (float) blockedTopHeight);
			if(per <= 1)
				titleAlpha = per;
			else
				titleAlpha = 1f;
			titleBgView.setAlpha(titleAlpha);
		}
	}

	private class LoadUserInfoTask extends ThreadPoolTask {
		@Override
		protected Object doInBackground(Object... params) {
			MangaApi api = new MangaApi();
			int userId = ActivityUserCenter.this.userId;
			// The logged-in user's key goes with every request, even when the page shows another
			// user.
			String userKey = UserManager.getInstance().getUserInfo().getUserKey();

			String postdata = "";
			try {
				JSONObject json = new JSONObject();
				json.put("f", "func_usergetinfo");
				json.put("userid", userId);
				json.put("userkey", userKey);
				postdata = json.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}

			String strResponse = api.postToServer(postdata);
			if (!strResponse.equals("")) {
				UserCenterInfo info = new UserCenterInfo();
				try {
					JSONObject json = new JSONObject(strResponse);
					// 是否成功
					info.retCode = BukaUtils.optInt(json, "ret", -1);
					info.msg = BukaUtils.optString(json, "msg", "");

					if (json.has("info")) {
						JSONObject userInfoJson = json.getJSONObject("info");
						TitleDataSource dataSource = new TitleDataSource();
						
						// 用户编号
						dataSource.userId = BukaUtils.optInt(userInfoJson, "userid", 0);
						// 用户背景
						dataSource.banner = BukaUtils.optString(userInfoJson, "banner", "");
						// 用户头像
						dataSource.head = BukaUtils.optString(userInfoJson, "head", "");
						// 用户名
						dataSource.name = BukaUtils.optString(userInfoJson, "name", "");
						// 个人简介
						dataSource.intro = BukaUtils.optString(userInfoJson, "intro", "");
						// int 我关注的人数
						dataSource.following = BukaUtils.optInt(userInfoJson, "following", 0);
						// int 粉丝数
						dataSource.followers = BukaUtils.optInt(userInfoJson, "followers", 0);
						
						// int 用户性别
						dataSource.gender = BukaUtils.optInt(userInfoJson, "gender", 0);
						// String 用户生日
						dataSource.birthday = BukaUtils.optString(userInfoJson, "birthday", "");
						// String 所在地区
						dataSource.area = BukaUtils.optString(userInfoJson, "area", "");

						// vip信息
						JSONObject userVipJson = BukaUtils.optJsonObject(userInfoJson, "vip");
						if (userVipJson != null) {
							dataSource.vipStatus = BukaUtils.optInt(userVipJson, "status", 0);
							dataSource.vipActor = BukaUtils.optString(userVipJson,	"actor", "");
						}

						// A non-empty "v" marks the user as verified and keeps the text to
						// display. An absent or empty value clears the flag.
						String v = BukaUtils.optString(userInfoJson, "v", "");
						if (TextUtils.isEmpty(v)) {
							dataSource.verified = false;
						} else {
							dataSource.verified = true;
							dataSource.verifiedText =  v;
						}

						// The cancelled flag is stored twice: in the title data for the header,
						// and in info for updateCounts and the list click listeners.
						dataSource.isCancelAccount = BukaUtils.optInt(userInfoJson, "is_cancel_account", 0) == 1;
						info.isCancelAccount = BukaUtils
								.optInt(userInfoJson, "is_cancel_account", 0) == 1;
						info.titleData = dataSource;

						// 我的收藏
						info.favorites = BukaUtils.optInt(userInfoJson, "favorites", 0);
						// 我的评论
						info.comments = BukaUtils.optInt(userInfoJson, "comments", 0);
						// 我的文章
						info.articles = BukaUtils.optInt(userInfoJson, "articles", 0);
						// 捐赠者
						info.contributes = BukaUtils
								.optInt(userInfoJson, "contributes", 0);

						// 我是否已经关注该用户
						if (userInfoJson.has("followed")) {
							info.followed = userInfoJson.getInt("followed") > 0 ? true
									: false;
						}
						// A mask of 0, the default, shows both favorites and comments to other
						// users.
						info.mask = BukaUtils.optInt(userInfoJson, "mask", 0);
					}
					
					// These two numbers are read from the top level of the reply, not from "info".
					info.topicImageNum = BukaUtils.optInt(json, "topic_image_num", 0);
					info.replyImageNum = BukaUtils.optInt(json, "reply_image_num", 0);
					
					return info;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			UserCenterInfo info = (UserCenterInfo) result;
			if(info != null && info.titleData != null) {
				ActivityUserCenter.this.userInfo = info;
				bindUserInfo(ActivityUserCenter.this);
			} else {
				downloadStatusBox.showErrorWithRetry(R.string.download_server_error, R.string.download_server_getdata_failed, 0);
			}
			FileUtil.showDialogFor(ActivityUserCenter.this, info);
		}
	}
	
	/**
	 * Mask example: 3 hides both lists, while 2 gives showFavorites true and showComments false.
	 * cellCount must be set before the adapter is attached, because getCount reads it.
	 */
	static void bindUserInfo(ActivityUserCenter act) {
		act.showFavorites = (act.userInfo.mask & 1) != 1;
		act.showComments = (act.userInfo.mask >> 1 & 1) != 1;
		
		// On the user's own page, the freshly fetched profile replaces UserManager's stored
		// values, which are then saved and announced to its listeners.
		if (act.isSelf) {
			ComicInfo uc = UserManager.getInstance().getUserInfo();
			TitleDataSource src = act.userInfo.titleData;
			uc.setBanner(src.banner);
			uc.setHead(src.head);
			uc.setName(src.name);
			uc.setIntro(src.intro);
			uc.setGender(src.gender);
			uc.setBirthday(src.birthday);
			uc.setArea(src.area);
			uc.setVipStatus(src.vipStatus);
			uc.setVipActor(src.vipActor);
			uc.setTopicImageNum(act.userInfo.topicImageNum);
			uc.setReplyImageNum(act.userInfo.replyImageNum);
			
			UserManager.getInstance().saveUserInfo(act);
			UserManager.getInstance().notifyUserInfoChanged();
		}

		act.downloadStatusBox.hideBox();
		UserCenterInfo info = act.userInfo;
		act.scrollLayout.setTitleViewDataSource(info.titleData);

		// A fourth contributors tab exists only when contributes is non-zero. updateCounts makes
		// the same choice, so the cell count and the count array stay the same length.
		if (info.contributes == 0) {
			act.cellCount = 3;
			act.scrollLayout.setCellNum(act.cellCount);
		} else {
			act.cellCount = 4;
			act.scrollLayout.setCellNum(act.cellCount);
		}

		act.updateCounts(info);
		
		// The follow button reflects the server's "followed" flag. On the user's own page the Edit
		// state set in onCreate is left alone.
		if (!act.isSelf) {
			if (info.followed) {
				act.scrollLayout.setTitleViewBtState(UserCenterTitleView.FocusState.Had_Focus);
			} else {
				act.scrollLayout.setTitleViewBtState(UserCenterTitleView.FocusState.Not_Focus);
			}
		}

		UserCenterPagerAdapter adapter = act.new UserCenterPagerAdapter(act.getSupportFragmentManager());
		act.scrollLayout.setAdapter(adapter);
		if (act.initialPage < act.cellCount)
			act.scrollLayout.setCurrentPage(act.initialPage);
	}

	/**
	 * Flips the button between Had_Focus and Not_Focus only when finished is true. A failed
	 * request, or the Edit state, leaves the button unchanged.
	 */
	static void toggleFollowState(ActivityUserCenter act, boolean finished) {
		//刷新标题栏关注按钮
		UserCenterTitleView.FocusState hadFocus = UserCenterTitleView.FocusState.Had_Focus;
		if(finished) {
			UserCenterTitleView.FocusState state = act.scrollLayout.getTitleViewBtState();
			UserCenterTitleView.FocusState notFocus = UserCenterTitleView.FocusState.Not_Focus;
			if (state == notFocus) {
				act.scrollLayout.setTitleViewBtState(hadFocus);
			} else if (state == hadFocus) {
				act.scrollLayout.setTitleViewBtState(notFocus);
			}
		}
	}
	
	private class FollowUserTask extends ThreadPoolTask {
		@Override
		protected Object doInBackground(Object... params) {
			// The Boolean comes from TitleButtonClickListener and is the followed state at the
			// time of the click.
			Boolean follow = (Boolean) params[0];
			return new MangaApi().followUser(userId, UserManager.getInstance().getUserInfo().getUserKey(), follow);
		}

		@Override
		protected void onPostExecute(Object result) {
			BaseResponse response = (BaseResponse) result;
			super.onPostExecute(response);

			// The request counts as done only when a response came back with retCode 0.
			toggleFollowState(ActivityUserCenter.this, response != null && response.retCode == 0);

			FileUtil.showDialogFor(ActivityUserCenter.this.activityContext, response);
		}
	};
	
	public class UserCenterPagerAdapter extends SelectablePagerAdapter {

		public UserCenterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public boolean isPageSelectable(int position) {
			FragmentUserCenterBase ff = (FragmentUserCenterBase) getSupportFragmentManager()
					.findFragmentByTag(getTag(position));
			return ff != null && ff.isListAtTop();
		}

		@Override
		public int getCount() {
			return cellCount;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			Bundle data = new Bundle();
			data.putInt("uid", userId);
			switch (position) {
			case 0:
				data.putBoolean("isShow", showFavorites);
				f = new FragmentUserCenterCollection();
				break;
			case 1:
				data.putBoolean("isShow", showComments);
				f = new FragmentUserCenterComment();
				break;
			case 2:
				f = new FragmentUserCenterArticle();
				break;
			case 3:
				f = new FragmentUserCenterDeliver();
				break;
			default:
				f = new FragmentUserCenterDeliver();
				break;
			}
			f.setArguments(data);
			return f;
		}
	}

	private class DownloadRetryListener implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
		@Override
		public void onRetry(int errCode) {
			downloadStatusBox.showLoading();
			new LoadUserInfoTask().executeOnThreadPool();
		}
	}

}
