/*
 * Hosts one page-viewer child chosen by read mode, feeds it from a ChapterLoader and relays its
 * paging callbacks to the host activity. setReadMode maps a mode code to one of four viewer kinds
 * and keeps the current viewer when kind and flip direction match. Otherwise it rebuilds the
 * viewer with the loader, listener and double-tap setting, and slide mode also inflates a progress
 * bar. ReaderEventListener turns viewer indexes into PageInfo through getPageInfo and calls
 * ActivityBukaReader, while pendingPage and pendingRefresh carry a jump from setCurrentPage over
 * to later callbacks. Loader and host reach a viewer only when it is built, so set them before
 * setReadMode.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.support.NativeAdManager;
import app.cache.BorderPageProvider;
import app.cache.ImagePageProvider.CachedPage;
import app.cache.CacheStore.Slot;
import app.support2.FileUtil;
import app.support2.ResultCallback2;
import app.util.BukaUtils;

import cn.elvetro.common.widget.BukaViewSwitcher;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageViewer;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderListener;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.model.ad.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewBukaReader extends RelativeLayout {
	// 翻页方向
	private boolean mFlipMode = false;

	// 是否绘制间隙
	private boolean mPageGap = true;

	// 上次设置的阅读方式
	private int mReadMode = 0;

	// 加载进度
	private ViewProgressBar mViewProgressBar;

	// 图片加载器
	private ChapterLoader imageLoader;

	/**
	 * Must be an ActivityBukaReader, because every listener callback casts it to that class.
	 */
	private ReaderActionListener host;

	// 翻页事件
	private ReaderEventListener eventListener;

	/**
	 * The one viewer currently added as a child; null between releaseReaderView and the next
	 * successful setReadMode.
	 */
	private PageViewer readerView;

	/**
	 * Page awaited after setCurrentPage. The listener hides the progress bar and sets this to 0
	 * once a slide starts, once the viewer stops on this index, or once a slide-mode page count
	 * equals it.
	 */
	private int pendingPage = 2147483646;
	/**
	 * Set when a page report must be redone on the next onStop, either because page info was
	 * missing or because a jump was requested.
	 */
	private boolean pendingRefresh = false;

	private boolean twinkleManga = true; // 是否双击放大
	private View tipView = null;

	/**
	 * Shared fill-parent parameters, used both for the viewer and for the tip view added to an
	 * outside container.
	 */
	private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);

	public ViewBukaReader(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PageViewer getCurrentReaderView() {
		return readerView;
	}

	/**
	 * Only takes effect on the next viewer built by setReadMode, which passes it to setData.
	 */
	public void setElveTroImageLoader(ChapterLoader loader) {
		this.imageLoader = loader;
	}

	// 清除元素数据
	public void reset() {
		// Releases the viewer before clearing loader and listeners, so its callback is detached
		// first.
		releaseReaderView();

		imageLoader = null;
		host = null;
		eventListener = null;
	}

	// 设置命令处理对象
	public void setHost(ReaderActionListener listener) {
		host = listener;
		// The inner listener reads host from this view on each callback, so it always sees the
		// latest host.
		eventListener = new ReaderEventListener();
	}

	// 设置页面位置偏移
	public void setPagePosition(int index, int offset) {
		if (readerView != null) {
			readerView.scrollTo(index, offset);
		}
	}

	// 双击放大
	public void setDoubleTapToEnlarge(boolean openAble) {
		// Stored so that viewers built later get the same setting.
		twinkleManga = openAble;
		if (readerView != null)
			readerView.setDoubleTapToEnlarge(openAble);
	}

	public void setReadModeAndReset(int mode, boolean clearViews) {
		// Releasing first bypasses the same-mode shortcut in setReadMode and forces a new viewer.
		if (clearViews)
			releaseReaderView();

		setReadMode(mode);
	}

	// 设置阅读方式
	public void setReadMode(int mode) {
		mReadMode = mode;

		// Mapping: 1 gives kind 3; 3 or 6 give kind 2; 7 gives kind 4 with flip off and 8 gives
		// kind 4 with flip on; 9 or 92 give kind 1 without gap; anything else gives kind 1 with a
		// gap of 10. Kinds other than 4 keep the previous flip direction, and only kind-1 cases
		// change mPageGap.
		int iReadMode = 0;
		boolean flipMode = mFlipMode;
		switch (mode) {
		case 1:
			iReadMode = 3;
			break;
		case 3:
		case 6:
			iReadMode = 2;
			break;
		case 7:
		case 8:
			iReadMode = 4;
			if (mode == 8)
				flipMode = true;
			else
				flipMode = false;

			break;
		case 92:
		case 9:
			// 无间隙
			mPageGap = false;
			iReadMode = 1;
			break;
		default:
			mPageGap = true;
			iReadMode = 1;
		}

		// 模式相同
		if (readerView != null) {
			// Same kind and flip direction leave the existing viewer untouched, so moving between
			// modes 9 and 0 keeps its current gap.
			if (readerView.type() == iReadMode && mFlipMode == flipMode)
				return;
		}

		mFlipMode = flipMode;

		// 释放阅读视图
		releaseReaderView();

		Context context = getContext();
		switch (iReadMode) {
		case 1:
			SlidableImageViewInBuka slidableImageView = new SlidableImageViewInBuka(
					context);
			readerView = slidableImageView;
			slidableImageView.setGap(mPageGap ? 10 : 0);
			slidableImageView.setClickable(true);

			break;
		case 2: {
			// The right-to-left preference is read only when this viewer is built.
			boolean bRtl = AppPrefs.getInstance().isVertReadingRtl(context);
			SwitchableImageViewInBuka_Horz switchableImageView = new SwitchableImageViewInBuka_Horz(
					context, bRtl);
			readerView = switchableImageView;
		}
			break;
		case 3: {
			SwitchableImageViewInBuka_DivMode switchableImageView = new SwitchableImageViewInBuka_DivMode(
					context);

			readerView = switchableImageView;
		}
			break;
		case 4:
			readerView = new FlippableImageViewInBuka(context, mFlipMode);

			break;
		default:
			return;
		}

		// 设置视图
		View view = (View) readerView;

		view.setLayoutParams(layoutParams);
		readerView.setData(imageLoader);
		view.setVisibility(View.VISIBLE);
		readerView.setEventCallback(eventListener);
		readerView.setDoubleTapToEnlarge(twinkleManga); // 双击事件

		// 切换效果
		if (readerView instanceof BukaViewSwitcher) {
			BukaViewSwitcher switchableImageView = (BukaViewSwitcher) readerView;
			switchableImageView
					.setSwitchEffect(new BukaViewSwitcher.PlainEffect());
		}

		addView(view);

		// 滑动模式
		if (iReadMode == 1 && mViewProgressBar == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_image_progress, this, true);
			mViewProgressBar = (ViewProgressBar) findViewById(R.id.image_progress);
			mViewProgressBar.setTips(context.getString(R.string.tips_loading));
		}
	}

	private void releaseReaderView() {
		// 释放阅读视图
		if (readerView != null) {
			// The callback is cleared first, so nothing the old viewer does during clear() or
			// removal reaches the host.
			readerView.setEventCallback(null);

			((View) readerView).setVisibility(View.GONE);
			readerView.clear();

			removeView((View) readerView);

			// 删除进度
			if (mViewProgressBar != null) {
				mViewProgressBar.hide();
				removeView(mViewProgressBar);
				mViewProgressBar = null;
			}

			readerView = null;
		}
	}

	/**
	 * Receives every callback from the active viewer and forwards it to the host; nothing is
	 * forwarded while host is null.
	 */
	class ReaderEventListener implements ReaderListener {
		@Override
		public void onIndexChanged(int index) {
			if (host != null) {
				PageInfo previous = getPageInfo(index);

				if (previous != null) {
					((ActivityBukaReader)host).onPageChanged(previous.slot, previous.offset,
							previous.size, previous.pageIndex);

					// Slide viewers report scrolling from onStart. For kind 3, a slot of 0 defers
					// the scroll report to onStop, and other kinds report it at once.
					if (readerView == null || readerView.type() == 1) {
						// 滑动模式由onStart处理
					} else if (readerView.type() == 3 && previous.slot == 0) {
						pendingRefresh = true;
					} else {
						((ActivityBukaReader)host).onPageScroll(previous.slot, previous.offset,
								previous.size, previous.pageIndex);
					}

				} else {
					// 准备刷新
					pendingRefresh = true;
				}
			}
		}

		@Override
		public void onStart(int index) {
			if (readerView == null || readerView.type() != 1) { // 非滑动模式跳过
				return;
			}

			if (host == null) {
				return;
			}

			// 获取页号
			PageInfo previous = getPageInfo(index);
			if (previous == null) {
				return;
			}

			// 触发事件
			((ActivityBukaReader)host).onPageScroll(previous.slot, previous.offset,
					previous.size, previous.pageIndex);

			// The first slide start after a jump ends the loading state, whatever index started.
			if (pendingPage != 0) {
				if (mViewProgressBar != null) {
					mViewProgressBar.hide();
				}
				pendingPage = 0;
			}
		}

		@Override
		public void onStop(int index) {
			if (host != null) {
				((ActivityBukaReader)host).onPageShown(index);

				// Redoes the reports skipped or deferred by onIndexChanged or setCurrentPage, with
				// fresh page info for the stopped index.
				if (pendingRefresh) {
					// The progress bar clears only when the viewer stops on the requested page.
					if (pendingPage == index) {
						if (mViewProgressBar != null) {
							mViewProgressBar.hide();
						}
						pendingPage = 0;
					}

					pendingRefresh = false;

					PageInfo previous = getPageInfo(index);
					if (previous != null) {
						((ActivityBukaReader)host).onPageChanged(previous.slot, previous.offset,
								previous.size, previous.pageIndex);

						// 触发事件
						((ActivityBukaReader)host).onPageScroll(previous.slot, previous.offset,
								previous.size, previous.pageIndex);
					}
				}
			}
		}

		@Override
		public boolean onTouchEvent(int x, int y) {
			if (host != null) {
				((ActivityBukaReader)host).onTapRegion(x, y);
			}
			// Never consumes the touch; the host only receives the tap position.
			return false;
		}

		@Override
		public boolean onItemAction(int index, ImageSlot slot) {
			// Returns true only after an ad slot is matched and opened, leaving every other item
			// to the viewer.
			boolean done = false;
			if (host != null) {
				// A non-zero top marks an ad slot. left is the ad id, and top and tag are passed
				// on to open the ad target.
				if (slot != null && slot.top != 0) {
					AdInfo info = NativeAdManager.getInstance()
							.findAdById(slot.left);
					if (info != null) {
						info.reportClick(); //上报日志
						RecordManager.openWithReferBundle
								((ActivityBukaReader)host, slot.top,
										slot.tag,
										63,
										"", "", 0);

						done = true;
					}
				}
			}

			return done;
		}

		@Override
		public void onSizeChanged(int index, int pageCount) {
			if (host == null) {
				return;
			}

			((ActivityBukaReader)host).onLoadStatus(index, pageCount);

			// In slide mode, hides the loading state when the reported page count equals the
			// awaited page.
			if (pendingPage != pageCount) {
				return;
			}

			if (readerView == null || readerView.type() != 1) {
				return;
			}

			if (mViewProgressBar != null) {
				mViewProgressBar.hide();
			}

			pendingPage = 0;
		}

		@Override
		public void onModeChanged(int mode) {
			if (host != null) {
			    ((ActivityBukaReader)host).showRecomFooterDelayed(mode);
			}
		}
	}

	/**
	 * Page position handed to the host. The constructor stores its third argument in slot and its
	 * fourth in offset, and does not keep bookId.
	 */
	class PageInfo {
		public int pageIndex = 0;
		public int slot = 0;
		public int size = 0;
		public int offset = 0;

		public PageInfo(int bookId, int page, int index, int count, int size) {
			pageIndex = page;
			slot = index;
			this.size = size;
			offset = count;
		}
	}

	// 跟据控件ID获取控件对应页号和slot
	public PageInfo getPageInfo(int controlId) {
		// Returns null when no loader is set, when the loader has no status for this index, or
		// when the status id is neither 1 nor 2.
		if (imageLoader == null) {
			return null;
		}

		Slot slot = imageLoader.getStatus(controlId);
		if (slot == null) {
			return null;
		}

		// The id picks the subclass for the cast. Id 1 is a BorderPageProvider.PageInfo reported
		// with its pageOffset as slot and offset fixed at 0xffff. Id 2 is a CachedPage whose
		// cacheSlot, pageOffset and pageTotal become slot, offset and size.
		if (slot.id == 1) {
			BorderPageProvider.PageInfo pageInfo = (BorderPageProvider.PageInfo) slot;
			return new PageInfo(pageInfo.bookId, pageInfo.pageIndex,
					pageInfo.pageOffset, 0xffff, pageInfo.pageSize);
		} else if (slot.id == 2) {
			CachedPage pageInfo = (CachedPage) slot;
			return new PageInfo(pageInfo.bookId, pageInfo.pageIndex,
					pageInfo.cacheSlot, pageInfo.pageOffset, pageInfo.pageTotal);
		}

		return null;
	}

	// 设置当前页面
	public void setCurrentPage(int index) {
		// Stored before positioning so that callbacks triggered by the jump can match it.
		pendingPage = index;

		if (readerView != null) {
			readerView.setPosition(index);

			// Slide viewers get a redraw and a pending refresh, so the next onStop reports the new
			// page.
			if (readerView.type() == 1) {
				((View) readerView).postInvalidate();
				pendingRefresh = true;
			}
		}

		// 显示加载状态
		if (mViewProgressBar != null) {
			// Shown even with no viewer; onStart, onStop or onSizeChanged hides it later.
			mViewProgressBar.show();
		}
	}

	public void onTapPrevious() {

		if (readerView != null) {
			readerView.show();
		}

		// 清除提示信息
		if (tipView != null) {
			// performClick runs the tip's own listener, which removes the tip from its container
			// and clears tipView.
			tipView.performClick();
		}
	}

	public void onTapNext() {

		if (readerView != null) {
			readerView.refresh();
		}

		// 清除提示信息
		if (tipView != null) {
			tipView.performClick();
		}
	}

	public void flipSlide() {

		if (readerView != null) {
			// Only slide viewers support part scrolling; the cast relies on kind 1 being the
			// SlidableImageViewInBuka built by setReadMode.
			if (readerView.type() == 1)
				((SlidableImageViewInBuka) readerView).scrollToNextPart();
		}

	}

	// 刷新页面布局
	public void refreshPages() {

		if (readerView != null) {
			if (readerView.type() == 1)
				((SlidableImageViewInBuka) readerView).refreshPages();
		}

	}

	// 显示翻页提示
	public void showTips(final ViewGroup container) {
		AppPrefs prefs = AppPrefs.getInstance();
		final Context context = getContext();

		if (readerView != null) {
			// 翻页学习信息
			if (readerView.type() == 4) {
				// In flip mode, tips appear on the first three calls, as counts 0, 1 and 2 are
				// raised to 1, 2 and 3. From the fourth call on, they appear only when the mode
				// differs from the last saved one.
				int infoCount = prefs.getFlipInfoCount(context);
				if (infoCount < 3) {
					infoCount++;
					prefs.setFlipInfoCount(context, infoCount);
				} else if (prefs.getLastImageReadMode(context) == mReadMode) {
					return;
				}

				// 加入帮助信息
				LayoutInflater popInflater = LayoutInflater.from(context);
				tipView = popInflater.inflate(
						R.layout.layout_action_vol_tips, null);

				// Icon and text follow the flip direction.
				if (mFlipMode) {
					((ImageView) tipView.findViewById(R.id.ciid_icon))
							.setImageResource(R.drawable.feature_screenup_blue);
					((TextView) tipView.findViewById(R.id.ciid_text))
							.setText(R.string.image_flip_info1);
				} else {

					((ImageView) tipView.findViewById(R.id.ciid_icon))
							.setImageResource(R.drawable.feature_screendown_blue);
					((TextView) tipView.findViewById(R.id.ciid_text))
							.setText(R.string.image_flip_info2);
				}

				tipView.findViewById(R.id.ciid_icon);
				tipView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View dialog) {
						container.removeView(dialog);
						tipView = null;
					}

				});

				// Added to the caller's container rather than to this view, which is where its
				// click listener removes it.
				container.addView(tipView, layoutParams);
			}
		}

		// Saved on every path that does not return early, including non-flip modes, so the
		// comparison above sees the latest mode.
		prefs.setLastImageReadMode(context, mReadMode);

	}

	// 保存当前图像
	public void saveCurrentImage(final String bookTitle, final String chapterTitle,
			final int currentPage) {
		// With no viewer or no rendered image, nothing is written.
		Bitmap bitmap = readerView != null ? readerView.getCurrentImage() : null;
		if (bitmap == null) {
			getContext().getString(R.string.tips_save_image_fail_renderfail);
		} else {
			String filename = "";
			// Only the titles used in the file path are stripped of path and wildcard characters.
			// The name shown in the success message keeps the raw titles.
			String safeTitle = bookTitle.replaceAll("[\\\\/:*?#\"<>|~]", "");
			String safeChapter = chapterTitle.replaceAll("[\\\\/:*?#\"<>|~]", "");
			String name = String.format("布卡保存图片/%s_%s_第%d页.png", safeTitle,
					safeChapter, currentPage + 1);
			// When external storage is not ready, filename stays empty.
			if (PathConfig.isExternalPathReady()) {
				StringBuilder building = new StringBuilder();
				building.append(PathConfig.getExternalPath());
				building.append("/");
				building.append(name);

				filename = building.toString();
			}

			name = String.format("布卡保存图片/%s_%s_第%d页.png", bookTitle, chapterTitle,
					currentPage + 1);
			String msg = getContext().getString(R.string.tips_save_image_success, name);

			// On Android Q and later, saving goes through FileUtil.saveImage and the message is
			// shown in its callback; the filename built above is not used there.
			if (BukaUtils.isAndroidQOrLater()){
				final String successMsg = msg;
				// Only the chapter title and the one-based page go to the async saver; its
				// callback picks the success or storage-failure text.
				FileUtil.saveBitmapAsync(getContext(), bitmap, chapterTitle, currentPage+1, new ResultCallback2() {
					@Override
					public void onResult(boolean res) {

						String.format("布卡保存图片/%s_%s_第%d页.png", bookTitle, chapterTitle, currentPage+1);
						String text = res ? successMsg
								: getContext().getString(R.string.tips_save_image_fail_sdcard);
						Toast toastMsg = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
						toastMsg.show();
					}
				});
				return;
			}else {
				boolean done = false;

				// Parent directories are created first; a failure there or in writing switches the
				// message to the storage-failure text.
				if (!FileUtil.ensureParentDirs(filename)) {
					done = false;
				} else {
					try {
						FileOutputStream out = new FileOutputStream(filename);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();

						done = true;
					} catch (IOException e) {
						done = false;
					}
				}

				// A written file is announced to the media scanner through the app's FileProvider;
				// errors here are ignored and success is still reported.
				if (done) {
					try {
						File file = new File(filename);
						Uri uri = FileProvider.getUriForFile(getContext(), "cn.elvetro.manga.ui.fileprovider", file);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

						getContext().sendBroadcast(mediaScanIntent);
					} catch (Exception e) {

					}
				} else {
					msg = getContext().getString(R.string.tips_save_image_fail_sdcard);
				}


				Toast toastMsg = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
				toastMsg.show();
			}

		}
	}
}
