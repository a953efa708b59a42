/*
 * A paged network list of one user's replies, showing each reply's author avatar, which is loaded
 * in the background. initListView must run before any page arrives, because it creates the text
 * parser, adapter, reply listener and picture loader used later. requestPage fetches pages of 50
 * for the uid set with setUid. parseResponse appends each page to replyItems and replies and
 * records every row tag under its author's id in tagMap. onBitmapLoaded then finds the avatar
 * views by those tags. Tap handlers receive adapter positions and look them up in replyItems.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.elvetro.manga.logic.Navigator;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.DataLoader;
import cn.elvetro.manga.logic.ReplyItem;
import cn.elvetro.manga.logic.ReplyPage;
import cn.elvetro.manga.logic.StatusResult;

import app.support2.ReplyTextParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewCommentRepliesList extends ViewNetListBase implements
		ReplyTextParser.ReplyClickListener, PictureLoader.BitmapListener {
	private RepliesAdapter adapter;
	public Drawable defaultDrawable;
	ReplyListener listener;
	private int uid;
	int currentPosition;
	private AlertDialog dialog;

	/**
	 * Collects the r.replies array of every parsed page, with no duplicate check; findReply
	 * searches it.
	 */
	private ArrayList replies = new ArrayList();

	/**
	 * Rows by position: openUserInfo, onReplyClick and the visible-range checks in onBitmapLoaded
	 * all index this list with list positions.
	 */
	ArrayList replyItems = new ArrayList();

	private ReplyTextParser textParser;

	PictureLoader bitmapLoader;

	private DataLoader dataLoader;

	/**
	 * Maps a user id (autoboxed) to the "pid_disId" tags of that user's rows, so one avatar bitmap
	 * can be applied to every row by the same user.
	 */
	private Map tagMap = new HashMap();

	public ViewCommentRepliesList(Context context) {
		super(context);
	}

	public ViewCommentRepliesList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewCommentRepliesList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Linear scan that returns the first reply matching both pid and disId, or null when none
	 * does.
	 */
	private ReplyItem findReply(int pid, int r_disid) {
		ReplyItem item = null;
		for (Iterator it = replies.iterator(); it.hasNext();) {
			ReplyItem ri = (ReplyItem) it.next();
			if (ri.pid == pid && ri.disId == r_disid) {
				item = ri;
				break;
			}
		}
		return item;
	}

	/**
	 * A single dialog is built on first use and reused; each call only replaces its message and
	 * shows it again.
	 */
	private void showMessage(String message) {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setPositiveButton(R.string.alert_dialog_close, null);

			dialog = builder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * Expects initListView to have created bitmapLoader. After this call replies is null, so the
	 * list can't parse further pages.
	 */
	@Override
	public void release() {
		super.release();
		adapter = null;
		replies.clear();
		replies = null;
		listener = null;

		defaultDrawable = null;

		this.bitmapLoader.release();
		this.bitmapLoader = null;
	}

	/**
	 * Accepts a bitmap only when some row within one screen height of the visible range belongs to
	 * that user. It then evicts other cached avatars and caches the new one. Last, it sets the
	 * bitmap on every attached row tagged for that user.
	 */
	@Override
	public void onBitmapLoaded(int imgResId, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		if (this.replyItems == null) {
			return;
		}

		if (tagMap == null)
			return;

		if (this.getListView() == null)
			return;
		int firstVisiblePos = this.getFirstVisiblePosition();
		int lastVisiblePos = this.getLastVisiblePosition();

		if (lastVisiblePos < firstVisiblePos)
			return;

		// 记录当前显示范围
		int pend = lastVisiblePos - firstVisiblePos;

		// Example: visible positions 10..14 give pend 4, so the window is 6..18, one screen height
		// beyond each side.
		int start = firstVisiblePos - pend;
		int end = lastVisiblePos + pend;

		boolean flag = false;
		// 没有显示，不做更换处理
		for (int i = start; i <= end; i++) {
			if (i >= 0 && i < this.replyItems.size()) {
				ReplyItem replyItem = (ReplyItem) this.replyItems
						.get(i);
				if (replyItem.userId == imgResId) {
					flag = true;
					break;
				}
			}
		}

		if (!flag)
			return;

		// 清理失效图片资源
		for (int i = 0; i < replyItems.size(); i++) {
			// Eviction goes on only while the cache holds more than pend * 3 bitmaps (12 in the
			// example). The loop ends as soon as it is back at or under that limit.
			if (this.bitmapLoader.getCacheSize() > pend * 3) {
				// Because && binds tighter than ||, rows before the window qualify whatever their
				// cache state, and rows after it qualify only when their user's bitmap is cached.
				if (i < start || i > end
						&& this.bitmapLoader.isCached(((ReplyItem) replyItems.get(i)).userId)) {
					boolean doDel = true;
					// 预先检测，如果该图片在当前显示范围内仍被使用，则不处理
					for (int j = start; j <= end; j++) {
						if (j >= 0 && j < this.replyItems.size()) {
							ReplyItem c = (ReplyItem) this.replyItems
									.get(j);
							if (c.userId == ((ReplyItem) replyItems
									.get(i)).userId) {
								doDel = false;
								break;
							}
						}
					}
					// An avatar is recycled only if no row in the window has the same user, since
					// several rows can share one bitmap.
					if (doDel)
						this.bitmapLoader.recycleBitmap(((ReplyItem) replyItems
								.get(i)).userId);
				}
			} else
				break;
		}

		this.bitmapLoader.cacheBitmap(imgResId, bmp);

		// Not null here, because the flag check found a row with this user id, and every row added
		// to replyItems also got a tagMap entry.
		ArrayList tags = (ArrayList) tagMap.get(imgResId);

		for (Iterator it = tags.iterator(); it.hasNext();) {
			String tag = (String) it.next();
			// Only rows currently attached under that tag are found; rows scrolled off yield null
			// and are skipped.
			ImageView img = (ImageView) findViewWithTag(tag);
			if (img != null) {
				img.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onReplyClick(View view, int eventId, String text) {
		Navigator.open(getContext(), eventId, text);
	}

	/**
	 * The baseAdapter argument is ignored, and RepliesAdapter is passed to the base class instead.
	 * The picture loader is set up last, after the adapter and listener exist.
	 */
	@Override
	public void initListView(BaseAdapter baseAdapter) {
		this.textParser = new ReplyTextParser();
		this.textParser.setListener(this);

		this.dataLoader = new DataLoader();

		this.adapter = new RepliesAdapter(this);

		super.initListView(adapter);

		this.listener = new ReplyListener(this);

		defaultDrawable = getResources().getDrawable(R.drawable.headpic_bg);

		// 初始化图片加载器
		this.bitmapLoader = new PictureLoader();
		this.bitmapLoader.setCacheDir(AppConfig.getImageCacheDir());
		this.bitmapLoader.configure(2, this);
	}

	@Override
	protected void onRequestStart(Object result) {
	}

	/**
	 * Returns null for a null response. Otherwise success mirrors hasMore. total is the count of
	 * replyItems in the page, and is 0 when code is non-zero or when either array is null or
	 * empty; in those cases nothing is appended.
	 */
	@Override
	protected StatusResult parseResponse(Object g) {
		StatusResult b = null;
		if (g != null) {
			ReplyPage r = (ReplyPage) g;

			b = new StatusResult();
			if (r != null) {
				b.code = r.code;
				b.success = r.hasMore;

				if (r.code == 0) {
					if (r.replyItems == null || r.replyItems.length <= 0 || r.replies == null
							|| r.replies.length <= 0) {
						b.total = 0;
					} else {
						b.total = r.replyItems.length;

						for (ReplyItem mr : r.replyItems) {
							if (mr.linkCount > 0) {
								mr.parsedContent = this.textParser.parse(mr.content);
							}

							// Example: pid 3 and disId 9 give the tag "3_9". A second row from the
							// same user with that tag is not added again.
							mr.tag = String.format("%d_%d", mr.pid, mr.disId);
							if (tagMap.containsKey(mr.userId)) {
								ArrayList<String> tags = (ArrayList<String>) tagMap
										.get(mr.userId);
								boolean f = true;
								for (String tag : tags) {
									if (mr.tag.equals(tag)) {
										f = false;
										break;
									}
								}

								if (f) {
									((ArrayList<String>) tagMap.get(mr.userId))
											.add(mr.tag);

									this.replyItems.add(mr);
								}
							} else {
								ArrayList<String> tags = new ArrayList<String>();
								tags.add(mr.tag);
								tagMap.put(mr.userId, tags);
								this.replyItems.add(mr);
							}

						}

						for (ReplyItem mr : r.replies) {
							if (mr.linkCount > 0) {
								mr.parsedContent = this.textParser.parse(mr.content);
							}

							replies.add(mr);
						}
						// The adapter is notified only when rows were added.
						adapter.notifyDataSetChanged();
					}
				} else {
					b.total = 0;
				}
			}
		}
		return b;
	}

	@Override
	protected Object requestPage(int page) {
		// Pages hold 50 replies for the uid given by setUid.
		return dataLoader.getUserReplies(uid, page, 50);
	}

	public void openUserInfo(int position) {
		ReplyItem item = (ReplyItem) replyItems.get(position);
		int userid = item.userId;
		// A userId of 0 means there is no profile to open.
		if (userid != 0) {
			Intent intent = new Intent(this.getContext(),
					ActivityOtherUserInfo.class);
			intent.putExtra("intent_key_uid", userid);
			getContext().startActivity(intent);
		}
	}

	public void onReplyClick(int position) {
		ReplyItem item = (ReplyItem) replyItems.get(position);
		// Deleted replies show the server's message, or the default string when it is null or
		// empty, instead of opening the composer.
		if (item.deleted) {
			String msg = item.deletedMessage;
			if (TextUtils.isEmpty(msg)) {
				msg = getContext().getString(R.string.reply_dialog_delete_msg);
			}
			showMessage(msg);
		} else {
			// The composer receives the reply's pid, disId and userId so that the new comment
			// answers this reply.
			Intent intent = new Intent(getContext(), ActivityPostComment.class);
			intent.putExtra(
					"title",
					getContext().getString(R.string.comment_reply_title,
							item.userName));
			intent.putExtra("pid", item.pid);
			intent.putExtra("r_disid", item.disId);
			intent.putExtra("r_userid", item.userId);
			getContext().startActivity(intent);
		}
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
