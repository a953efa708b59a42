/*
 * Shows a paged, auto-scrolling banner of recommendation tiles, with a title and subtitle that
 * fade between pages. Data comes in through one of the setData overloads, which fill items and
 * call refresh. With two or more items, refresh puts a copy of the last item in front and a copy
 * of the first at the end so the pager can wrap around, then starts a five-second auto-scroll. The
 * page listener jumps from those padding pages to the matching real page, and touches, pause and
 * resume remove or repost the one task on the shared Handler. initViews must run before setData,
 * since refresh and the listeners use the pager and text views it looks up.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.PanelResult;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;

import com.facebook.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewRecomListHeader extends RelativeLayout {
	/**
	 * Backing list for the pager; after refresh with two or more entries it holds the real items
	 * plus one padding copy at each end, so index 1 is the first real item.
	 */
	private ArrayList<PanelResult.PanelItem> items;
	private HeaderPagerAdapter adapter;
	private RecomListHeaderListener listener;
	/**
	 * True while autoScrollTask is posted on handler; checked so the task is never posted twice
	 * and is removed only when pending.
	 */
	private boolean autoScrollScheduled = false;
	/**
	 * Set on a down touch so that only an up or cancel following it reschedules the auto-scroll.
	 */
	private boolean touching = false;
	private Handler handler;
	private AutoScrollTask autoScrollTask;
	private ViewPager pager;
	private TextView titleView;
	private TextView subtitleView;	
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	private ButtonClickListener clickListener;
	
	public ViewRecomListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		items = new ArrayList<PanelResult.PanelItem>();
		adapter = new HeaderPagerAdapter();
		autoScrollScheduled = false;
		touching = false;
		handler = new Handler();
		autoScrollTask = new AutoScrollTask();
		clickListener = new ButtonClickListener();
	}
	
	/**
	 * The tapped button's tag is its index into the padded items list, and padding entries are the
	 * same objects as the real ones, so a padding tile opens the same target as the item it
	 * copies.
	 */
	class ButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button) {
				Object obj = v.getTag();
				if (obj != null && (obj instanceof Integer)) {
					int pos = (Integer) obj;
					PanelResult.PanelItem item = null;
					
					if (pos >= 0 && pos < items.size()) {
						item = items.get(pos);
						if (listener != null && item != null) {
							// Only an ActivityTopicDetail passes this cast; any other registered
							// listener type throws ClassCastException here.
							ActivityTopicDetail activity = (ActivityTopicDetail) listener;
							RecordManager.openWithReferBundle(activity, item.ctrlType, item.ctrlParam, ReaderConstants.REF_TOPIC, null, item.text, 0);
						}							
					}
				}					
			}
		}

	}
	
	/**
	 * Pages map one to one onto items; instantiateItem returns the page view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class HeaderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			View view = createItemView(container, index);
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}
	
	/**
	 * Advances one page and reposts itself every five seconds, so it keeps running until removed
	 * from handler. With three real items the padded list has five entries: from page 3 it moves
	 * to the padding page 4, which the page listener swaps for page 1; at or past the end it goes
	 * straight to 1.
	 */
	class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			int pos = pager.getCurrentItem() + 1;
			if (pos >= items.size()) {
				pos = 1;
			}
			pager.setCurrentItem(pos, true);
			handler.postDelayed(this, 5000);
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Acts only once a scroll has settled on a page (offset under one pixel), not during a
			// drag or animation.
			if (Math.abs(positionOffsetPixels) < 1) {
				int pos = position;
				// Maps padding pages to their real twin: page 0, a copy of the last item, to
				// size-2, and the last page, a copy of the first, to 1. With five entries, page 0
				// becomes 3 and page 4 becomes 1.
				if (pos == 0) {
					pos = items.size() - 2;
				} else if (pos == items.size() - 1) {
					pos = 1;
				} 
				
				// On a real page, or when the list is too short to have padding (a single item
				// gives pos -1), the caption is updated; otherwise the pager jumps without
				// animation to the real page.
				if (pos == position || pos < 0 || pos >= items.size()) {
					if (position >= 0 && position < items.size()) {
						PanelResult.PanelItem item = items.get(position);
						if (item != null) {
							animateIfChanged(item.title, item.text);
						}
					}
				} else {
					pager.setCurrentItem(pos, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Sees touches before the children do, so a drag halts the auto-scroll; the event is still
		// passed on unchanged.
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touching = true;
				if (autoScrollScheduled) {
					autoScrollScheduled = false;					
					handler.removeCallbacks(autoScrollTask);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touching) {
					touching = false;
					if (!autoScrollScheduled) {
						autoScrollScheduled = true;
						// The full five-second wait restarts from the moment the finger lifts or
						// the gesture is cancelled.
						handler.postDelayed(autoScrollTask, 5000);
					}
				}
				break;
		}
	
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Must run after the children exist and before any setData, because it fetches the pager and
	 * text views and attaches the adapter; in the layout editor it returns early and leaves them
	 * null.
	 */
	public void initViews() {
		if (isInEditMode()) {
			return;
		}
		fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(150);
		
		fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(150);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());
		
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);

		// Cross-fade: when the 150 ms fade-out ends, the captions are rewritten from the pager's
		// current item and faded back in, so the text changes only while it is invisible.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (pager != null) {
					int pos = pager.getCurrentItem();
					PanelResult.PanelItem item = null;
					
					if (items != null && pos >= 0 && pos < items.size()) {
						item = items.get(pos);
						if (item != null && titleView != null && subtitleView != null) {
							titleView.setText(item.title);
							subtitleView.setText(item.text);
							if (fadeInAnimation != null) {
								titleView.startAnimation(fadeInAnimation);
								subtitleView.startAnimation(fadeInAnimation);
							}
						}
					}
				}				
			}
		});
	}
	
	/**
	 * Starts the fade-out only when title or text differs from what is shown; the fade-out
	 * listener then sets the new text. With a single item no animation runs. Neither argument may
	 * be null, since equals is called on it.
	 */
	public void animateIfChanged(String recomTitle, String recomText) {
		String preRecomTitle = titleView.getText().toString();
		String preRecomText = subtitleView.getText().toString();
		if (!recomTitle.equals(preRecomTitle) 
				|| !recomText.equals(preRecomText)) {
			if (fadeOutAnimation != null && items.size() > 1) {
				titleView.startAnimation(fadeOutAnimation);
				subtitleView.startAnimation(fadeOutAnimation);
			}
		}
	}
	
	/**
	 * Shows the first item's caption at once; for two or more items it adds the wrap-around
	 * padding and starts auto-scroll at page 1, so A,B,C becomes C,A,B,C,A. It expects items to
	 * hold only real entries, which every setData ensures by clearing first.
	 */
	private void refresh() {
		if (items.size() > 0) {
			titleView.setText(items.get(0).title);
			subtitleView.setText(items.get(0).text);

			if (items.size() > 1) {
				//添加1个首项(最后一项)，1个尾项(第1项)
				items.add(0, items.get(items.size()-1));
				// After the insert at index 0, index 1 holds the original first item.
				items.add(items.get(1));
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(1, false);
				
				if (!autoScrollScheduled) {
					autoScrollScheduled = true;
					handler.postDelayed(autoScrollTask, 5000);
				}
			}
		} else {
			titleView.setText("");
			subtitleView.setText("");
		}
		adapter.notifyDataSetChanged();
		// Keeps every other page alive, so the wrap-around jumps do not rebuild views.
		pager.setOffscreenPageLimit(items.size() - 1);
	}
	
	private View createItemView(ViewGroup container, int pos) {
		if (pos < 0 || pos >= items.size()) return null;
		
		View view = null; 
		
		PanelResult.PanelItem item = items.get(pos);		
		if (item != null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_topic_type2, container, false); 
			
			view.setTag(pos);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.image);			
			Button button = (Button) view.findViewById(R.id.button);
			int width = ScreenUtil.getDisplayWidth(getContext());
			// Scales the tile to full screen width while keeping the item's aspect ratio: an
			// 800x400 image on a 1080-pixel-wide screen gets height 540. Float division keeps the
			// ratio from truncating to zero.
			int height = (int) (((float)item.height / (float)item.width) * width);			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			imageView.setLayoutParams(params);
			imageView.setImageURI(Uri.parse(item.logoUrl));
			
			// The button takes the image's size so the whole image is the tap target; its tag is
			// the page index the click listener reads.
			button.setLayoutParams(params);
			button.setTag(pos);
			button.setOnClickListener(clickListener);
		}
		
		return view;
	}
	
	public void setRecomListHeaderListener(RecomListHeaderListener l) {
		listener = l;
	}
	
	/**
	 * A null array leaves the current items unchanged; otherwise the list is replaced and refresh
	 * rebuilds the pages.
	 */
	public void setData(PanelResult.PanelItem[] array) {
		if (array == null) {
			return;
		}
		items.clear();
		Collections.addAll(items, array);
		refresh();
	}
		
	public void setData(List<PanelResult.PanelItem> list) {
		if (list == null) {
			return;
		}
		items.clear();
		items.addAll(list);
		refresh();
	}

	/**
	 * The recommend page's header tiles: each shows its picture and title and opens what it links to.
	 */
	public void setData(RecomItem[] array) {
		if (array == null) {
			return;
		}
		// PanelItem is an inner class, so an enclosing PanelResult is needed just to construct
		// items.
		PanelResult panel = new PanelResult();
		items.clear();
		for (RecomItem recomItem : array) {
			PanelResult.PanelItem item = panel.new PanelItem();
			item.ctrlType = recomItem.type;
			item.ctrlParam = recomItem.id;
			item.title = recomItem.title;
			// The group name becomes the subtitle, and type and id become the target that
			// ButtonClickListener opens.
			item.text = recomItem.groupName;
			item.logoUrl = recomItem.cover;
			item.width = recomItem.imageWidth;
			item.height = recomItem.imageHeight;
			items.add(item);
		}
		refresh();
	}

	/**
	 * Stops the auto-scroll while the screen is not shown.
	 */
	public void pause() {
		if (autoScrollScheduled) {
			autoScrollScheduled = false;
			handler.removeCallbacks(autoScrollTask);
		}
	}

	public void resume() {
		// Resumes only with two or more items, since a single item is never padded or scrolled.
		if (!autoScrollScheduled && items.size() > 1) {
			autoScrollScheduled = true;
			handler.postDelayed(autoScrollTask, 5000);
		}
	}

	public void release() {
		pause();
		// With the listener cleared, tile taps no longer open anything.
		listener = null;
	}
	
	public interface RecomListHeaderListener {
	}
}
