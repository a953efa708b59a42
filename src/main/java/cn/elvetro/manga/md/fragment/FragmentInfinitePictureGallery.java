/*
 * Shows a list of picture URIs in a ViewPager that scrolls endlessly by treating the first and
 * last pages as helper copies of the last and first real pictures. When a scroll comes to rest on
 * either helper page, the page listener jumps without animation to the matching real page. The
 * adapter builds one SimpleDraweeView per pager position straight from the pictures list.
 * AutoScrollTask moves one page forward and reposts itself on the handler every interval
 * milliseconds. The handler and runnable are created in onCreate and released in onDestroy.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FragmentInfinitePictureGallery extends BukaBaseSupportFragment {

	public interface PictureClickListener {

		void onPictureClick(int position, String uri);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// IDLE and SETTLING both end a user scroll; only DRAGGING marks one and fires the
			// onDragStart hook.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
			case ViewPager.SCROLL_STATE_SETTLING: {
				if (userScrolling) {
					userScrolling = false;
				}
				break;
			}
			case ViewPager.SCROLL_STATE_DRAGGING: {
				userScrolling = true;
				onDragStart();
				break;
			}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// An offset below one pixel means the page has fully settled. With count 5 (three real
			// pictures plus two helpers), resting on 0 jumps to 3 and resting on 4 jumps to 1. The
			// jump has no animation, so the swap is not visible.
			if (Math.abs(positionOffsetPixels) < 1) {
				int pos = viewPager.getCurrentItem();
				int count = getPictureCount(FragmentInfinitePictureGallery.this);
				// Jump from the helper pages at both ends to the matching real page
				int to = pos;
				if (pos == 0) {
					to = count - 2;
				} else if (pos == (count - 1)) {
					to = 1;
				}
				// The range check drops impossible targets: with count 1, position 0 gives to =
				// -1, which is skipped.
				if (to != pos && to >= 0 && to < count) {
					viewPager.setCurrentItem(to, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 首位和未尾两图是为出无限滚动而辅助的
			return getPictureCount(FragmentInfinitePictureGallery.this);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough here.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = createPictureView(FragmentInfinitePictureGallery.this, position);
			container.addView(imageView);
			return imageView;
		}
		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page rather than keep stale
			// views.
			return POSITION_NONE;
		}
	}
	
	class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			int pos = viewPager.getCurrentItem();
			// Landing on the last helper page this way triggers the jump back to page 1 in
			// onPageScrolled.
			viewPager.setCurrentItem(pos+1, true);
			// The task reposts only while the handler exists, so nulling it in onDestroy ends the
			// loop.
			if (handler != null) {
				handler.postDelayed(autoScrollRunnable, interval);
			}
		}
	}

	static int getPictureCount(FragmentInfinitePictureGallery gallery) {
		return gallery.pictures.size();
	}

	static ImageView createPictureView(FragmentInfinitePictureGallery gallery, int position) {
		SimpleDraweeView view = new SimpleDraweeView(gallery.getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The position indexes pictures directly, helper entries included. An empty URI leaves the
		// view blank but still clickable.
		String uri = gallery.pictures.get(position);
		if (!TextUtils.isEmpty(uri)) {
			view.setImageURI(Uri.parse(uri));
		}
		view.setOnClickListener(new InfiniteGalleryClickListener(gallery, position, uri));
		return view;
	}

	// Maps a pager position to the index among the real pictures, skipping the helper pages at both ends
	static int toRealPosition(FragmentInfinitePictureGallery gallery, int position) {
		int totalCount = getPictureCount(gallery);
		// Example with totalCount 5: pager 0 maps to 3 and then to index 2; pager 4 maps to 1 and
		// then to 0; pager 2 gives 1. A single picture always maps to 0.
		if (totalCount == 1) {
			position = 0;
		} else {
			if (position == 0) {
				position = totalCount - 2;
			} else if (position == (totalCount - 1)) {
				position = 1;
			}
			position = position - 1;
		}
		return position;
	}
	
	private Handler handler;
	private Runnable autoScrollRunnable;
	private boolean userScrolling = false;
	private int interval = 5000;
	private List<String> pictures = new ArrayList<>();

	private ViewPager viewPager;
	private PictureAdapter adapter;
	/**
	 * The same instance is added in onViewCreated and removed in onDestroyView, so the removal
	 * matches.
	 */
	private PageChangeListener pageChangeListener = new PageChangeListener();;
	/**
	 * Set only when the host activity implements PictureClickListener, and cleared in onDetach.
	 */
	PictureClickListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PictureClickListener) {
			listener = (PictureClickListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		autoScrollRunnable = new AutoScrollTask();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.widget_infinite_gallery, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pictures.clear();
		pictures = null;
		// Pending auto-scroll posts are removed before the handler reference is dropped.
		if (handler != null && autoScrollRunnable != null) {
			handler.removeCallbacks(autoScrollRunnable);
		}
		handler = null;
		autoScrollRunnable = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewPager.removeOnPageChangeListener(pageChangeListener);;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewPager = view.findViewById(R.id.view_pager);
		adapter = new PictureAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);;
	}
	
	/**
	 * Empty hook, called each time the user starts dragging.
	 */
	public void onDragStart() {
		
	}
}
