/*
 * Lists the replies under one parent comment, parentCid, fetched 50 per request, and lets the user
 * reply, open a referenced manga and delete their own replies. createItemView fills recycled rows
 * through a ViewHolder, and the first row is drawn as the parent, with a reply-count badge and
 * divider in place of the floor number. Tap and long-press listeners read the row position from
 * view tags and route to the SubCommentCallback or to an item menu. A delete runs a
 * DeleteDiscussTask whose shared listener removes the matching item from dataList on success.
 * fetchData reads parentCid and reset, so these need setting before a load starts, and release
 * cancels a pending delete and frees the reply dialog.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.DeleteDiscussTask;
import app.support2.ReplyTextParser;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import com.huawei.android.hms.base.R;

import java.util.Iterator;

public class HDViewMangaSubCommentList extends HDViewBaseMangaCommentList {
	/**
	 * Parent comment id; a row whose disId equals it is the parent itself, which showItemMenu and
	 * deleteComment treat specially.
	 */
	int parentCid;
	SubCommentCallback callback;
	private DeleteDiscussTask deleteTask;
	private MangaInfoDialog replyDialog;
	/**
	 * Passed unchanged to getDiscussListByParent on every fetch.
	 */
	private boolean reset;
	private ItemClickListener itemClickListener;
	private ItemLongClickListener itemLongClickListener;
	/**
	 * One listener shared by every delete task this view starts.
	 */
	private DeleteListener deleteListener = new DeleteListener();

	public HDViewMangaSubCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setupList(BaseAdapter adapter) {
		// The listeners are created before the base setup so rows built afterwards can attach
		// them; null is passed on in place of the given adapter.
		itemClickListener = new ItemClickListener();
		itemLongClickListener = new ItemLongClickListener();
		super.setupList(null);
	}

	public static interface SubCommentCallback {
		void onReplyItemClicked(CommentItem commentItem);
		void onReplyCountUpdated(int replyCount);
	}

	public int getParentCid() {
		return parentCid;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps an open reply dialog no wider than this view after a resize.
		if (replyDialog != null) {
			replyDialog.setMaxWidth(w);
			replyDialog.updateSize();
		}
	}

	static class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView floorView;
		TextView contentView;
		TextView badgeView;
		View replyButton;
		View divider;
		ImageView avatarView;
		RelativeLayout container;
	}
	
	class ItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in createItemView. It is checked against the list size
			// because the list may have shrunk after a delete.
			int position = (Integer)v.getTag();
			if (position >= 0 && position < dataList.size()) {
				int id = v.getId();
				// This id is also used for the row container in createItemView, so a plain row tap
				// leads to a reply.
				if (id == 2131296978) {
					// A reply needs both a callback and a passing checkAccess().
					if (callback != null && checkAccess()) {
						((FragmentSubCommentList)callback).onReplyItemClicked(dataList.get(position));
					}
				}
				else if (id == 2131296837) {
					int userId = dataList.get(position).userId;
					// Only a positive user id is forwarded.
					if (callback != null && userId > 0) {
						((FragmentSubCommentList)callback).onReplyCountUpdated(userId);
					}
				}
			}
		}
	}
	
	class ItemLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// The tag is the row position; showItemMenu checks it against the list size before
			// use.
			int position = (Integer)v.getTag();
			HDViewMangaSubCommentList.this.showItemMenu(position);
			return true;
		}
	}

	@Override
	protected Object fetchData(int page) {
		// request manga comment list
		MangaApi mangaApi = new MangaApi();
		// 50 items per request.
		return mangaApi.getDiscussListByParent(parentCid, reset, page, 50);
	}

	@Override
	public void release() {
		super.release();
		if (replyDialog != null) {
			replyDialog.release();
			replyDialog = null;
		}
		
		// An unfinished delete is cancelled, and the reference is dropped either way.
		if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
        }
		deleteTask = null;
	}

	@Override
	public CharSequence buildTitle(ReplyTextParser parser,
			CommentItem item) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int replyDisId = item.replyDisId;
        // A reply to another floor gets a marker built from parentCid and replyDisId, parsed and
        // placed before the text.
        if (replyDisId != 0) {
            String replyText = ReplyTextParser.formatReplyMarker(parentCid, replyDisId);
            CharSequence seq = parser.parse(replyText);
            builder.append(seq);
        }
        // Text with appVersion above 0 goes through the parser; otherwise it is appended as plain
        // text.
        if (item.appVersion > 0) {
            CharSequence seq2 = parser.parse(item.text);
            builder.append(seq2);
        }
        else {
            builder.append(item.text);
        }

        return builder;
	}

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent,
            CommentItem item) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
        	LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(2131493117, parent, false);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(2131296978);
            holder.container.setOnClickListener(itemClickListener);
            holder.container.setOnLongClickListener(itemLongClickListener);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView)convertView.findViewById(butterknife.R.id.time);
            holder.floorView = (TextView)convertView.findViewById(2131296782);
            holder.contentView = (TextView)convertView.findViewById(2131296580);
            // setMovementMethod switches focusable, clickable and long-clickable on, so the next
            // three calls turn them off again and leave taps to the row container while links in
            // the text still respond.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setFocusable(false);
            holder.contentView.setClickable(false);
            holder.contentView.setLongClickable(false);
            holder.badgeView = (TextView)convertView.findViewById(2131296553);
            holder.divider = convertView.findViewById(2131297035);
            holder.avatarView = (ImageView) convertView.findViewById(2131297348);
            holder.replyButton = convertView.findViewById(2131296837);
            holder.replyButton.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Rewritten on every bind because a recycled row can hold a different position.
        holder.container.setTag(position);
        holder.nameView.setText(item.name);
        // An empty version means no drawable beside the name; any other value shows the
        // placeholder drawable.
        if (item.version.equals("")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);
        }
        // time
        holder.timeView.setText(item.timeText);
        // floor
        String floortext = getContext().getString(2131689874, item.disId);
        holder.floorView.setText(floortext);
        // content
        holder.contentView.setText(item.displayText);

        // Row 0 is the parent: the badge shows replyCount and the divider is shown, while the
        // floor is hidden. The else branch reverses every setting so a recycled row does not keep
        // them.
        if (position == 0) {
            holder.badgeView.setText(getContext().getString(2131689870, item.replyCount));
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.floorView.setVisibility(View.GONE);
        } 
        else {
            holder.badgeView.setText("");
            holder.badgeView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.floorView.setVisibility(View.VISIBLE);
        }

        holder.avatarView.setTag(buildHeadTag(item.disId));
        holder.replyButton.setTag(position);
        // The reply button is disabled for rows with a user id of 0 or less.
        holder.replyButton.setEnabled(item.userId > 0 ? true:false);
        return convertView;
    }

	@Override
	public void onReplyClick(View view, int event, String param) {
		// Event -101 carries "mid,cid": "12,345" gives mid 12 and cid 345. A non-numeric part is
		// caught and ignored, and all other events go to the base class.
		if (event == -101) {
			if (TextUtils.isEmpty(param) == false && param.contains(",")) {
				String[] idSegs = param.split(",");
				if (idSegs.length < 2) {
					return;
				}
				try {
					int mid = Integer.parseInt(idSegs[0]);
					int cid = Integer.parseInt(idSegs[1]);
					CommentItem item = findItemById(cid);
					// The dialog is created once, capped at the current view width, and reused.
					if (replyDialog == null) {
						replyDialog = new MangaInfoDialog(getContext());
						replyDialog.setMaxWidth(getWidth());
					}

					replyDialog.show();
					// A cid not in the loaded list is looked up by id; a loaded one is shown from
					// local data.
					if (item == null) {
						replyDialog.showManga(mid, cid);
					}
					else {
						replyDialog.showMangaInfo(CommentItem.toTopicItem(mid, item));
					}

				} catch (NumberFormatException e) {
				}
			}
		}
		else {
			super.onReplyClick(view, event, param);
		}
	}

	public void setCallback(SubCommentCallback callback) {
		this.callback = callback;
	}

	public void setParentCid(int parentCid) {
		this.parentCid = parentCid;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}
	
	private void showItemMenu(int position) {
		if (dataList != null && dataList.size() > position) {
			final CommentItem item = dataList.get(position);
			String[] menus;
			// Entry 0 is always the same string. The user's own reply gets a second entry, and
			// their own manga parent comment gets only one. Anyone else's comment gets a different
			// second entry.
			if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUserId() == item.userId) {
				if (item.mangaId <=0 || item.disId != parentCid) {
					menus = new String[2];
					menus[1] = getContext().getString(2131690379);
				}else {
					menus = new String[1];
				}  
			}
			else{
				menus = new String[2];
				menus[1] = getContext().getString(2131690385);
			}
			menus[0] = getContext().getString(2131690383);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setItems(menus, new SubCommentClickListener(this, item));
			builder.setCancelable(true);
			Dialog dlg = builder.create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
	}
	
	void deleteComment(CommentItem item) {
		// Same rule as the menu: a manga parent comment cannot be deleted here.
		if (item.mangaId > 0 && item.disId == parentCid) {
			return;
		}
		
		final int pid = parentCid;
		final int cid = item.disId;
		// Only one delete runs at a time; an unfinished earlier one is cancelled.
		if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
			deleteTask.cancel(true);
		}
		deleteTask = new DeleteDiscussTask(getContext(), pid, cid);
		deleteTask.setListener(deleteListener);
		deleteTask.executeOnThreadPool();
	}

    class DeleteListener implements DeleteDiscussTask.Listener {
        @Override
        public void onSuccess(int parentCid, int cid, int id, String msg) {
            // Removes only the first item whose disId matches and refreshes the adapter; if none
            // matches, nothing changes.
            Iterator<CommentItem> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                CommentItem item = iterator.next();
                if (item.disId == cid) {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onFailure(int parentCid, int cid, int errCode, String errMsg) {
        }
    }
	
}
