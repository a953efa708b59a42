/*
 * Shows search results for a keyword in a grid, one page at a time. newInstance packs the keyword,
 * a type mask, a recommendation flag and referrer values into arguments, and onCreate reads them
 * back. onCreate also moves the keyword to the front of the saved search history. fetchPage posts
 * a "func_search" request, parses the reply into a HomeResponse, passes it to the host callback on
 * the UI thread, and turns goods and comics into GridItems, skipping any already shown. results
 * keeps the source objects in the order their items were added, so onItemClick can look the
 * clicked index up to choose the screen it opens.
 */
package cn.elvetro.manga.md.fragment;

import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.comic.GoodsInfo;
import cn.elvetro.manga.md.model.comic.HomeResponse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.GoodsStatus;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.ValueHolder;

import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchResult extends FragmentBaseItemGrid {

	public static final String FRAGMENT_TAG = FragmentSearchResult.class.getName();
	private String searchKey;
	private int searchType;
	private boolean needRecom;
	private int refer;
	private String referParam;
	/**
	 * Goods and comics from all pages in the order their items were created. onItemClick reads the
	 * object at the clicked index from here.
	 */
	private List<Object> results;
	private SearchResultCallback callback;

	public FragmentSearchResult() {
		super();
		searchKey = "";
		searchType = 13;
		needRecom = false;
		refer = 0;
		referParam = "";
		results = new ArrayList<Object>();
	}
	
	/**
	 * The first three arguments are grid options for the base class; the rest are read back in
	 * onCreate with the same defaults as the constructor.
	 */
	public static FragmentSearchResult newInstance(String keyword, int typeMask, boolean recom, int refer, String referParam)
	{
		Bundle args = new Bundle();
		args.putBoolean("swipe_to_refresh", false);
		args.putInt("loading_type", 2);
		args.putBoolean("show_error_box", true);
		args.putString("search_key", keyword);
		args.putInt("search_type", typeMask);
		args.putBoolean("need_recom", recom);
		args.putInt("refer", refer);
		args.putString("refer_param", referParam);
		FragmentSearchResult fragment = new FragmentSearchResult();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected ValueHolder fetchPage(int page) {
		final MangaApi api = new MangaApi();
		String key = searchKey;
		boolean recom = needRecom;
		int mask = searchType;
		HomeResponse response = null;
		try {
			JSONObject jRequest = new JSONObject();
			jRequest.put("f", "func_search");
			jRequest.put("text", key);
			jRequest.put("order", 0);
			jRequest.put("cate", 0);
			jRequest.put("initc", "");
			// The page number is sent as "start", with a fixed count of 36 per request.
			jRequest.put("start", page);
			jRequest.put("count", 36);
			jRequest.put("recom", recom ? 1 : 0);
			jRequest.put("mask", mask);
			String data = jRequest.toString();
			String strRet = api.postToServer(data);
			// An empty reply leaves response null, and the page is then returned as an empty
			// holder.
			if (!strRet.equals("") && !TextUtils.isEmpty(strRet)) {
				response = new HomeResponse();
				JSONObject jResponse = new JSONObject(strRet);
				// A missing "ret" becomes -1, which later counts as a failure.
				response.retCode = BukaUtils.optInt(jResponse, "ret", -1);
				response.msg = BukaUtils.optString(jResponse, "msg", "");
				response.hasNext = BukaUtils.optInt(jResponse, "hasnext", 0) == 1;
				// hasPrev carries the reply's "recom" flag, set when the value is 1.
				response.hasPrev = BukaUtils.optInt(jResponse, "recom", 0) == 1;
				JSONArray jComics = BukaUtils.optJsonArray(jResponse, "items");
				if (jComics != null) {
					int len = jComics.length();
					response.comics = new Comic[len];
					for (int i = 0; i < len; i++) {
						JSONObject jComic = jComics.getJSONObject(i);
						response.comics[i] = new Comic(jComic);
					}
				}
				JSONArray jGoods = BukaUtils.optJsonArray(jResponse, "exhibition");
				if (jGoods != null) {
					int len = jGoods.length();
					response.goods = new GoodsInfo[len];
					for (int i = 0; i < len; i++) {
						JSONObject jGoodsItem = jGoods.getJSONObject(i);
						response.goods[i] = new GoodsInfo(jGoodsItem);
					}
				}
			}
		} catch (JSONException e) {
			// 解析失败时视为无结果
			response = null;
		}
		final HomeResponse home = response;
		final SearchResultCallback cb = callback;
		final Activity activity = getActivity();
		// Once the fragment has been detached from its activity, the page is dropped.
		if (activity == null) {
			return new ValueHolder();
		}
		if (cb != null) {
			// The callback is posted to the UI thread because fetchPage builds the page off it.
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run() {
					cb.onSearchLoaded(FragmentSearchResult.this, home);
				}
				
			});
		}
		// The holder is filled only when retCode is 0. checked takes hasNext, value takes the new
		// items, and state takes their count.
		ValueHolder vh = new ValueHolder();
		if (home != null) {
			if (home.retCode == 0) {
				vh.index = 0;
				vh.checked = home.hasNext;
				List<GridItem> items = new ArrayList<GridItem>();
				if (home.goods != null && home.goods.length > 0) {
					for (GoodsInfo goods : home.goods) {
						// 商品条目
						final int itemId = 3;
						boolean duplicated = false;
						// Duplicates are checked by id within the same type only, so a goods entry
						// and a comic with the same id are both kept.
						if (!results.isEmpty()) {
							for (Object result : results) {
								if (result instanceof GoodsInfo) {
									if (((GoodsInfo)result).id == goods.id) {
										duplicated = true;
										break;
									}
								}
							}
						}
						if (!duplicated) {
							results.add(goods);
							String subtitle = BukaUtils.formatDateChinese(goods.startTime);
							String stateTitle = GoodsStatus.getStatusLabel(activity, goods.status, goods.clsId);
							// A goods entry with status 0 is shown disabled.
							boolean disabled = goods.status == 0;
							GridItem item = new GridItem(itemId, goods.id, goods.logo, goods.name, subtitle, stateTitle, disabled);
							items.add(item);
						}
					}
				}
				if (home.comics != null && home.comics.length > 0) {
					for (Comic comic : home.comics) {
						// Comic type 1 becomes item kind 2, type 0 becomes 1 and type 2 becomes 4.
						// Any other type keeps kind 0, which onItemClick ignores.
						int itemId = 0;
						// 漫画 1、动画 2、小说 4
						switch (comic.type) {
						case 1:
							itemId = 2;
							break;
						case 0:
							itemId = 1;
							break;
						case 2:
							itemId = 4;
							break;
						}
						boolean duplicated = false;
						if (!results.isEmpty()) {
							for (Object result : results) {
								if (result instanceof Comic) {
									if (((Comic)result).id == comic.id) {
										duplicated = true;
										break;
									}
								}
							}
						}
						if (!duplicated) {
							results.add(comic);
							String title = comic.name;
							// Finished comics get their title wrapped by a format string resource.
							if (comic.finished) {
								title = String.format(activity.getString(2131689964), title);
							}
							String update = "";
							if (!TextUtils.isEmpty(comic.lastUpdate)) {
								update = String.format(activity.getString(2131690267), comic.lastUpdate);
							}
							GridItem item = new GridItem(itemId, comic.id, comic.cover, title, comic.author, update, false);
							items.add(item);
						}
					}
				}
				vh.value = items;
				// Counts only new items. For example, 36 comics with 2 already shown give a state
				// of 34.
				vh.state = items.size();
			}
			// 上报搜索结果
			if (!TextUtils.isEmpty(key)) {
				// Reports 1 when comics came back, 0 when the call succeeded with no comics, even
				// if goods came back, and 2 on failure with unread messages. Otherwise nothing is
				// reported.
				int result = -1;
				if (home.retCode == 0) {
					if (home.comics != null && home.comics.length > 0) {
						// 有漫画和小说结果
						result = 1;
					} else {
						// 无结果
						result = 0;
					}
				} else if (AccountManager2.getInstance().getUnreadCount() > 0) {
					result = 2;
				}
				if (result != -1) BukaUtils.reportSearch(key, result);
			}
		}
		return vh;
	}

	@Override
	public void onItemClick(int index, GridItem item) {
		Object info = results.get(index);
		switch (item.itemId) {
		// Kinds 1 and 4 open the detail screen, and kind 2 opens the animated screen.
		case 1:
		case 4:
			int mangaId = ((Comic)info).id;
			ActivityMangaDetail.start(getActivity(), mangaId, refer, referParam);
			break;
		case 2:
			int animId = ((Comic)info).id;
			ActivityAnimatedManga.start2(getActivity(), animId, refer, referParam);
			break;
		case 3:
			GoodsInfo goods = (GoodsInfo) info;
			// Goods open with goodsId and clsId rather than the id used for deduplication.
			int gid = goods.goodsId;
			int clsid = goods.clsId;
			Intent intent = new Intent(getActivity(), ActivityComicShow.class);
			intent.putExtra("key_gid", Integer.valueOf(gid));
			intent.putExtra("key_clsid", Integer.valueOf(clsid));
			intent.putExtra("ref", refer);
			intent.putExtra("ref_param", referParam);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			this.searchKey = args.getString("search_key", "");
			this.searchType = args.getInt("search_type", 13);
			this.needRecom = args.getBoolean("need_recom", false);
			this.refer = args.getInt("refer", 0);
			this.referParam = args.getString("refer_param", "");
		}
		// Moves the keyword to the front. For example, [a, b, c] searched for b becomes [b, a, c].
		// Only the first match is removed, and a new keyword is simply added at the front.
		LinkedList<String> history = (LinkedList<String>) AppPrefs.getInstance().getSearchHistoryKeys(getContext());
		for (int i = 0; i < history.size(); ++i) {
			if (history.get(i).equals(searchKey)) {
				history.remove(i);
				break;
			}
		}
		history.add(0, searchKey);
		AppPrefs.getInstance().setSearchHistoryKeys(getContext(), history);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SearchResultCallback) {
			callback = (SearchResultCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (callback != null) {
			callback.onResultFragmentDetached(this);
		}
		// Cleared after notifying, so a later fetchPage does not post to the old host.
		callback = null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView.setBackgroundResource(2131099691);
	}
	
	public interface SearchResultCallback {
		public void onSearchLoaded(FragmentSearchResult fragment, HomeResponse result);
		public void onResultFragmentDetached(FragmentSearchResult fragment);
	}
}
