/*
 * Builds the reader's menu overlay, a top bar and a bottom bar that slide in and out together. The
 * constructors call initView, which inflates getMenuLayout, binds the annotated fields through
 * ButterKnife and runs afterViews to build the four slide animations and hook up the page seek
 * bar. showMenu and hideMenu start a pair of animations, and animatingCount makes any further show
 * while a pair runs a no-op. SlideAnimationListener sets menuVisible when a show starts and clears
 * it, hiding the view, when the last hide animation ends. Button taps are run later through
 * MenuItemClickRunnable, and a released seek bar reports its page to commandListener.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.PageCallback;

import app.support2.DocumentUtils;
import app.support2.ScreenUtil;

import java.util.ArrayList;

// 阅读器操作菜单界面
public class ViewReaderMenu extends RelativeLayout {
	// 把按钮记录在列表里
	class MenuButton {
		/**
		 * Only the id is kept, so setMenuButtonText can check that an id was added through
		 * addMenuButton; text and icon are not stored.
		 */
		public int buttonId = 0;

		public MenuButton(final int buttonId, final int text, final int icon) {
			this.buttonId = buttonId;
		}
	}

	// 动画类型：1 显示底部，2 隐藏底部，3 显示顶部，4 隐藏顶部
	class SlideAnimationListener implements Animation.AnimationListener {
		public int animType = 0;

		public SlideAnimationListener(final int animType) {
			this.animType = animType;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Both bars run one animation each, so only the second to finish brings the count to
			// 0. A hide then clears menuVisible and goes GONE only after both bars have slid out.
			animatingCount--;

			if (animatingCount == 0) {
				if (animType == 4 || animType == 2) {
					menuVisible = false;
					
					setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Visibility turns true as the show starts, so a hideMenu during the show passes its
			// visibility check; its slide step is still skipped while animatingCount is above 0.
			if (animType == 3 || animType == 1) {
				menuVisible = true;
			}
		}
	}

	// 跳转进度的监听类
	private class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
		PageSeekListener() {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
			// 跳转进度滑块拖动时，跳转进度文本相应变动
			if (bFromUser) {
				// page是从0开始的，而这里是从1~pagecount显示的，所以进度显示"page/max"时，page和max都要加1
				pageProgressText.setText(formatProgress(progress, pageSeekBar.getMax()));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The max is pageCount - 1, so the label appears only from 3 pages up: a 2-page book
			// has max 1 and shows no label.
			if (pageSeekBar.getMax() > 1) {
				pageProgressText.getLayoutParams().width = pageSeekBar.getWidth();
				pageProgressText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The page jump is reported only on release, not while dragging.
			pageProgressText.setVisibility(View.GONE);
			if (commandListener != null) {
				commandListener.onItemChanged(pageSeekBar.getProgress());
			}
		}
	}

	// 使用注解的方式绑定xml resource中的view
	@BindView(R.id.reader_menu_buttons_container)
	protected LinearLayout menuButtonsContainer;
	@BindView(R.id.reader_menu_bottom_bar_wrapper)
	protected LinearLayout menuBottomBarWrapper;
	@BindView(R.id.reader_menu_bottom_bar)
	protected LinearLayout menuBottomBar;
	@BindView(R.id.reader_menu_top_bar_wrapper)
	protected LinearLayout menuTopBarWrapper;
	@BindView(R.id.reader_menu_page_seek_bar)
	protected SeekBar pageSeekBar;
	@BindView(R.id.reader_menu_seek_progress)
	protected TextView pageProgressText;
	@BindView(R.id.reader_menu_go_region)
	protected Button menuTipsButton;
	@BindView(R.id.reader_menu_manga_info)
	protected TextView menuMangaInfo;
	@BindView(R.id.reader_menu_top_bar)
	protected LinearLayout menuTopBar;

	// 视频菜单布局里的控件，由子类绑定
	protected SeekBar seekBar;
	protected LinearLayout menuActionLayout, controlLayout, menuMaskLayout, menuCenterLayout, seekBarLayout;
	protected Button playPauseButton;
	protected TextView remainEpsText, progressRegionText;

	/**
	 * While this is null, seek bar releases change nothing beyond the bar itself.
	 */
	protected PageCallback commandListener = null;
	// 相关按钮的指令都通过这个一响应处理
	protected final OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//延迟处理菜单按钮点击
			postDelayed(new MenuItemClickRunnable(ViewReaderMenu.this,v), 350);
			//点击菜单后关闭菜单
			hideMenu();
		}
	};
	// 子类控件的点击交给handleClick
	protected final OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handleClick(v);
		}
	};

	private ArrayList<MenuButton> menuButtons = new ArrayList<MenuButton>();
	/**
	 * These start in dp and afterViews overwrites them with pixels, so after construction they
	 * hold pixel values; running afterViews again would convert them twice.
	 */
	public int paddingDp = 6, marginDp = 2;
	private Animation showTopAnim, hideTopAnim, showBottomAnim, hideBottomAnim;
	/**
	 * The number of slide animations still running; each show or hide adds 2 and each end takes 1
	 * away.
	 */
	private int animatingCount = 0;
	private boolean menuVisible = false;

	public ViewReaderMenu(Context context) {
		super(context);
		initView();
	}

	public ViewReaderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ViewReaderMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private TranslateAnimation createSlideAnimation(final int animType, final float fFrom, final float fTo) {
		// RELATIVE_TO_SELF makes 1f one full height of the animated bar, so 1f to 0f rises from
		// just below its resting place and -1f to 0f drops from just above it.
		final TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, fFrom,
				TranslateAnimation.RELATIVE_TO_SELF, fTo);

		anim.setDuration(300);
		anim.setAnimationListener(new SlideAnimationListener(animType));
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

	// 封装一个接口，添加的按钮均使用相同的按钮布局
	public void addMenuButton(int id, int text, int icon) {
		// Does nothing if the container is not bound. The id doubles as the view tag so
		// findViewWithTag in setMenuButtonText can locate the button.
		if (menuButtonsContainer != null) {
			menuButtons.add(new MenuButton(id, text, icon));

			Button button = (Button) LayoutInflater.from(getContext()).inflate(getMenuBtnLayout(),
					menuButtonsContainer, false);
			button.setText(text);
			button.setTag(id);
			button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(icon), null, null);
			button.setOnClickListener(buttonClickListener);
			menuButtonsContainer.addView(button);
		}
	}

	protected int getMenuBtnLayout() {
		return R.layout.layout_reader_menu_button;
	}

	protected int getMenuLayout() {
		return R.layout.layout_reader_menu;
	}

	// 隐藏菜单的相关动作
	public void hideMenu() {
		if (!menuVisible) {
			return;
		}

		boolean isAnimating = (animatingCount > 0);
		// 进行动画时，无论隐藏还是显示操作，都不做处理，确保动画效果的完整性
		if (!isAnimating && menuBottomBarWrapper != null && menuTopBarWrapper != null) {
			menuBottomBarWrapper.startAnimation(hideBottomAnim);
			menuTopBarWrapper.startAnimation(hideTopAnim);
			// Adds 2 because the two animations just started each take 1 away when they end.
			animatingCount += 2;
		}
		// 全屏显示及相关按钮管理

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Activity activity=(Activity) getContext();
			// 隐藏导航栏之类设置
			if (AppPrefs.getInstance().isImmersiveMode(getContext())) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			} else {
				// 不做特殊处理，直接设置全屏
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	protected void initView() {
		// Inflating must come before binding, since bind looks up the inflated children, and
		// afterViews uses pageSeekBar, so it must come last.
		LayoutInflater.from(getContext()).inflate(getMenuLayout(), this);
		ButterKnife.bind(this);
		afterViews();
	}

	// 控件绑定之后的准备
	protected void afterViews() {
		// Starts hidden, matching menuVisible being false.
		setVisibility(View.GONE);

		// dp转换像素
		paddingDp = ScreenUtil.dpToPx(paddingDp, getContext());
		marginDp = ScreenUtil.dpToPx(marginDp, getContext());

		// 准备动画
		showBottomAnim = createSlideAnimation(1, 1f, 0f);
		hideBottomAnim = createSlideAnimation(2, 0f, 1f);
		showTopAnim = createSlideAnimation(3, -1f, 0f);
		hideTopAnim = createSlideAnimation(4, 0f, -1f);

		pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener());
	}

	// 菜单按钮点击：延迟处理并关闭菜单
	protected void handleClick(View v) {
		buttonClickListener.onClick(v);
	}

	protected void onMenuButtonClick(View v) {
		handleClick(v);
	}

	// 播放控制按钮：立即处理，不关闭菜单
	protected void onControlClick(View v) {
		// Runs at once on the calling thread and leaves the menu open, unlike handleClick.
		new MenuItemClickRunnable(this, v).run();
	}

	protected void onPageSeekBarProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
		// PageSeekListener holds no state, so a fresh instance acts like the one installed on the
		// bar.
		new PageSeekListener().onProgressChanged(seekBar, progress, bFromUser);
	}

	protected void onPageSeekBarStartTracking() {
		new PageSeekListener().onStartTrackingTouch(pageSeekBar);
	}

	protected void onPageSeekBarStopTracking() {
		new PageSeekListener().onStopTrackingTouch(pageSeekBar);
	}

	protected void onSeekStart(SeekBar seekBar) {
	}

	protected void onSeekChanged(SeekBar seekBar, int progress) {
	}

	// 拖动结束时跳转到进度条的位置
	protected void onSeekStop(SeekBar seekBar) {
		if (commandListener != null) {
			commandListener.onItemChanged(seekBar.getProgress());
		}
	}

	// 进度文本："page/max"，从1开始显示
	protected CharSequence formatProgress(int progress, int max) {
		// For progress 4 and max 19 this shows "5/20", with the current page number colored.
		return Html.fromHtml(new StringBuilder().append("<font color=\"#dd7f1f\">")
				.append(progress + 1).append("</font>/").append(max + 1).toString());
	}

	// 子类在控件绑定之后的设置
	protected void setupViews() {
	}

	// 菜单显示之后
	protected void onShow() {
	}

	protected void onPause() {
	}

	public void reset() {
	}

	public boolean isMenuVisible() {
		return menuVisible;
	}

	// 父类菜单点击
	public boolean dismissMenu() {
		// Returns true only when the menu was visible and so was asked to hide.
		if (menuVisible == false) {
			return false;
		}

		hideMenu();
		return true;
	}

	public boolean setMenuButtonText(int id, int text) {
		if (menuButtons == null || menuButtons.size() < 1)
			return false;

		// The first matching id decides the result: true if its tagged button is still found,
		// false if not. An id never added also gives false.
		for (MenuButton btn : menuButtons) {
			if (btn.buttonId == id) {
				Button button = (Button) findViewWithTag(id);
				if (button != null) {
					button.setText(text);
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public void showMenu() {
		// Returns at once if already visible, and does nothing at all while an animation runs,
		// system bars included.
		if (menuVisible) {
			return;
		}

		boolean isAnimating = (animatingCount > 0);
		// 进行动画时，无论隐藏还是显示操作，都不做处理，确保动画效果的完整性
		if (!isAnimating && (menuBottomBarWrapper != null && menuTopBarWrapper != null)) {
			// 全屏显示及相关按钮管理

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Activity activity=(Activity) getContext();

				// Clearing FLAG_FULLSCREEN brings the status bar back while the menu is open.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// 显示导航栏之类设置
				if (AppPrefs.getInstance().isImmersiveMode(getContext())) {
					activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
						activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

					}
					// The top bar is padded by the status bar height so its content sits below the
					// transparent status bar.
					menuTopBar.setPadding(0, DocumentUtils.getStatusBarHeight(getContext()), 0, 0);
					// In portrait the bottom bar is padded by the system navigation bar height so
					// its buttons clear the bar; in landscape the padding is 0.
					if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
						Resources resources = getContext().getResources();
						int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
						int height = resources.getDimensionPixelSize(resourceId);
						this.menuBottomBar.setPadding(0, 0, 0, height);
					}else{
						this.menuBottomBar.setPadding(0, 0, 0, 0);
					}
				} else {
					activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
					}
					menuTopBar.setPadding(0, DocumentUtils.getStatusBarHeight(getContext()), 0, 0);
					this.menuBottomBar.setPadding(0, 0, 0, 0);
				}

			}

			// The view must be VISIBLE before its bars can animate in; onShow runs after both
			// animations have started.
			setVisibility(View.VISIBLE);
			menuBottomBarWrapper.startAnimation(showBottomAnim);
			menuTopBarWrapper.startAnimation(showTopAnim);
			animatingCount += 2;
			onShow();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the overlay itself hides the menu and is consumed, so it never
		// reaches the page below.
		hideMenu();
		return true;
	}

	public void setICommandListener(PageCallback listener) {
		commandListener = listener;
	}

	public void setMangaInfo(String text) {
		if (menuMangaInfo != null) {
			menuMangaInfo.setText(text);
		}
	}

	// 主要用于底部按钮的布局变动
	public void setOrientation(int orientation) {
		if (menuBottomBarWrapper != null) {
			// Portrait lays the bottom bar out in a row, landscape in a column.
			menuBottomBar.setOrientation((orientation == Configuration.ORIENTATION_PORTRAIT) ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
		}
	}

	public void setPage(int page) {
		if (pageSeekBar != null) {
			// Pages are zero-based. SeekBar clamps progress to its current max, so setPageCount
			// should run first: with 20 pages the max is 19 and setPage(25) shows 19.
			pageSeekBar.setProgress(page);
		}
	}

	public void setPageCount(int pageCount) {
		if (pageSeekBar != null) {
			pageSeekBar.setMax(pageCount - 1);
		}
	}

	public void setRegionBtn(int id) {
		if (menuTipsButton != null) {
			menuTipsButton.setText(id);
		}
	}
}
