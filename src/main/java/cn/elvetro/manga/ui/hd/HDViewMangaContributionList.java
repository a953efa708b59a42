/*
 * Shows the contribution entries of one manga id as a paged network list, with each row carrying a
 * user name, time, text and an avatar that is downloaded asynchronously. Loading starts once, the
 * first time the page is shown, selected or reset, after which the `loaded` flag blocks further
 * resets. `fetchData` calls `MangaApi`; `parseResult` appends the entries to `items`, records each
 * user id's row positions in `positionsById`, and rebuilds the info URL. Row binding queues avatar
 * downloads around the visible window in the scroll direction. `onBitmapLoaded` evicts cached
 * avatars outside a window around the visible rows, then paints the new bitmap into every
 * on-screen row of that user. `setupList` must run first, because it creates `items`, the adapter
 * and the picture loader.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.ContributionItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaDetail;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.StatusResult;

import com.huawei.android.hms.base.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HDViewMangaContributionList extends HDViewNetListBase
	implements ViewBukaViewPager.Page, PictureLoader.BitmapListener {

    /**
     * Stored in each row's tag, so a recycled row reuses its looked-up views.
     */
    class ContributionViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView time;
        public TextView summary;
    }

    class ContributionAdapter extends BaseAdapter {

        /**
         * Returns 0 before `setupList` creates the list and after `release` sets it to null.
         */
        public int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        /**
         * The id is the position itself; positions out of range give 0.
         */
        public long getItemId(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return position;
            }
            return 0;
        }

        /**
         * Binds a row from `items`, reusing the holder of a recycled view. It shows the cached
         * avatar if there is one, otherwise a placeholder, and queues downloads.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ContributionViewHolder vh;
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(2131493112, parent,
                    false);
                vh = new ContributionViewHolder();
                vh.cover = v.findViewById(R.id.cover);
                vh.name = v.findViewById(R.id.name);
                vh.time = v.findViewById(butterknife.R.id.time);
                vh.summary = v.findViewById(R.id.summary);
                v.setTag(vh);
            } else {
                vh = (ContributionViewHolder) v.getTag();
            }

            ContributionItem item = items.get(position);
            vh.name.setText(item.userName);
            // An empty badge clears the left drawable; any other badge shows `markerDrawable`.
            if (item.badge.equals("")) {
                vh.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                vh.name.setCompoundDrawablesWithIntrinsicBounds(markerDrawable, null, null, null);
            }

            vh.time.setText(item.time);
            vh.summary.setText(item.content);
            // `onBitmapLoaded` finds this cover again through `findViewWithTag(position)` to paint
            // the avatar once it arrives.
            vh.cover.setTag(position);

            // Binding position 12 after 10 counts as scrolling down; binding 9 after 10 counts as
            // scrolling up.
            boolean scrollDown = (position - lastPosition >= 0);
            lastPosition = position;

            int from = getFirstVisiblePosition();
            int end = getLastVisiblePosition();
            Bitmap bmp = imageLoader.getBitmap(item.userId);
            if (bmp != null) {
                vh.cover.setImageBitmap(bmp);
            } else {
                vh.cover.setImageResource(2131230971);

                // With from=10 and end=15, the ids at 10..14 are first dropped from the task
                // queue. Then count=10 positions are enqueued from the leading edge: 10..19 when
                // scrolling down, 15 down to 6 when scrolling up. Out-of-range positions are
                // skipped.
                if (end > from) {
                    int[] delIds = new int[end - from];
                    for (int i = 0; i < delIds.length; i++) {
                        int pos = from + i;
                        // Slots for positions outside the list hold id 0.
                        delIds[i] = (pos >= 0 && pos < items.size()) ? items.get(pos).userId : 0;
                    }
                    imageLoader.removeTasks(delIds);

                    int len = (end - from);
                    int count = len * 2;
                    int step = scrollDown ? 1 : -1;
                    int start = scrollDown ? from : end;

                    for (int i = 0; i < count; i++) {
                        int pos = start + step * i;
                        if (pos >= 0 && pos < items.size()) {
                            ContributionItem contributionItem = items.get(pos);
                            imageLoader.enqueue(contributionItem.userId, contributionItem.avatarUrl);
                        }
                    }
                }
                // The bound row's own avatar is always queued when not cached, even when no window
                // was computed.
                imageLoader.enqueue(item.userId, item.avatarUrl);
            }
            return v;
        }
    }

	/**
	 * Created in `setupList` and set to null in `release`; every access outside the adapter checks
	 * for null or runs in between.
	 */
	private List<ContributionItem> items;
	private ContributionAdapter adapter;

	private int lastPosition = 0;
	/**
	 * Maps a user id to every list position showing that user, so one downloaded avatar can fill
	 * several rows.
	 */
	private SparseArray<ArrayList<Integer>> positionsById = new SparseArray<>();

    private PictureLoader imageLoader;
	
	protected int mid;
	protected String mname;
	protected String infoTitle;
	protected String infoUrl;
	private Drawable markerDrawable;
	/**
	 * Makes only the first `reset` reach the base class.
	 */
	private boolean loaded = false;
	
	/**
	 * Sent as `lasttime` in `getExtraInfo`; taken from the last item, or "" when the list is
	 * empty.
	 */
	private String getLastTime() {
		if (items != null && !items.isEmpty()) {
			return items.get(items.size() - 1).time;
		}
		return "";
	}

	private String getLastUserName() {
		if (items != null && !items.isEmpty()) {
			return items.get(items.size() - 1).userName;
		}
		return "";
	}

	/**
	 * Counts distinct user names: names A, B, A give 2.
	 */
	private int getUserCount() {
		if (items == null)
			return 0;

		Set<String> hash = new HashSet<>();
		for (ContributionItem item : items) {
			hash.add(item.userName);
		}
		return hash.size();
	}

	/**
	 * Only the first selection loads; later selections leave the list as it is.
	 */
	@Override
	public void onPageSelected(boolean selected) {
		if (selected && !loaded) {
			super.reset();
			loaded = true;
		}
	}

	@Override
	public void onPageShow() {
		if (!loaded) {
			super.reset();
			loaded = true;
		}
	}
	
	public HDViewMangaContributionList(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * Builds the query suffix from the current items. For example, mid=7 and mname "a b" give
	 * "?mid=7&mname=a+b&lastuser=…&lasttime=…&usercount=…&hd=1". If encoding throws, the whole
	 * suffix is "".
	 */
	protected String getExtraInfo() {
		String ret = "";
		try {
			String query = "?mid=" + mid;
			if (!TextUtils.isEmpty(mname)) {
				query += "&mname=" + URLEncoder.encode(mname, "utf8");
			}
			query += "&lastuser=" + URLEncoder.encode(getLastUserName(), "utf8");
			query += "&lasttime=" + URLEncoder.encode(getLastTime(), "utf8");
			query += "&usercount=" + getUserCount();
			ret = query + "&hd=1";
		} catch (UnsupportedEncodingException e) {
			// Ignore
		}

		return ret;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public int getMid() {
		return mid;
	}

	/**
	 * Ignores the adapter passed in and installs a `ContributionAdapter`. It also registers this
	 * view as the loader's `BitmapListener`, so `onBitmapLoaded` receives the results.
	 */
	@Override
	public void setupList(BaseAdapter adapter) {
		items = new ArrayList<>();
		adapter = this.adapter = new ContributionAdapter();
		super.setupList(adapter);

        imageLoader = new PictureLoader();
        imageLoader.setCacheDir(PathConfig.getUserHeadDir());
        imageLoader.configure(2, this);

		markerDrawable = getResources().getDrawable(2131231181);
	}

	@Override
	protected void onPreLoad(Object result) {
	}

	/**
	 * Later resets do nothing, so the list is fetched once per view.
	 */
	@Override
	public void reset() {
		if (!loaded) {
			super.reset();
			loaded = true;
		}
	}

	@Override
	protected StatusResult parseResult(Object result) {
		if (result == null)
			return null;

		MangaDetail mangaResult = (MangaDetail) result;
		StatusResult ret = new StatusResult();
		ret.code = mangaResult.retCode;
		ret.message = mangaResult.msg;
		ret.success = false;

		if (mangaResult.pages != null && mangaResult.pages.length > 0) {
			ret.total = mangaResult.pages.length;
			int preLen = items.size();
			for (int j = preLen; j < preLen + mangaResult.pages.length; j++) {
				ContributionItem page = mangaResult.pages[j];
				if (positionsById.indexOfKey(page.userId) >= 0) {
					// 说明已经有一个id了
					boolean needAdd = true;
					for (Integer pos : positionsById.get(page.userId)) {
						if (pos == j) {
							needAdd = false;
							break;
						}
					}
					if (needAdd) {
						positionsById.get(page.userId).add(j);
						items.add(page);
					}
				} else {
					ArrayList<Integer> posList = new ArrayList<>();
					posList.add(j);
					positionsById.put(page.userId, posList);
					items.add(page);
				}
			}
		}

		// Computed after appending, so lastuser, lasttime and usercount reflect the newest items.
		String extraInfo = getExtraInfo();
		infoTitle = mangaResult.title;
		StringBuilder infoUrlSb = new StringBuilder();
		infoUrlSb.append(mangaResult.author);
		infoUrlSb.append(extraInfo);
		infoUrl = infoUrlSb.toString();
		adapter.notifyDataSetChanged();

		return ret;
	}

    @Override
    public void onBitmapLoaded(int resId, Bitmap bitmap) {
        if (bitmap == null || items == null || positionsById == null || getListView() == null)
            return;

        int start = getFirstVisiblePosition();
        int end = getLastVisiblePosition();

        // End before start means no rows are laid out.
        if (end < start)
            return;

        int len = (end - start);

        int firstItem = start - len;
        int lastItem = end + len;
        boolean found = false;
        for (int pos = firstItem; pos <= lastItem; pos++) {
            if (pos < 0 || pos >= items.size())
                continue;

            if (items.get(pos).userId == resId) {
                found = true;
                break;
            }
        }
        if (!found)
            return;

        for (int i = 0; i < items.size(); i++) {
            // Evicts until the cache holds at most 3×len bitmaps (15 in the example); when len is
            // 0, the limit is 0.
            if (imageLoader.getCacheSize() <= (len * 3))
                break;

            boolean cannotDel = false;
            // Rows above the window are evictable outright. Rows below it are evictable only if
            // their avatar is cached. Rows in the window, and any user who also appears in the
            // window, are kept.
            if (i >= firstItem && i <= lastItem)
                cannotDel = true;
            // Only items below the kept range are checked against the cache
            if (!cannotDel && i > lastItem) {
                if (!imageLoader.isCached(items.get(i).userId))
                    cannotDel = true;
            }
            if (!cannotDel) {
                for (int pos = firstItem; pos <= lastItem; pos++) {
                    if (pos < 0 || pos >= items.size())
                        continue;

                    if (items.get(pos).userId == items.get(i).userId) {
                        cannotDel = true;
                        break;
                    }
                }
            }

            if (!cannotDel) {
                imageLoader.recycleBitmap(items.get(i).userId);
            }
        }

        imageLoader.cacheBitmap(resId, bitmap);

        // Every appended item has its position recorded, so an id found among the items has a list
        // here.
        for (Integer pos : positionsById.get(resId)) {
            // Only on-screen covers carry a matching tag; rows off screen show the bitmap from the
            // cache the next time they are bound.
            ImageView iv = findViewWithTag(pos);
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    }

	@Override
	protected Object fetchData(int currentPage) {
		MangaApi api = new MangaApi();
		return api.getContributionInfo(mid);
	}

	/**
	 * Afterwards `items` is null, so the view needs `setupList` again before it can show data.
	 */
	@Override
	public void release() {
		super.release();
		items.clear();
		items = null;
		adapter = null;
		imageLoader.release();
		markerDrawable = null;
	}
	
	public void setMid(int mid) {
		this.mid = mid;
	}
	
	public void setMname(String mname) {
		this.mname = mname;
	}

}
