/*
 * Shows a paged list of the replies addressed to one user, each row with an avatar, name, time,
 * text, a reply button and the comment it quotes. fetchData posts a query for uid at the given
 * offset and turns the JSON into a SectionListResult: extras hold the replies and sections hold
 * the quoted comments. parseResult then appends new replies to visibleItems, skipping any whose
 * key is already registered for that user in imageTags, appends all quoted comments to items, and
 * refreshes the adapter. setupList must run before any loading, because it creates the parser, API
 * client, adapter, click handler and picture loader that the other methods use. Avatars come from
 * the PictureLoader, which calls onBitmapLoaded back so the bitmap is cached and set on the rows
 * tagged with that user's keys.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.ReplyTextParser;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.ComicDetail;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.SectionListResult;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HDViewCommentRepliesList extends HDViewNetListBase
		implements ReplyTextParser.ReplyClickListener, PictureLoader.BitmapListener {
	/**
	 * Quoted comments gathered from every page's sections. findComment searches them; they are
	 * never shown as rows of their own.
	 */
	private ArrayList<ComicDetail> items;
	/**
	 * Replies shown as rows. Adapter positions, click tags and prefetch indexes all index into
	 * this list.
	 */
	private ArrayList<ComicDetail> visibleItems;

	private ClickHandler clickHandler;
	private AlertDialog dialog;

	public Drawable defaultAvatar;
	private PictureLoader imageLoader;

	/**
	 * Maps a user id to the parentId_disId keys of that user's replies. It is used to skip
	 * duplicate replies and to find avatar ImageViews, which carry these keys as tags, when a
	 * bitmap arrives.
	 */
	private SparseArray<ArrayList<String>> imageTags;
	private ReplyTextParser avatarCache;

	private MangaApi apiClient;

	private CommentAdapter commentAdapter;

	/**
	 * Position passed to the previous getView call, compared with the current one to guess the
	 * scroll direction for avatar prefetching.
	 */
	private int lastPosition;
	private int uid;
	private Callback callback;

	class ViewHolder {
		public ImageView avatar;
		public View avatarArea;
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;
		public TextView replyButton;
		public TextView quoteView;
		public TextView quoteNameView;
	}

	/**
	 * Both the avatar area and the reply button carry their row position as a tag, reset on every
	 * bind in getView, so recycled rows report their current position.
	 */
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			int pos = (Integer) view.getTag();
			switch (viewId) {
				case R.id.btn_discus: {
					onUserClicked(pos);
					break;
				}
				case R.id.btn_replay: {
					onReplyClicked(pos);
					break;
				}
			}
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.hd_list_item_discus, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView)view.findViewById(R.id.img_head);
				holder.avatarArea = view.findViewById(R.id.btn_discus);
				holder.avatarArea.setOnClickListener(clickHandler);
				holder.nameView = (TextView)view.findViewById(R.id.tv_username);
				holder.timeView = (TextView)view.findViewById(R.id.tv_time);
				holder.replyButton = (TextView)view.findViewById(R.id.btn_replay);
				holder.replyButton.setOnClickListener(clickHandler);
				holder.contentView = (TextView)view.findViewById(R.id.tv_summary);
				// Link movement lets spans in the parsed text take taps. The text view is kept
				// non-focusable and non-clickable so that taps elsewhere on the row still reach
				// the list.
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.contentView.setFocusable(false);
				holder.contentView.setClickable(false);
				holder.contentView.setLongClickable(false);
				holder.quoteView = (TextView)view.findViewById(R.id.tv_news_summary);
				holder.quoteView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.quoteView.setFocusable(false);
				holder.quoteView.setClickable(false);
				holder.quoteView.setLongClickable(false);
				holder.quoteNameView = (TextView)view.findViewById(R.id.tv_quote_manga_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			ComicDetail item = visibleItems.get(position);
			holder.avatarArea.setTag(position);
			holder.nameView.setText(item.userName);
			// A non-empty badge puts the defaultAvatar drawable left of the name. The empty case
			// clears it, so a recycled row loses a badge from its last bind.
			if (item.badge.equals("")) {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(defaultAvatar, null, null, null);
			}
			holder.timeView.setText(item.timeText);
			holder.replyButton.setTag(position);
			// Replies with a version above zero show the text preprocessed in parseResult; older
			// ones show the raw text.
			holder.contentView.setText(item.version > 0 ? item.parsedText : item.text);
			// 回复评论
			ComicDetail quote = findComment(HDViewCommentRepliesList.this,
					item.parentId, item.replyDisId);
			// When no quoted comment is found, the quote views are cleared so a recycled row shows
			// nothing from its last bind.
			if (quote != null) {
				if (quote.version > 0) {
					holder.quoteView.setText(quote.parsedText);
				} else {
					holder.quoteView.setText(quote.text);
				}
				if (TextUtils.isEmpty(quote.mangaName)) {
					holder.quoteNameView.setVisibility(View.GONE);
				} else {
					holder.quoteNameView.setVisibility(View.VISIBLE);
					holder.quoteNameView.setText(quote.mangaName);
				}
			} else {
				holder.quoteView.setText("");
				holder.quoteNameView.setVisibility(View.GONE);
			}

			// Scrolling counts as downward (bUp true) when this position is at or after the last
			// bound one, for example binding 12 after 11.
			boolean bUp = position >= lastPosition;
			lastPosition = position;
			int listFirst = getFirstVisiblePosition();
			int listLast = getLastVisiblePosition();

			// The avatar is tagged with the row key so that onBitmapLoaded can find it later with
			// findViewWithTag.
			holder.avatar.setTag(item.key);
			Bitmap image = imageLoader.getBitmap(item.userId);
			if (image != null) {
				holder.avatar.setImageBitmap(image);
			} else {
				holder.avatar.setImageResource(R.drawable.default_head);
				// On a cache miss, the user ids of rows listFirst up to just before listLast go to
				// removeTasks, and then twice that many rows are queued from the leading edge. For
				// example, with rows 10 to 15 visible and scrolling down, viewCount is 5, rows 10
				// to 14 go to removeTasks and rows 10 to 19 are enqueued; scrolling up enqueues
				// rows 15 down to 6.
				if (listLast > listFirst) {
					int viewCount = listLast - listFirst;
					int ids[] = new int[viewCount];
					for (int i = 0; i < viewCount; i++) {
						int pos = listFirst + i;
						// Positions outside the list contribute 0 in place of a user id.
						ids[i] = pos >= 0 && pos < visibleItems.size() ? visibleItems.get(pos).userId : 0;
					}

					imageLoader.removeTasks(ids);

					int prefetch = viewCount * 2;
					int direction = bUp ? 1 : -1;
					int listTop = bUp ? listFirst : listLast;
					for (int i = 0; i < prefetch; i++) {
						int index = listTop + direction * i;
						if (index >= 0 && index < visibleItems.size()) {
							imageLoader.enqueue(visibleItems.get(index).userId, visibleItems.get(index).headUrl);
						}
					}
				}

				// The row's own avatar is queued on every miss, even when the list reports fewer
				// than two visible rows.
				imageLoader.enqueue(item.userId, item.headUrl);
			}

			return view;
		}
	}

	public interface Callback {
	}

	/**
	 * Only the three collections are created here; everything else waits for setupList.
	 */
	public HDViewCommentRepliesList(Context context, AttributeSet set) {
		super(context, set);
		items = new ArrayList<>();
		visibleItems = new ArrayList<>();
		imageTags = new SparseArray<>();
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected StatusResult parseResult(Object oResult) {
		if (oResult == null) {
			return null;
		}

		SectionListResult result = (SectionListResult)oResult;
		StatusResult statusResult = new StatusResult();

		statusResult.code = result.retCode;
		statusResult.message = result.msg;
		statusResult.success = result.hasMore;

		boolean bErr = statusResult.code != 0;
		if (bErr || result.extras == null || result.extras.length <= 0
				|| result.sections == null || result.sections.length <= 0) {
			statusResult.total = 0;
			return statusResult;
		}

		statusResult.total = result.extras.length;

		for (ComicDetail d : result.extras) {
			if (d.version > 0) {
				d.parsedText = avatarCache.parse(d.text);
			}
			// The key, for example 7_42 for parent 7 and disId 42, identifies a reply. A reply
			// whose key is already listed under its user in imageTags is not added again.
			d.key = String.format("%d_%d", d.parentId, d.disId);
			boolean bAdd = true;
			if (imageTags.indexOfKey(d.userId) >= 0) {
				for (String key : imageTags.get(d.userId)) {
					if (d.key.equals(key)) {
						bAdd = false;
						break;
					}
				}

				if (bAdd) {
					imageTags.get(d.userId).add(d.key);
					visibleItems.add(d);
				}
			} else {
				ArrayList<String> keys = new ArrayList<>();
				keys.add(d.key);
				imageTags.put(d.userId, keys);
				visibleItems.add(d);
			}
		}

		// Quoted comments are appended without any duplicate check, so findComment returns the
		// earliest match.
		for (ComicDetail d : result.sections) {
			if (d.version > 0) {
				d.parsedText = avatarCache.parse(d.text);
			}
			items.add(d);
		}

		// The adapter is notified only after both lists have changed, because getView reads
		// visibleItems and also searches items.
		commentAdapter.notifyDataSetChanged();

		return statusResult;
	}

	@Override
	protected Object fetchData(int offset) {
		SectionListResult result = null;
		String request;
		try {
			JSONObject object = new JSONObject();
			object.put("f", "func_userdiscussm");
			object.put("handle", "query");
			object.put("uid", uid);
			object.put("reply", 1);
			object.put("from", offset);
			object.put("count", 50);
			object.put("ver", 2);
			request = object.toString();
		} catch (JSONException e) {
			return result;
		}
		String response = apiClient.postToServer(request);
		if (!response.equals("") && !TextUtils.isEmpty(response)) {
			result = new SectionListResult();
			try {
				JSONObject object = new JSONObject(response);
				result.retCode = BukaUtils.optInt(object, "ret", 0);
				result.msg = BukaUtils.optString(object, "msg", "");
				if (object.has("ctt")) {
					JSONArray array = object.getJSONArray("ctt");
					int length = array.length();
					result.extras = new ComicDetail[length];
					for (int i = 0; i < length; i++) {
						JSONObject entry = array.getJSONObject(i);
						ComicDetail comic = new ComicDetail();
						comic.parentId = BukaUtils.optInt(entry, "parent", 0);
						comic.disId = BukaUtils.optInt(entry, "disid", 0);
						comic.replyDisId = BukaUtils.optInt(entry, "r_disid", 0);
						BukaUtils.optInt(entry, "r_userid", 0);
						comic.userId = BukaUtils.optInt(entry, "userid", 0);
						comic.timeText = BukaUtils.optString(entry, "timeintext", "");
						BukaUtils.optInt(entry, "s", 0);
						comic.text = BukaUtils.optString(entry, "text", "");
						BukaUtils.optInt(entry, "unread", 0);
						comic.version = BukaUtils.optInt(entry, "ver", 0);
						BukaUtils.optInt(entry, "ustatus", 0);
						comic.userName = BukaUtils.optString(entry, "name", "");
						comic.headUrl = BukaUtils.optString(entry, "head", "");
						BukaUtils.optInt(entry, "gender", 0);
						comic.badge = BukaUtils.optString(entry, "v", "");
						// A missing locked value, or one that getBoolean rejects, counts as not
						// locked.
						boolean locked;
						try {
							if (entry.has("locked")) {
								locked = entry.getBoolean("locked");
							} else {
								locked = false;
							}
						} catch (JSONException e) {
							locked = false;
						}
						comic.locked = locked;
						comic.lockedMsg = BukaUtils.optString(entry, "lockedmsg", "");
						result.extras[i] = comic;
					}
				}
				// Quoted comments carry only the two ids, the text, the manga name and the time,
				// which is all the quote views and findComment use.
				if (object.has("discuss")) {
					JSONArray array = object.getJSONArray("discuss");
					int length = array.length();
					result.sections = new ComicDetail[length];
					for (int i = 0; i < length; i++) {
						JSONObject entry = array.getJSONObject(i);
						ComicDetail comic = new ComicDetail();
						comic.parentId = BukaUtils.optInt(entry, "parent", 0);
						comic.disId = BukaUtils.optInt(entry, "disid", 0);
						comic.text = BukaUtils.optString(entry, "text", "");
						comic.mangaName = BukaUtils.optString(entry, "mname", "");
						comic.timeText = BukaUtils.optString(entry, "t", "");
						result.sections[i] = comic;
					}
				}
				// Only a hasnext value of exactly 1 marks another page.
				result.hasMore = BukaUtils.optInt(object, "hasnext", 0) == 1;
			} catch (JSONException e) {
				// keep whatever was parsed before the error
			}
		}
		return result;
	}

	@Override
	protected void onPreLoad(Object data) {
	}

	@Override
	public void setupList(BaseAdapter adapter) {
		avatarCache = new ReplyTextParser();
		avatarCache.setListener(this);
		apiClient = new MangaApi();
		commentAdapter = new CommentAdapter();
		super.setupList(commentAdapter);
		clickHandler = new ClickHandler();

		defaultAvatar = getResources().getDrawable(R.drawable.user_center_comment_head_v);
		imageLoader = new PictureLoader();
		imageLoader.setCacheDir(PathConfig.getUserHeadDir());
		imageLoader.configure(2, this);
	}

	public void setUid(int id) {
		uid = id;
	}

	/**
	 * Opens the user center of the reply's author. Nothing happens for an out-of-range position, a
	 * missing callback, a user id of 0 or less, or a fragment without a host. The callback must be
	 * a FragmentUserCommentCenter.RepliesCallback and the host a CommentCenterListener, because
	 * both are cast.
	 */
	public void onUserClicked(int position) {
		if (position >= 0 && position < visibleItems.size() && callback != null) {
			int userId = visibleItems.get(position).userId;
			if (userId > 0) {
				FragmentUserCommentCenter.RepliesCallback repliesCallback =
						(FragmentUserCommentCenter.RepliesCallback)callback;
				if (repliesCallback.getFragment().host != null) {
					HDActivityUserCenter.showOtherUserCenter(
							((HDActivityUserCenter.CommentCenterListener)repliesCallback.getFragment().host).getOwner(),
							userId);
				}
			}
		}
	}

	/**
	 * A locked reply shows its lockedMsg, or a default string when that is empty, in a single
	 * dialog built once and reused. Otherwise the post-comment screen opens to answer that reply's
	 * parentId and disId, with a title that includes disId when it is positive.
	 */
	public void onReplyClicked(int position) {
		ComicDetail comic = visibleItems.get(position);
		if (comic.locked) {
			String message = comic.lockedMsg;
			if (TextUtils.isEmpty(message)) {
				message = getContext().getString(R.string.recommend_not_support);
			}
			if (dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setPositiveButton(R.string.ok, null);
				dialog = builder.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setMessage(message);
			dialog.show();
		} else if (position >= 0 && position < visibleItems.size() && callback != null) {
			FragmentUserCommentCenter.RepliesCallback repliesCallback =
					(FragmentUserCommentCenter.RepliesCallback)callback;
			if (repliesCallback.getFragment().host != null) {
				FragmentUserCommentCenter.CommentCenterHost listener = repliesCallback.getFragment().host;
				int parentId = comic.parentId;
				int disId = comic.disId;
				int userId = comic.userId;
				HDActivityUserCenter.CommentCenterListener centerListener =
						(HDActivityUserCenter.CommentCenterListener)listener;
				Activity activity = centerListener.getOwner();
				String title = disId > 0 ? activity.getString(2131690228, Integer.valueOf(disId))
						: activity.getString(2131690227);
				HDActivityUserCenter.showPostComment(centerListener.getOwner(), 0, parentId, disId, userId, title, null);
			}
		}
	}

	/**
	 * Linear search of items for the comment whose parentId and disId both match. Returns null
	 * when none matches, for example when no page's quoted comments included it.
	 */
	static ComicDetail findComment(HDViewCommentRepliesList context, int parentId, int disId) {
		ComicDetail ret = null;
		for (ComicDetail comic : context.items) {
			if (comic.parentId == parentId && comic.disId == disId) {
				ret = comic;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onReplyClick(View view, int disId, String userName) {
		BukaUtils.openWithReferFirst(getContext(), disId, userName);
	}

	@Override
	public void onBitmapLoaded(int id, Bitmap image) {
		if (image == null || visibleItems == null || imageTags == null) {
			return;
		}

		if (getListView() == null) {
			return;
		}

		int listFirst = getFirstVisiblePosition();
		int listLast = getLastVisiblePosition();
		if (listLast >= listFirst) {
			int range = listLast - listFirst;
			int listBottom = listLast + range;
			int listTop = listFirst - range;
			boolean bExisted = false;
			for (int i = listTop; i <= listBottom; i++) {
				if (i >= 0 && i < visibleItems.size() && visibleItems.get(i).userId == id) {
					bExisted = true;
					break;
				}
			}

			if (!bExisted) {
				return;
			}

			for (int i = 0; i < visibleItems.size(); i++) {
				if (imageLoader.getCacheSize() <= range * 3) {
					break;
				}
				if (i < listTop || i > listBottom && imageLoader.isCached(visibleItems.get(i).userId)) {
					boolean bRemove = true;
					for (int k = listTop; k <= listBottom; k++) {
						if (k >= 0 && k < visibleItems.size() && visibleItems.get(k).userId == visibleItems.get(i).userId) {
							bRemove = false;
							break;
						}
					}

					if (bRemove) {
						imageLoader.recycleBitmap(visibleItems.get(i).userId);
					}
				}
			}

			imageLoader.cacheBitmap(id, image);
			// tags cannot be null here: bExisted found a row for this user, and parseResult
			// registers the user of every row it adds.
			ArrayList<String> tags = imageTags.get(id);
			for (String key : tags) {
				// Only views currently in the list are found. Rows bound later go through
				// getBitmap in getView.
				ImageView avatar = (ImageView)findViewWithTag(key);
				if (avatar != null) {
					avatar.setImageBitmap(image);
				}
			}
		}
	}
}
