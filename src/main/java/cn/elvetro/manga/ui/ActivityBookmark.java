/*
 * Lists the bookmarks of one manga, whose id comes from the "mid" extra, and lets the user either
 * open a bookmark or, in edit mode, tick entries and delete them. onResume reloads the shared
 * items list from BookmarkManager, and the adapter draws rows from that list together with the
 * editMode flag. selectedCount mirrors how many items are ticked and drives both the delete button
 * and the select-all label, so every path that changes ticks also updates it. Deletion asks for
 * confirmation first, and deleteSelected removes the ticked rows from storage and from the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.BookmarkManager;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.StatsReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityBookmark extends BukaTranslucentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Copies every field of a stored bookmark and adds the per-row tick used in edit mode;
	 * setEditMode clears all ticks whenever the mode changes.
	 */
	class BookmarkItem extends BookmarkManager.Bookmark {
		boolean checked = false;

		public BookmarkItem(BookmarkManager.Bookmark bookmark) {
			this.mid = bookmark.mid;
			this.cid = bookmark.cid;
			this.pid = bookmark.pid;
			this.cindex = bookmark.cindex;
			this.chapterName = bookmark.chapterName;
			this.mangaName = bookmark.mangaName;
		}
	}

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class BookmarkViewHolder {
		public ImageView icon;
		public TextView title;
	}

	private class BookmarkAdapter extends BaseAdapter {
		private Context context;

		public BookmarkAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarkViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_bookmark, null);
				holder = new BookmarkViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
				convertView.setTag(holder);
			} else {
				holder = (BookmarkViewHolder) convertView.getTag();
			}
			BookmarkItem bookmark = items.get(position);

			// The row position is stored on the icon so onItemClick can find the item through the
			// clicked view.
			holder.icon.setTag(position);
			if (editMode) {
				holder.icon.setVisibility(View.VISIBLE);
				if (bookmark.checked) {
					holder.icon.setImageResource(R.drawable.bookmark_edit_checked);
				} else {
					holder.icon.setImageResource(R.drawable.bookmark_edit_unchecked);
				}
			} else {
				holder.icon.setVisibility(View.GONE);
			}
			String title = "";
			// A cindex of -1 marks a bookmark saved by pid, which gets the volume format; both
			// numbers are shown 1-based, so cindex 4 reads as 5 and pid 0 reads as 1.
			if (bookmark.cindex != -1) {
				title = String.format(getResources().getString(R.string.page_title_format),
						bookmark.chapterName, bookmark.cindex + 1);
			} else {
				title = String.format(getResources().getString(R.string.volume_title_format),
						bookmark.chapterName, bookmark.pid + 1);
			}
			holder.title.setText(title);

			return convertView;
		}
	}

	/**
	 * Zero means no manga was passed; onCreate then closes the screen.
	 */
	private int mangaId = 0;
	private List<BookmarkItem> items = new ArrayList<BookmarkItem>();
	private BookmarkAdapter adapter;

	private EmptyView emptyView;
	private TextView editText;
	private LinearLayout bottomBar;
	private Button selectAllButton;
	private Button deleteButton;

	/**
	 * Must equal the number of items with checked set; onItemClick, the select-all handler,
	 * setEditMode and deleteSelected each keep it in step.
	 */
	private int selectedCount = 0;

	private boolean editMode = false;

	/**
	 * checkAll true means every item is ticked, so the button offers uncheck-all; onClick later
	 * compares this label text to decide which way the next press goes.
	 */
	private void updateSelectAllButton(boolean checkAll) {
		if (checkAll) {
			selectAllButton.setText(R.string.action_uncheck_all);
			selectAllButton.setTextColor(getResources().getColor(R.color.manga_status_icon_color));
			selectAllButton.setBackgroundResource(R.drawable.action_button_purple);
		} else {
			selectAllButton.setText(R.string.action_check_all);
			selectAllButton.setTextColor(getResources().getColor(R.color.bookmark_delete_color));
			selectAllButton.setBackgroundResource(R.drawable.action_button_white);
		}
	}

	private void setEditMode(boolean mode) {
		editMode = mode;
		// Clearing every tick together with the count keeps selectedCount in step with the items.
		for (BookmarkItem bookmark : items) {
			bookmark.checked = false;
		}

		selectedCount = 0;
		// On entering edit mode with an empty list, 0 == 0 makes the select-all button show its
		// uncheck-all state, and the delete button starts disabled.
		if (mode) {
			editText.setText(R.string.cancel);
			bottomBar.setVisibility(View.VISIBLE);
			// reset select-all button and delete button states
			updateSelectAllButton(selectedCount == items.size());
			deleteButton.setEnabled(selectedCount > 0);
		} else {
			editText.setText(R.string.menu_edit_text);
			bottomBar.setVisibility(View.GONE);
		}
		// Redraws the rows so the tick icons appear or disappear with the mode.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_button:
			setEditMode(!editMode);
			break;
		case R.id.bottom_left_button:
			// With no ticks the press does nothing; the positive button's listener is given this
			// activity.
			if (selectedCount >= 1) {
				// pop up confirm dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.bookmark_delete_confirm));
				builder.setCancelable(true);
				builder.setPositiveButton(getResources().getString(R.string.action_ok),
						new BookmarkClickListener(this));
				builder.setNegativeButton(getResources().getString(R.string.action_cancel),
						new CancelBookmarkListener(this));
				builder.show();
			}
			break;
		case R.id.bottom_right_button:
			// The direction comes from the current label: while it reads check-all every item is
			// ticked, otherwise all are cleared. With 3 items and the check-all label, all 3 get
			// ticked, selectedCount becomes 3 and delete is enabled.
			boolean checkAll = selectAllButton.getText().
					equals(getResources().getString(R.string.action_check_all));
			updateSelectAllButton(checkAll);
			for (int i = 0; i < items.size(); i++) {
				items.get(i).checked = checkAll;
			}
			adapter.notifyDataSetChanged();
			selectedCount = (checkAll ? items.size() : 0);
			deleteButton.setEnabled(selectedCount > 0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bookmark);

		// A missing extra defaults to 0; the return stops the view setup from running on a
		// finishing activity.
		mangaId = getIntent().getIntExtra("mid", 0);
		if (mangaId == 0) {
			finish();
			return;
		}

		// back button
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}

		});

		// title
		TextView titleText = (TextView) findViewById(R.id.title);

		// edit button
		editText = (TextView) findViewById(R.id.title_left_button);
		editText.setOnClickListener(this);

		// bottom bar
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		selectAllButton = (Button) findViewById(R.id.bottom_right_button);
		deleteButton = (Button) findViewById(R.id.bottom_left_button);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// empty view
		emptyView = (EmptyView) findViewById(R.id.empty_view);

		String mangaName = getIntent().getStringExtra("title");
		if (mangaName != null) {
			titleText.setText(mangaName);
		}
		
		StatsReporter.getInstance();
		// The adapter starts empty; onResume fills items.
		adapter = new BookmarkAdapter(this);
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		StatsReporter.getInstance();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editMode) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// The position comes from the tag set on the row's icon in getView, and the tick image
			// is changed on that row directly instead of redrawing the list. Example: with 2 of 3
			// ticked, tapping the third makes selectedCount 3, equal to the size, so the button
			// switches to uncheck-all.
			int checkItemPosition = Integer.valueOf(icon.getTag().toString());
			
			if (items.get(checkItemPosition).checked) {
				items.get(checkItemPosition).checked = false;
				icon.setImageResource(R.drawable.bookmark_edit_unchecked);
				selectedCount--;
			} else {
				items.get(checkItemPosition).checked = true;
				icon.setImageResource(R.drawable.bookmark_edit_checked);
				selectedCount++;
			}
			deleteButton.setEnabled(selectedCount > 0);
			// reset select-all button state
			updateSelectAllButton(selectedCount == items.size());
		} else {
			BookmarkItem bookmark = items.get(position);

			// opened from the reader: hand the position back to it
			boolean fromReader = 
					getIntent().getBooleanExtra("fromreader", false);
			// The position goes back as result code 100 with mid, cid and pid; cindex is masked to
			// its low 16 bits, so -1 arrives as 65535.
			if (fromReader == true) {
				Intent intent = new Intent();
				intent.putExtra("mid", bookmark.mid);
				intent.putExtra("cid", bookmark.cid);
				intent.putExtra("pid", bookmark.pid);
				intent.putExtra("clipId", bookmark.cindex & 0xFFFF);

				setResult(100, intent);
				finish();
				
				return;
			}
			
			// A pid bookmark is packed into one clip value, with pid in the high 16 bits and
			// 0xFFFF in the low ones: pid 3 gives (3 << 16) | 0xFFFF = 262143.
			int clipId = bookmark.cindex;
			int pageIndex = bookmark.pid;
			if (clipId == -1) {
				clipId = (pageIndex << 16) | 0xFFFF;
			}

			// The position is saved as read progress before the reader starts, because the intent
			// itself carries only mid and ref. If the list cannot be opened, the reader is still
			// started.
			MangaLocalList mangaList = new MangaLocalList();
			if (mangaList.open(this)) {
				mangaList.updateReadProgress(bookmark.mid, bookmark.cid, clipId, bookmark.chapterName);
			}

			Intent intent = new Intent(this, ActivityBukaReader.class);
			// CLEAR_TOP brings an existing reader in the task to the front and finishes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle args = new Bundle();
			args.putInt("mid", bookmark.mid);
			args.putInt("ref", ReaderConstants.REF_BOOKMARK);
			intent.putExtras(args);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume rebuilds the list from storage and leaves edit mode, with the Edit button
		// hidden until bookmarks are found.
		items.clear();
		selectedCount = 0;
		setEditMode(false);
		// hide Edit button by default
		editText.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();

		BookmarkManager bookmarkManager = new BookmarkManager();
		if (bookmarkManager.open(this)) {
			BookmarkManager.Bookmark[] bookmarks = bookmarkManager.getBookmarks(mangaId);
			// Only a null result shows the empty view; any non-null array, even an empty one,
			// shows the Edit button.
			if (bookmarks != null) {
				for (BookmarkManager.Bookmark bookmark : bookmarks) {
					BookmarkItem item = new BookmarkItem(bookmark);
					items.add(item);
				}
				// show Edit button if exists
				editText.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			bookmarkManager.close();
		}
	}
	
	/**
	 * Works on the activity passed in. When every item is ticked, one call removes all bookmarks
	 * of the manga, and the list is cleared only if that succeeds; otherwise each ticked bookmark
	 * is removed on its own.
	 */
	static void deleteSelected(ActivityBookmark activity) {
		if (activity.selectedCount < 1) {
			return;
		}
		
		BookmarkManager bookmarkManager = new BookmarkManager();
		if (bookmarkManager.open(activity)) {
			// delete all entries
			if (activity.selectedCount == activity.items.size()) {
				if (bookmarkManager.removeBookmarksByMid(activity.mangaId)) {
					activity.items.clear();
				}
			} else {
				// A transaction is used only for more than two removals: 3 ticked items go in one
				// transaction, while 2 run without one.
				boolean inTransaction = (activity.selectedCount > 2 ? true : false);
				if (inTransaction) {
					bookmarkManager.beginTransaction();
				}
				// delete the select entries
				for (Iterator<BookmarkItem> it = activity.items.iterator(); it.hasNext();) {
					BookmarkItem item = it.next();
					if (item.checked) {
						item.checked = false;
						if (bookmarkManager.removeBookmark(activity.mangaId, item.cid,
								item.pid, item.cindex)) {
							it.remove();
						}
					}
				}
				if (inTransaction) {
					bookmarkManager.setTransactionSuccessful();
					bookmarkManager.endTransaction();
				}
			}

			// reset state
			activity.selectedCount = 0;
			// if all entries are deleted,
			// 1. switch out of edit mode,
			// 2. hide Edit button,
			// 3. show empty view.
			if (activity.items.size() == 0) {
				activity.setEditMode(false);
				activity.editText.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);
			}
			// Nothing is ticked any more, so delete stays disabled until a new tick.
			activity.deleteButton.setEnabled(false);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
