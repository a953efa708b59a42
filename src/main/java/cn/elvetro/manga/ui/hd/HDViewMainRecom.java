/*
 * A recommendation page view that fetches one JSON reply from the server on a pool thread and
 * parses it into banner items and manga groups. On the UI thread it then rebuilds its container
 * with a banner carousel, followed by one titled grid per group. initViews must run before reload
 * or onPageShow, because it creates the container, loading box, picture loader and gallery
 * listener that the other methods use. Logo images are requested through the picture loader after
 * their ImageView is tagged with the logo type, and onBitmapLoaded finds that view again by the
 * same tag. Reloads happen on the first show, when data is over thirty minutes old, or on a retry
 * from the loading box.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.ChapterInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.LoadLogo;
import cn.elvetro.manga.logic.MangaGroup;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.NetworkTipHelper;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.RecomGalleryAdapter;
import cn.elvetro.manga.logic.RecommendItem;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HDViewMainRecom extends FrameLayout implements HDViewMangaGridLayout.MangaGridListener, HDViewLoadingBox.LoadingBoxListener, LoadLogo, PictureLoader.BitmapListener, ViewBukaViewPager.Page {
	/**
	 * loadLogo and onBitmapLoaded must build the same string for a view to be found again; for
	 * example, type 5 gives "logo_5".
	 */
	private static final String LOGO_TAG_FORMAT = "logo_%d";
	
	private HDViewRecomGallery gallery = null;
	private LinearLayout container = null;
	private HDViewLoadingBox loadingBox = null;
	/**
	 * Filled by addGroups, searched by onBitmapLoaded for non-negative logo types, resized by
	 * updateColumns, and emptied at the start of each load.
	 */
	private List<HDViewMangaGridLayout> gridLayouts = new ArrayList<HDViewMangaGridLayout>();
	
	private PictureLoader dataManager = null;

	private RecomLoadTask loadTask = null;
	private RecomGalleryListener listener = null;
	/**
	 * Set by onRetry, then read and reset on the worker thread in doInBackground, where it
	 * enforces the minimum loading time.
	 */
	private boolean forceRefresh = false;
	
	/**
	 * elapsedRealtime in milliseconds at the start of the last load; zero means nothing was loaded
	 * yet, which onPageShow treats as needing a reload.
	 */
	private long lastLoadTime = 0;

	public HDViewMainRecom(Context context) {
		super(context);
	}

	@Override
	public void onPageSelected(boolean select) {
		if(select) {
			onPageShow();
		}
	}

	@Override
	public void onPageShow() {
		// elapsedRealtime counts from boot and ignores wall-clock changes. Example: last load at
		// 1,000,000 ms and now 2,900,000 ms gives a diff of 1,900,000, above 1,800,000, so the
		// page reloads.
		long curTime = SystemClock.elapsedRealtime();
		boolean shouldReload = false;
		if(lastLoadTime == 0) {
			shouldReload = true;
		} else {
			long diff = Math.abs(curTime - lastLoadTime);
			// reload when the data is older than 30 minutes
			if(diff > 30L * 60L * 1000L) {
				shouldReload = true;
			}
		}

		if(shouldReload) {
			// Stamped before reload so that repeated shows during a running load do not trigger
			// again; onPreExecute stamps it once more when the task starts.
			lastLoadTime = curTime;
			reload();
		}
	}

	/**
	 * Returns only what the picture loader already holds; banner logos are cached in
	 * onBitmapLoaded and stay available until reload clears the cache.
	 */
	public Bitmap getLogo(int logoType) {
		return dataManager.getBitmap(logoType);
	}

	public void loadLogo(int logoType, String url, ImageView logoView) {
		// The tag is set before enqueueing so that the view can be located when the bitmap
		// callback arrives.
		logoView.setTag(String.format(LOGO_TAG_FORMAT, logoType));
		dataManager.enqueue(logoType, url);
	}

	@Override
	public View getView() {
		return this;
	}

	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(2131493126, this);

		container = (LinearLayout) findViewById(R.id.layout_container);

		loadingBox = (HDViewLoadingBox) findViewById(R.id.loading_box);
		loadingBox.setViewLoadingBoxListener(this);

		dataManager = new PictureLoader();
		// Registers this view as the bitmap listener, so finished images come back through
		// onBitmapLoaded.
		dataManager.configure(1, this);
		
		listener = new RecomGalleryListener();
	}

	/**
	 * Pending picture requests and cached bitmaps are always dropped, but a new load task starts
	 * only when none exists or the last one has finished.
	 */
	public void reload() {
		if(dataManager != null) {
			dataManager.clearTasks();
			dataManager.clearCache();
		}

		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new RecomLoadTask();
			loadTask.executeOnThreadPool(new Void[0]);
		}
	}
	
	public void startBannerScroll() {
		if(gallery != null) {
			gallery.startAutoScroll();
		}
	}
	
	public void stopBannerScroll() {
		if(gallery != null) {
			gallery.stopAutoScroll();
		}
	}
	
	@Override
	public void onBitmapLoaded(int type, Bitmap bitmap) {
		if (bitmap != null)	{
			// Negative types are banner logos, looked up in the gallery and cached. Other types
			// are grid covers, searched in every grid and not cached here.
			if(type < 0) {
				ImageView imageView = (ImageView) gallery.findViewWithTag(String.format(LOGO_TAG_FORMAT, type));
				if(imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				dataManager.cacheBitmap(type, bitmap);
			} else {
				for (HDViewMangaGridLayout grid : gridLayouts) {
					if (grid != null)	{
						ImageView imageView = (ImageView) grid.findViewWithTag(String.format(LOGO_TAG_FORMAT, type));
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	class RecomGalleryListener implements HDViewRecomGallery.RecomGalleryListener {

	}

	@Override
	public void onRetry(int errorType) {
		forceRefresh = true;
		reload();
	}

	/**
	 * onPreExecute empties the page and shows loading, doInBackground requests and parses the
	 * reply, and onPostExecute builds views or shows an error.
	 */
	class RecomLoadTask extends ThreadPoolTask {

		@Override
		protected void onPreExecute() {
			if (container != null) {
				container.removeAllViews();
			}
			if (gridLayouts != null) {
				gridLayouts.clear();
			}

			if (loadingBox != null) {
				loadingBox.showLoading();
			}
			
			// Restamps the load time so onPageShow measures the thirty minutes from the moment a
			// load actually began.
			lastLoadTime = SystemClock.elapsedRealtime();
		}

		@Override
		protected void onPostExecute(Object result) {
			ChapterInfo info = (ChapterInfo) result;
			if (loadingBox != null)	{
				loadingBox.hide();
			}

			// A retCode of 0 means success. Any other ret, including the -1 default when "ret" is
			// absent, or a null result from a failed request or parse, shows the error state.
			// Banners are added before groups so that the carousel sits at the top.
			if (info != null && info.retCode == 0)	{
				if(info.groups != null) {
					addBanners(info.groups);
				}
				
				if(info.items != null) {
					addGroups(info.items);
				}
			} else {
				if (loadingBox != null)	{
					loadingBox.showError(0);
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			long startTime = SystemClock.elapsedRealtime();

			ChapterInfo result = null;

			MangaApi http = new MangaApi();
			JSONObject para = null;
			try	{
				para = new JSONObject();
				para.put("f", "func_hd_recom");
			} catch (JSONException e) {
				para = null;
			}

			String reply = null;
			// The request is sent only if the parameter object was built; an empty reply leaves
			// result null, which onPostExecute shows as an error.
			if (para != null && !(reply = http.postToServer(para.toString())).equals("") && !TextUtils.isEmpty(reply)) {
				result = new ChapterInfo();
				try	{
					JSONObject list = new JSONObject(reply);
					result.retCode = BukaUtils.optInt(list, "ret", -1);
					result.msg = BukaUtils.optString(list, "msg", "");
					
					if(list.has("banners")) {
						JSONArray banner = list.getJSONArray("banners");
						if(banner != null) {
							int bannerCount = banner.length();

							result.groups = new RecommendItem[bannerCount];

							for(int i = 0; i < bannerCount; ++i) {
								JSONObject bnr = banner.getJSONObject(i);

								RecommendItem info = new RecommendItem();
								info.linkType = BukaUtils.optInt(bnr, "ctrltype", 0);
								info.linkParam = BukaUtils.optString(bnr, "ctrlparam", "");
								info.target = BukaUtils.optString(bnr, "pic", "");
								
								// The banner picture's width and height are kept in
								// RecommendItem's count and position fields.
								info.count = BukaUtils.optInt(bnr, "width", 0);
								info.position = BukaUtils.optInt(bnr, "height", 0);
								
								result.groups[i] = info;
							}
						}
					}

					if(list.has("groups")) {
						JSONArray groups = list.getJSONArray("groups");
						if(groups != null) {
							int groupCount = groups.length();
							result.items = new MangaGroup[groupCount];
							for(int i = 0; i < groupCount; ++i) {
								JSONObject group = groups.getJSONObject(i);

								MangaGroup groupInfo = new MangaGroup();
								groupInfo.title = BukaUtils.optString(group, "groupname", "");
								
								// The optional "expand" object describes the group's "more" link:
								// text becomes the subtitle, and ctrltype and ctrlparam become the
								// GroupClickListener arguments in addGroups.
								if(group.has("expand")) {
									JSONObject expand = group.getJSONObject("expand");
									groupInfo.subtitle = BukaUtils.optString(expand, "text", "");
									groupInfo.sortOrder = BukaUtils.optInt(expand, "ctrltype", 0);
									groupInfo.moreUrl = BukaUtils.optString(expand, "ctrlparam", "");
								}

								if(group.has("mangas")) {
									JSONArray mangas = group.getJSONArray("mangas");
									if(mangas != null) {
										int mangaCount = mangas.length();
										groupInfo.items = new MangaInfo[mangaCount];

										for(int j = 0; j < mangaCount; ++j) {
											JSONObject manga = mangas.getJSONObject(j);

											MangaInfo mangaInfo = MangaInfo.fromJson(manga);
											groupInfo.items[j] = mangaInfo;
										}
									}
								}

								result.items[i] = groupInfo;
							}
						}
					}
				} catch (JSONException e) {
					// Any JSON error discards the whole reply, so a partly parsed page is never
					// shown.
					result = null;
				}
			}

			// after a manual retry keep the loading state visible for at least one second
			if (forceRefresh) {
				long stopTime = SystemClock.elapsedRealtime();
				long diff = Math.abs(stopTime - startTime);
				// For example, a request that took 300 ms sleeps for another 700 ms; an interrupt
				// cuts the wait short, and the result is still returned.
				if (diff < 1000) {
					try	{
						Thread.sleep(1000 - diff);
					} catch (InterruptedException e) {}
				}

				forceRefresh = false;
			}

			return result;
		}
	}
	
	/**
	 * Builds a 200 dp tall carousel with 24 dp margins on every side, stacking the gallery and a
	 * mask view in one frame. A null or empty array adds nothing.
	 */
	public void addBanners(RecommendItem[] banner) {
		if(banner == null || banner.length <= 0) {
			return;
		}
		
		RecomGalleryAdapter adapter = new RecomGalleryAdapter();
		adapter.setHost(this);
		
		gallery = new HDViewRecomGallery(getContext());
		gallery.setItems(banner);
		gallery.setRecomGalleryListener(listener);
		// Auto-scroll starts as soon as the gallery is created; startBannerScroll and
		// stopBannerScroll control it afterwards.
		gallery.startAutoScroll();
		gallery.setViewFactory(adapter);
		gallery.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		View maskView = new View(getContext());
		maskView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskView.setBackgroundResource(2131231159);
		
		int space = ScreenUtil.dpToPx(24.0f, getContext());
		int height = ScreenUtil.dpToPx(200.0f, getContext());
		
		LinearLayout.LayoutParams carouselParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		carouselParams.topMargin = space;
		carouselParams.bottomMargin = space;
		carouselParams.leftMargin = space;
		carouselParams.rightMargin = space;
		
		FrameLayout carouselHost = new FrameLayout(getContext());
		carouselHost.setLayoutParams(carouselParams);
		carouselHost.addView(gallery);
		// The mask is added after the gallery, so it is drawn on top of the banners.
		carouselHost.addView(maskView);
		
		this.container.addView(carouselHost);
	}
	
	/**
	 * Inflates one section per group. The title and subtitle are set only when non-empty, so
	 * otherwise the layout's own text stays. A group whose items are null gets no grid setup and
	 * is not tracked in gridLayouts.
	 */
	public void addGroups(MangaGroup[] groups) {
		if(groups == null) {
			return;
		}
		
		for(MangaGroup info : groups) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View bodyView = inflater.inflate(2131493134, container, false);

			if(!TextUtils.isEmpty(info.title)) {
				TextView titleView = (TextView) bodyView.findViewById(R.id.title);
				titleView.setText(info.title);
			}

			if(!TextUtils.isEmpty(info.subtitle)) {
				TextView subtitleView = (TextView) bodyView.findViewById(R.id.subtitle);
				subtitleView.setText(info.subtitle);
				subtitleView.setOnClickListener(new GroupClickListener(info.sortOrder, info.moreUrl, info.title));
			}

			if(info.items != null) {
				HDViewMangaGridLayout grid = (HDViewMangaGridLayout) bodyView.findViewById(R.id.recom_grid);
				// Each recommendation grid shows at most two rows of mangas.
				grid.setMaxLine(2);
				grid.setMangaGridLayoutListener(this);
				grid.setLoadLogo(this);
				grid.setMangas(info.items);

				gridLayouts.add(grid);
			}

			container.addView(bodyView);
		}
	}
	
	/**
	 * Captures a group's link values when addGroups runs, so each subtitle opens its own group.
	 */
	class GroupClickListener implements OnClickListener {
		public int ctrlType;
		public String ctrlParam;
		public String title;
		
		public GroupClickListener(int ctrlType, String ctrlParam, String title) {
			this.ctrlType = ctrlType;
			this.ctrlParam = ctrlParam;
			this.title = title;
		}
		
		@Override
		public void onClick(View v) {
			Context context = getContext();
			Bundle extras = new Bundle();
			// Marks the link as coming from the HD recommendation page, with sorting turned off
			// for the target screen.
			extras.putInt("refer", NetworkTipHelper.REFER_HD_RECOM);
			extras.putString("refer_param", null);
			extras.putString("title", title);
			extras.putInt("support_sort", 0);
			BukaUtils.dispatchLinkAction(context, ctrlType, ctrlParam, extras);
		}
	}

	public void updateColumns() {
		for(HDViewMangaGridLayout grid : gridLayouts) {
			// The column count is read from resources on each call, so after a configuration
			// change every existing grid takes the current value.
			grid.setNumColumns(getContext().getResources().getInteger(2131361812));
		}
	}
	
	/**
	 * Cancels the load task with interruption, empties the gallery, drops the grids and loading
	 * box, and releases the picture loader with its pending work.
	 */
	public void release() {
		if(loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = null;

		if(gallery != null) {
			gallery.clearItems();
			gallery = null;
		}
		
		gridLayouts.clear();
		gridLayouts = null;

		loadingBox = null;

		if(dataManager != null) {
			dataManager.release();
			dataManager = null;
		}
	}
}
