/*
 * Shows a swipeable full-screen preview of pictures and lets the user toggle which picture paths
 * are selected, then hands the selected path list back to the caller. A caller launches it through
 * start with intent extras. onCreate reads those extras and either builds the pager at once from
 * the passed items (preview mode) or runs an AlbumLoader, whose buckets are matched by name and
 * applied through applyAlbum. The pager adapter, the page listener and the select button all share
 * allItems, selectedPaths and currentPosition, and updateSelectionView redraws the check icon and
 * counter after each change. Back and toolbar navigation both finish with RESULT_OK and the
 * current selection.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.R;

import app.support2.ScreenUtil;
import cn.elvetro.manga.md.model.album.AlbumBucket;
import cn.elvetro.manga.md.model.album.AlbumManager;
import cn.elvetro.manga.md.model.album.ImageItem;
import cn.elvetro.manga.md.widget.GalleryViewPager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ActivitySelectPicPreview extends BukaTranslucentActivity implements
		View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	/**
	 * The extra keys written here are the ones onCreate reads back. If a key is renamed on only
	 * one side, onCreate silently falls back to its default, for example a limit of 9 for
	 * select_count_max.
	 */
	public static void start(Activity activity, ArrayList<String> selectPicItemList, boolean previewMode, ArrayList<ImageItem> allPicItemList, String selectBucketName, int picPosition, int selectCountMax, int selectMode, int sortType, int requestCode) {
		Intent intent = new Intent(activity, ActivitySelectPicPreview.class);
		intent.putStringArrayListExtra("select_pic_item", selectPicItemList);
		intent.putExtra("preview_mode", previewMode);
		intent.putParcelableArrayListExtra("all_pic_item", allPicItemList);
		intent.putExtra("select_bucket_name", selectBucketName);
		intent.putExtra("pic_position", picPosition);
		intent.putExtra("select_count_max", selectCountMax);
		intent.putExtra("select_mode", selectMode);
		intent.putExtra("image_sort_type", sortType);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Toolbar navigation handler; it returns the same result as onBackPressed, so leaving by
	 * either path keeps the selection.
	 */
	private class SelectPicPreviewDoneListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int resultCode = Activity.RESULT_OK;
			setResult(resultCode, new Intent().putStringArrayListExtra("select_pic_item", selectedPaths));
			finish();
		}
	};
	
	private class PreviewLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AlbumBucket>> {

		@Override
		public Loader<List<AlbumBucket>> onCreateLoader(int id, Bundle args) {
			// Reuses the single AlbumLoader stored in the activity field, so a repeated
			// onCreateLoader call does not create a second loader.
			if (loader == null) {
				loader = new AlbumLoader(ActivitySelectPicPreview.this, loadingBar, imageSortType);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<List<AlbumBucket>> loader,
				List<AlbumBucket> data) {
			loadingBar.setVisibility(View.GONE);
			boolean applied = false;
			// Match rule: a named bucket matches when its name equals selectBucketName, and an
			// unnamed bucket matches only when selectBucketName is also empty or null. Only the
			// first match is applied. For example, with selectBucketName "Camera" and buckets
			// named "" and "Camera", only the second is applied.
			if (data != null && data.size() > 0) {
				for (AlbumBucket bucket : data) {
					if (!TextUtils.isEmpty(bucket.name) && bucket.name.equals(selectBucketName)) {
						applyAlbum(bucket);
						applied = true;
						break;
					} else if (TextUtils.isEmpty(bucket.name) && TextUtils.isEmpty(selectBucketName)) {
						applyAlbum(bucket);
						applied = true;
						break;
					}
				}
				// The loader is destroyed only after a non-empty result, so a later start does not
				// query again and replace the pager. If no bucket matched, the empty text is shown
				// instead.
				ActivitySelectPicPreview.this.getLoaderManager().destroyLoader(LOADER_ID);
				if (!applied) {
					if (downloadStatusBox != null) {
						downloadStatusBox.showEmptyText(getString(R.string.reading_chapter_nopic));
					}
				}
			} else {
				if (downloadStatusBox != null) {
					downloadStatusBox.showEmptyText(getString(R.string.reading_chapter_nopic));
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<List<AlbumBucket>> loader) {
		}
	};
	
	/**
	 * Static, so it holds no implicit reference to the activity; the progress bar it shows is
	 * passed in through the constructor.
	 */
	private static class AlbumLoader extends AsyncTaskLoader<List<AlbumBucket>> {
		private ProgressBar progressBar;
		private int sortType;
		
		public AlbumLoader(Context context, ProgressBar bar, int sortType) {
			super(context);
			this.progressBar = bar;
			this.sortType = sortType;
		}

		@Override
		public void deliverResult(List<AlbumBucket> data) {
			super.deliverResult(data);
		}

		@Override
		public List<AlbumBucket> loadInBackground() {
			AlbumManager albumManager = AlbumManager.getInstance();
			albumManager.init(getContext());
			return albumManager.getAlbums(sortType);
		}

		@Override
		protected void onReset() {
			super.onReset();
		}
		
		@Override
	    protected void onStartLoading() {
	       // Every start forces a new album query, and the bar stays visible until onLoadFinished
	       // hides it.
	       forceLoad();
	       progressBar.setVisibility(View.VISIBLE);
	    }
		
		/**
	     * Handles a request to stop the Loader.
	     */
	    @Override protected void onStopLoading() {
	        // Attempt to cancel the current load task if possible.
	        cancelLoad();
	    }
	}
	
	private void applyAlbum(AlbumBucket album) {
		// currentPosition still holds the intent's pic_position, so from here on it indexes into
		// this bucket's item list.
		allItems = album.items;
		refreshPager();
	}
	
	private void refreshPager() {
		// A new adapter is built so the pager re-reads getCount. setCurrentItem comes after
		// setAdapter so the position applies to the new pages. The title is 1-based: position 0 of
		// 12 items shows "1/12".
		PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		updateSelectionView(selectedPaths.contains(allItems.get(currentPosition).path));
		titleText.setText((currentPosition + 1) + "/" + allItems.size());
	}
	
	private class SelectPicPreviewPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPosition in step with the visible page, because onClick toggles
			// whichever item this index points to.
			currentPosition = position;
			updateSelectionView(selectedPaths.contains(allItems.get(currentPosition).path));
			titleText.setText((currentPosition + 1) + "/" + allItems.size());
		}
		
	}
	
	final void updateSelectionView(boolean selected) {
		Drawable selectDw;
		if (selected) {
			selectDw = getResources().getDrawable(R.drawable.ic_manga_preview_check_active_n);
			// Bounds must be set because setCompoundDrawables draws with the drawable's own
			// bounds. The counter shows the whole selection size against selectCountMax, not
			// anything about the current page.
			selectDw.setBounds(0, 0, selectDw.getMinimumWidth(), selectDw.getMinimumHeight());
			countText.setCompoundDrawables(selectDw, null, null, null);
		} else {
			selectDw = getResources().getDrawable(R.drawable.ic_manga_preview_check_n);
			selectDw.setBounds(0, 0, selectDw.getMinimumWidth(), selectDw.getMinimumHeight());
			countText.setCompoundDrawables(selectDw, null, null, null);
		}
		String selectCount = getString(R.string.select_pic_count, selectedPaths.size(), selectCountMax);
		countText.setText(selectCount);
	}
	
	/**
	 * Page views are recycled: destroyItem pushes removed views onto recycledViews, and
	 * instantiateItem takes them back before inflating new ones.
	 */
	private class PreviewPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;		
			container.removeView(view);
			
			recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return allItems == null ? 0 : allItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			final ImageItem picItem = allItems.get(position);
			PhotoViewHolder holder = null;
			if (recycledViews.size() == 0) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.item_view_image_detail, container, false);
				holder = new PhotoViewHolder();
				PhotoDraweeView photoView = (PhotoDraweeView)view.findViewById(R.id.image);
				holder.photoView = photoView;
				view.setTag(holder);
			} else {
				// A reused view keeps its holder in the tag, and setOldController below lets
				// Fresco reuse that view's previous controller.
				view = recycledViews.removeFirst();
				holder = (PhotoViewHolder)view.getTag();
			}
			final PhotoViewHolder holderRef = holder;
			ImageRequest request;
			// Decoding is capped at the screen width by the available image height, so large
			// pictures are not loaded at full size.
			request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(picItem.path))
					.setResizeOptions(new ResizeOptions(screenWidth, imageHeight))
					.build();
			
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();		
			builder.setOldController(holder.photoView.getController());
			builder.setImageRequest(request);
			builder.setAutoPlayAnimations(true);
			ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
					if (imageInfo == null) {
						return;
					}
					
					if (holderRef.photoView == null) {
						return;
					}
					
					holderRef.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
					
					float width = imageInfo.getWidth();
					float height = imageInfo.getHeight();
					// Worked example with screenWidth 1080 and imageHeight 1800, so screenDegree
					// is 0.6. A 2000x1000 image gives imgDegree 2, so scale = 2*1800/1080 = 3.33,
					// which is above 3 and becomes the maximum. A 1000x5000 strip gives scale =
					// 5*1080/1800 = 3.0, so the limit is left unchanged.
					float screenDegree = screenWidth * 1.0f / imageHeight;
					float imgDegree = width / height;
					
					// Allow zooming in until the image fills the screen along its short side
					float scale;
					if (imgDegree > screenDegree) {
						scale = imgDegree * imageHeight / screenWidth;
					} else {
						scale = height / width * screenWidth / imageHeight;
					}
					if (scale > 3.0f) {
						holderRef.photoView.setMaximumScale(scale);
					}
				}
			};
			builder.setControllerListener(listener);
			AbstractDraweeController controller = builder.build();
			holder.photoView.setController(controller);
			container.addView(view);
			return view;
		}
		
	}
	
	private class PhotoViewHolder {
		public PhotoDraweeView photoView;
	}
	
	@Override
	public void onFitInsets(int left, int top, int right, int bottom) {
		// Recomputes the available height using the real top inset in place of the 24dp subtracted
		// in onCreate. Pages created after this call decode and scale against the new value.
		imageHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.select_pic_preview_topbar_height) - top;
	}
	
	/**
	 * The same id is used by initLoader in onCreate and by destroyLoader after loading.
	 */
	public static final int LOADER_ID = 0;
	/**
	 * 0 means single selection, where a tap replaces the selection. Any other value allows up to
	 * selectCountMax paths.
	 */
	private int selectMode;
	private int selectCountMax;
	private boolean previewMode;
	ArrayList<ImageItem> allItems;
	/**
	 * The caller's list of selected paths. It is edited in place and returned under the same extra
	 * key.
	 */
	ArrayList<String> selectedPaths;
	private String selectBucketName;
	int currentPosition;
	private GalleryViewPager viewPager;
	private TextView countText;
	private int screenWidth;
	private int imageHeight;
	private PreviewLoaderCallbacks loaderCallbacks;
	private LinkedList<View> recycledViews = new LinkedList<View>();
	private ProgressBar loadingBar;
	private AlbumLoader loader;
	private int imageSortType;
	TextView titleText;
	private ViewDownloadStatusBox downloadStatusBox;
	/**
	 * Kept so that a new limit message cancels the previous one instead of queueing behind it.
	 */
	private Toast toast;
	
	
	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, so selection changes made in the preview are never
		// discarded.
		int resultCode  = Activity.RESULT_OK;
		setResult(resultCode, new Intent().putStringArrayListExtra("select_pic_item", selectedPaths));
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_btn) {
			// Toggle rule: a path that is already selected is removed. Otherwise, single mode
			// replaces the whole selection, and multi mode adds the path only while below the
			// limit. For example, with a limit of 9 and 9 paths selected, the tenth tap only shows
			// the toast.
			if (selectedPaths.contains(allItems.get(currentPosition).path)) {
				selectedPaths.remove(allItems.get(currentPosition).path);
			} else {
				if (selectMode != 0) {
					if (selectedPaths.size() < selectCountMax) {
						selectedPaths.add(allItems.get(currentPosition).path);
					} else {
						if (toast == null) {
							toast = Toast.makeText(this, getString(R.string.reach_select_count_max, selectCountMax), Toast.LENGTH_SHORT);
						} else {
							toast.cancel();
							toast = Toast.makeText(this, getString(R.string.reach_select_count_max, selectCountMax), Toast.LENGTH_SHORT);
						}
						toast.show();
					}
				} else {
					selectedPaths.clear();
					selectedPaths.add(allItems.get(currentPosition).path);
				}
			}
			updateSelectionView(selectedPaths.contains(allItems.get(currentPosition).path));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_pre);
		selectMode = getIntent().getIntExtra("select_mode", 0);
		selectCountMax = getIntent().getIntExtra("select_count_max", 9);
		previewMode = getIntent().getBooleanExtra("preview_mode", false);
		selectedPaths = getIntent().getStringArrayListExtra("select_pic_item");
		allItems = getIntent().getParcelableArrayListExtra("all_pic_item");
		selectBucketName = getIntent().getStringExtra("select_bucket_name");
		currentPosition = getIntent().getIntExtra("pic_position", 0);
		imageSortType = getIntent().getIntExtra("image_sort_type", 0);
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Initial estimate of the image area: screen height minus the top bar minus 24dp.
		// onFitInsets later replaces the 24dp with the actual top inset.
		int topHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.select_pic_preview_topbar_height) - ScreenUtil.dpToPx(24, this);
		imageHeight = topHeight;
		
		loaderCallbacks = new PreviewLoaderCallbacks();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new SelectPicPreviewDoneListener());
		
		titleText = (TextView) findViewById(R.id.title);
		LinearLayout selectBtn = (LinearLayout)findViewById(R.id.select_btn);
		countText = (TextView)findViewById(R.id.select_pic_count);
		selectBtn.setOnClickListener(this);
		
		downloadStatusBox = (ViewDownloadStatusBox)findViewById(R.id.viewDownloadStatusBox);
		downloadStatusBox.hideBox();
		downloadStatusBox.setIDownloadStatusBoxBtn(this);
		
		loadingBar = (ProgressBar)findViewById(R.id.loading);
		
		viewPager = (GalleryViewPager)findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(new SelectPicPreviewPageListener());
		// Preview mode pages through the intent's all_pic_item list directly. Otherwise the pager
		// stays empty until onLoadFinished applies a bucket.
		if (previewMode) {
			refreshPager();
		} else {
			this.getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
		}
	}

	/**
	 * The status box's retry button has no effect in this screen.
	 */
	@Override
	public void onRetry(int status) {
	}

}
