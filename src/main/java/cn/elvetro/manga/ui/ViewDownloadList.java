/*
 * Displays download entries as a list, with every entry kept in items and, while select mode is
 * on, a subset eligible for selection kept in filteredItems, which the inner adapter then shows
 * instead. initAdapter must run before any method that calls adapter.notifyDataSetChanged without
 * a null check: clearItems, toggleSelectMode, refreshList, setStatusAll and setItemStatus. getView
 * tags each row container "layout_" plus its chapterId, and updateProgress uses that tag to patch
 * a visible row in place when needRefreshItem is set. Selected chapters live in selectedIds, and
 * each selection change reports the count and an all-selected flag to clickCallback.
 * DownloadItem.setStatus keeps each entry's statusText in step with its status.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.R;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewDownloadList extends ListView{
	
	/**
	 * Set through setOnClickCallback; every use casts it to ActivityDownloadManager, so the object
	 * passed must be one.
	 */
	MarkerInterface clickCallback = null;
	/**
	 * Every entry in insertion order, filled by addItem; the adapter shows this list outside
	 * select mode.
	 */
	private ArrayList<DownloadItem> items = new ArrayList<>();
	/**
	 * Only the keys matter: a chapterId counts as selected while it is present, and the stored
	 * value is always true.
	 */
	private HashMap<Integer, Boolean> selectedIds = new HashMap<>();
	/**
	 * Rebuilt when select mode is entered and cleared when it is left; the adapter reads positions
	 * from it while selectMode is true.
	 */
	private ArrayList<DownloadItem> filteredItems = new ArrayList<>();

	private DownloadAdapter adapter;
	private boolean selectMode = false;
	/**
	 * 是否在进度更新时刷新对应条目的视图
	 */
	private boolean needRefreshItem;
	public ViewDownloadList(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Empties only items; filteredItems and selectedIds keep their contents.
	 */
	public void clearItems(){
		if (items != null) {
			items.clear();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void initAdapter(String storageStatus){
		adapter = new DownloadAdapter(getContext());
		setAdapter(adapter);
	}
	
	/**
	 * Entering select mode copies the entries with status 3, 4 or 5 into filteredItems and clears
	 * the selection; leaving clears both lists. Returns true only when the mode actually flips.
	 * Example: statuses [1, 2, 4] put the single status-4 entry in filteredItems and turn the mode
	 * on, while [1, 2] show a dialog and return false.
	 */
	public boolean toggleSelectMode() {
		if (items == null) {
			return false;
		}

		if (!selectMode) {
			boolean hasItem = false;
			if (items != null) {
				filteredItems.clear();
				selectedIds.clear();

				for(DownloadItem item:items){
					if (item.status == 4) {
						filteredItems.add(item);
						continue;
					}

					if (item.status == 5) {
						filteredItems.add(item);
						continue;
					}

					if (item.status == 3) {
						filteredItems.add(item);
						continue;
					}
				}
				
				if (filteredItems.size() > 0) {
					hasItem = true;
				}
			}

			// The dialog cannot be cancelled, so only its button closes it; returning here leaves
			// selectMode unchanged.
			if (!hasItem) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getResources().getString(R.string.download_empty_select));
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.open_book_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				builder.show();
				return false;
			}
		} else {
			filteredItems.clear();
			selectedIds.clear();
		}
		// The flip comes after the lists are prepared, so the refresh below already makes the
		// adapter's getCount and getView read filteredItems.
		selectMode = !selectMode;
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * The adapter becomes null, so initAdapter must run again before any unguarded refresh;
	 * selectMode and selectedIds are left as they are.
	 */
	public void reset() {
		adapter = null;
		items.clear();
		filteredItems.clear();
	}

	public void refreshList(){
		adapter.notifyDataSetChanged();
	}
	
	// 有状态为1或2的条目时返回0，否则有状态为4或5的条目时返回1，其余返回2
	public int getCommandBtnStatus() {
		// The loop returns at the first entry with status 1 or 2. Example: [4, 3] gives 1, [5, 1]
		// gives 0 at the second entry, and [3] gives 2.
		int commandStatus = 2;
		if (items == null) {
			return commandStatus;
		}
		
		for (DownloadItem item : items) {
			if (item.status == 2 || item.status == 1) {
				return 0;
			} else if (item.status == 4 || item.status == 5) {
				commandStatus = 1;
			}
		}
		return commandStatus;
	}

	@Override
	public int getCount() {
		// Counts all of items whatever the mode, unlike the adapter's getCount, which switches to
		// filteredItems in select mode.
		return items == null ? 0 : items.size();
	}
	
	// 获取选中章节id
	public int[] getSelChapterId() {
		if (selectedIds == null) {
			return null;
		}
		// The order follows HashMap iteration, not list order; an empty selection gives an empty
		// array.
		int[] chapterIds = new int[selectedIds.size()];
		int n = 0;
		for (int chapterId : selectedIds.keySet()) {
			chapterIds[n] = chapterId;
			++n;
		}
		return chapterIds;
	}
	
	/**
	 * Appends without refreshing the view and without checking for an existing chapterId, so
	 * findItem returns the first of any duplicates. The last argument becomes the entry's
	 * progressMode.
	 */
	public void addItem(int downloadId,int chapterId,int mangaId, int totalSize, int downloaded, int status, String name, String title, String subTitle, int totalCount) {
		DownloadItem itemD = new DownloadItem(downloadId, chapterId, mangaId, totalSize, downloaded, status, name, title, subTitle, totalCount);
		items.add(itemD);
	}
	
	/**
	 * When filteredItems is non-empty, the selection is cleared first, so the callback then
	 * receives a count of 0. Example: with 3 filtered entries it reports (0, false).
	 */
	public void updateSelection() {
		if (filteredItems != null && filteredItems.size() > 0) {
			selectedIds.clear();
		}

		if (clickCallback != null) {
			int selCount = selectedIds.size();
			boolean isAll = selectedIds.size() == filteredItems.size();
			((ActivityDownloadManager)clickCallback).updateSelectionButtons(selCount, isAll);
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns 0 for a chapterId that is not in items.
	 */
	public int getItemStatus(final int chapterId) {
		DownloadItem item = findItem(chapterId);
		if(item == null){
			return 0;
		} else {
			return item.status;
		}
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setNeedRefreshItem(boolean needRefreshItem){
		this.needRefreshItem = needRefreshItem;
	}
	
	public void setOnClickCallback(MarkerInterface callback) {
		clickCallback = callback;
	}
	
	/**
	 * Entries already at status 3, 5 or 100 are skipped. For request 1, each remaining entry not
	 * at 1 or 2 becomes 1. For request 100, entries at 1 become 4, entries at 4 stay, and the rest
	 * become 100. Any other request changes nothing, but the list is still refreshed. Example:
	 * request 100 on [1, 2, 4] gives [4, 100, 4].
	 */
	public void setStatusAll(final int status) {
		if (items == null) {
			return;
		}
		
		for (DownloadItem item : items) {
			if (item.status == 5
					|| item.status == 3
					|| item.status == 100) {
				continue;
			}
			
			switch (status) {
			case 1:
				if (item.status != 2 && item.status != 1) {
					item.setStatus(status);
				}
				break;
			case 100:
				if (item.status == 1)
					item.setStatus(4);
				else if (item.status != 4)
					item.setStatus(status);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-putting a key that is already selected only overwrites it, so afterwards the count equals
	 * the size of filteredItems whenever the selection held filtered chapters only.
	 */
	public void selectAll(){
		if(filteredItems != null && filteredItems.size() > 0){
			for(DownloadItem item:filteredItems){
				selectedIds.put(item.chapterId, true);
			}
		}

		if(clickCallback != null){
			int selCount = selectedIds.size();
			boolean isAll = selectedIds.size() == filteredItems.size();
			((ActivityDownloadManager)clickCallback).updateSelectionButtons(selCount, isAll);
		}

		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always stores the new sizes and forces status 2: progress becomes totalSize, current becomes
	 * downloadedSize and needTimes becomes progressMode. When needRefreshItem is true, the visible
	 * row is patched directly instead of through notifyDataSetChanged; rows that are off screen
	 * pick up the values on their next getView.
	 */
	public void updateProgress(final int chapterId,long progress, long current, int needTimes){
		DownloadItem item = findItem(chapterId);
		if(item == null){
			return;
		}

		item.setStatus(2);
		item.totalSize = progress;
		item.downloadedSize = current;
		item.progressMode = needTimes;
		if (!needRefreshItem) {
			return;
		}

        // A row that is not currently laid out has no view with this tag, so only the model is
        // updated.
        LinearLayout downloadLayout = (LinearLayout) findViewWithTag("layout_" + item.chapterId);
        if(downloadLayout == null){
			return;
		}

		TextView textView = (TextView)downloadLayout.findViewById(R.id.textview_bar_text);
        if(textView == null){
			return;
		}

        // A progressMode other than 0 or 1 shows sizes through BukaUtils.formatFileSize; 0 or 1
        // show the raw numbers, e.g. "3/10" followed by the status text.
        if(item.progressMode != 0 && item.progressMode != 1){
			textView.setText(String.format("%s/%s %s", BukaUtils.formatFileSize(item.downloadedSize), BukaUtils.formatFileSize(item.totalSize), item.statusText));
		}
        else{
			textView.setText(String.format("%d/%d %s", item.downloadedSize, item.totalSize, item.statusText));
		}

		ProgressBar progressBar = (ProgressBar)downloadLayout.findViewById(R.id.progressbar_view);
		TextView textBtn = (TextView)downloadLayout.findViewById(R.id.textview_continue);
		TextView textRuning = (TextView)downloadLayout.findViewById(R.id.textview_no_1);
        if(progressBar != null && textBtn != null && textRuning != null){
			progressBar.setMax((int)item.totalSize);
            // Equal sizes mean complete: the bar and the action button are hidden, and the extra
            // text shows unless both sizes are 0.
            if(item.totalSize == item.downloadedSize){
				progressBar.setSecondaryProgress(0);
				progressBar.setProgress((int)item.downloadedSize);

				progressBar.setVisibility(View.GONE);
				textBtn.setVisibility(View.GONE);
                if(item.downloadedSize == 0){
					textRuning.setVisibility(View.GONE);
				}
                else{
					textRuning.setVisibility(View.VISIBLE);
				}
			}
            else{
				// While incomplete, progress is drawn as secondary progress with the primary
				// progress held at 0.
				progressBar.setSecondaryProgress((int)item.downloadedSize);
				progressBar.setProgress(0);

				progressBar.setVisibility(View.VISIBLE);
				textBtn.setVisibility(View.VISIBLE);
				textRuning.setVisibility(View.GONE);
			}

            // The listener is attached again so the button acts on this entry's current state.
            if(textBtn.getVisibility() == View.VISIBLE){
				textBtn.setOnClickListener(new DownloadButtonListener(ViewDownloadList.this, textBtn, item));
			}
		}
	}

	/**
	 * Unknown chapterIds are ignored; otherwise the whole list is refreshed.
	 */
	public void setItemStatus(final int chapterId,int status){
		DownloadItem item = findItem(chapterId);
		if(item == null){
			return;
		}

		item.setStatus(status);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A linear scan over items returning the first entry with a matching chapterId, or null.
	 */
	private DownloadItem findItem(final int chapterId){
		if(items != null){
			for(DownloadItem item:items){
				if(item.chapterId == chapterId){
					return item;
				}
			}
		}

		return null;
	}

    /**
     * An inner class, because setStatus reads the enclosing view's resources, so entries are
     * created through a ViewDownloadList instance.
     */
    public class DownloadItem{
        public int chapterId;
        /**
         * 0 or 1 selects raw-number progress text; any other value selects formatted file sizes.
         */
        private int progressMode;
        public long totalSize;
        public long downloadedSize;
        /**
         * 更新状态状态方法setStatus(int status)。
         */
        int status;
        public String name;
        public String title;
        public String subtitle;
        /**
         * Besides being displayed, getView compares it with the text for status 3 to choose the
         * completed layout.
         */
        private String statusText;

        public DownloadItem(final int downloadId,final int chapterId,final int mangaId, int totalSize, int downloadedSize, int status, String name, String title, String subtitle,final int progressMode) {
            this.chapterId = chapterId;
            this.totalSize = totalSize;
            this.downloadedSize = downloadedSize;
            // Going through setStatus fills statusText at construction time.
            setStatus(status);
            this.name = name;
            this.title = title;
            this.subtitle = subtitle;
            this.progressMode = progressMode;
        }

        /**
         * 该方法设置状态值，连带更新状态文字。
         */
        public void setStatus(int status){
            this.status = status;
            // Values 1 to 5 and 100 each have a case; any other value falls to default, which
            // loads the same resource id as status 5.
            switch(status){
                case 1:
                    statusText = getResources().getString(2131690024);
                    break;
                case 2:
                    statusText = getResources().getString(R.string.download_status_loading);
                    break;
                case 3:
                    statusText = getResources().getString(2131690005);
                    break;
                case 4:
                    statusText = getResources().getString(R.string.download_status_pause);
                    break;
                case 5:
                    statusText = getResources().getString(2131690011);
                    break;
                case 100:
                    statusText = getResources().getString(R.string.download_change_directary);
                    break;
                default:
                    statusText = getResources().getString(2131690011);
                    break;
            }
        }
    }

    /**
     * Reads the outer lists directly, so changes to them appear only after notifyDataSetChanged.
     */
    private class DownloadAdapter extends BaseAdapter {
        private Context context;
        public  DownloadAdapter(Context c){
            this.context = c;
        }

        @Override
        public int getCount(){
            // Must pick the same list that getView indexes, or positions would go out of range.
            if(selectMode){
                return filteredItems == null?0:filteredItems.size();
            }
            else{
                return items == null ?0 : items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items == null || items.size() == 0 ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // A new row is inflated once and its child views are cached in a ViewHolder stored as
            // the row's tag; recycled rows reuse that holder.
            if(convertView == null){
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.download_list_item, null);

                holder = new ViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.myDownloadItem);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.imageview_select);

                holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.textview_subtitle);

                holder.progressText = (TextView) convertView.findViewById(R.id.textview_bar_text);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_view);
                holder.extraText = (TextView) convertView.findViewById(R.id.textview_no_1);
                holder.actionText = (TextView) convertView.findViewById(R.id.textview_continue);

                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            final DownloadItem item = selectMode ? filteredItems.get(position) : items.get(position);

            // Recycled rows are tagged again on every bind, so the tag always names the entry
            // currently shown, which updateProgress relies on.
            holder.container.setTag("layout_" + item.chapterId);

            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);

            long downloaded = item.downloadedSize;
            long total = item.totalSize;
            int status = item.status;
            String statusText = item.statusText;

            if(item.progressMode != 0 && item.progressMode != 1){
                holder.progressText.setText(String.format("%s/%s %s", BukaUtils.formatFileSize(downloaded), BukaUtils.formatFileSize(total), statusText));
            }
            else{
                holder.progressText.setText(String.format("%d/%d %s", downloaded, total, statusText));
            }
            holder.progressBar.setMax((int)total);

            final ViewHolder selectHolder = holder;
            // In select mode a row click toggles selection and the progress views are hidden. The
            // icon's drawable id is also stored as its tag so toggleSelection can read the state
            // back from the icon.
            if (selectMode) {
                holder.container.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        toggleSelection(ViewDownloadList.this, selectHolder.selectIcon, item);
                    }
                });

                holder.progressBar.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);

                holder.selectIcon.setVisibility(View.VISIBLE);
                if (selectedIds.get(item.chapterId) != null) {
                    holder.selectIcon.setImageResource(R.drawable.icon_select);
                    holder.selectIcon.setTag(R.drawable.icon_select);
                } else {
                    holder.selectIcon.setImageResource(R.drawable.icon_normal);
                    holder.selectIcon.setTag(R.drawable.icon_normal);
                }

            } else {
                holder.selectIcon.setVisibility(View.GONE);
                // The completed layout is also used when the status text equals the one setStatus
                // gives status 3, even if the sizes differ.
                if(total == downloaded || statusText.equals(getResources().getString(2131690005))){
                    holder.progressBar.setSecondaryProgress(0);
                    holder.progressBar.setProgress((int)downloaded);

                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionText.setVisibility(View.GONE);
                    // The extra text is hidden only when nothing is downloaded and the entry is
                    // not showing the status-3 text.
                    if(downloaded == 0 && !statusText.equals(getResources().getString(2131690005))){
                        holder.extraText.setVisibility(View.GONE);
                    }
                    else{
                        holder.extraText.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    holder.progressBar.setSecondaryProgress((int)downloaded);
                    holder.progressBar.setProgress(0);

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionText.setVisibility(View.VISIBLE);
                    holder.extraText.setVisibility(View.GONE);
                }

                if(clickCallback != null){
                    holder.container.setOnClickListener(new OnClickListener(){
                        public void onClick(View view) {
                            ((ActivityDownloadManager)clickCallback).confirmAndOpen(item.chapterId, item.status, item.title, item.name);
                        }
                    });
                }

                holder.selectIcon.setVisibility(View.GONE);
                // Status 2 or 3 shows the pause label, 1 shows waiting, and any other status shows
                // continue; only status 4 enables the button explicitly here.
                if(2 == status || 3 == status){
                    setTextPause(holder.actionText);
                }
                else if(1 == status){
                    setTextWaiting(holder.actionText);
                }
                else{
                    setTextContinue(holder.actionText);
                    if(4 == status){
                        holder.actionText.setEnabled(true);
                    }
                }

                // The status is stored on the button before its listener is attached, and the
                // listener is attached only while the button is visible.
                holder.actionText.setTag(status);
                if(holder.actionText.getVisibility() == View.VISIBLE){
                    holder.actionText.setOnClickListener(new DownloadButtonListener(ViewDownloadList.this, holder.actionText, item));
                }
            }
            return convertView;
        }
    }

	private class ViewHolder{
		public LinearLayout container;
		public ImageView selectIcon;

		public TextView titleView;
		public TextView subtitleView;

		public TextView progressText;
		public ProgressBar progressBar;
		public TextView extraText;
		public TextView actionText;
	}
	
	/**
	 * The icon sits above the text; its bounds are set from the drawable's minimum size because
	 * setCompoundDrawables uses the bounds as given.
	 */
	final void setTextPause(TextView view){
		view.setText(R.string.download_button_pause);
        view.setTextColor(getResources().getColor(2131099783));
		Drawable d = getResources().getDrawable(R.drawable.drawable_download_pause);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * Same layout as setTextPause, with the continue label, color and icon.
	 */
	final void setTextContinue(TextView view){
		view.setText(R.string.download_button_continue);
        view.setTextColor(getResources().getColor(2131099782));
		Drawable d = getResources().getDrawable(R.drawable.drawable_download_continue);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, d, null, null);
	}
	
	/**
	 * Same layout as setTextPause, with the waiting label, color and icon.
	 */
	private void setTextWaiting(TextView view){
		view.setText(R.string.download_button_waiting);
        view.setTextColor(getResources().getColor(2131099785));
		Drawable d = getResources().getDrawable(R.drawable.drawable_download_waiting);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * Reads the current state from the icon's tag set in getView rather than from selectedIds,
	 * then flips the icon, its tag and the map entry together. Example: with 2 of 3 filtered
	 * chapters selected, tapping the third reports (3, true).
	 */
	static void toggleSelection(ViewDownloadList vdl, ImageView selectIcon, DownloadItem item) {
		Integer selectTag = (Integer) selectIcon.getTag();
		if (selectTag == R.drawable.icon_select) {
			selectIcon.setImageResource(R.drawable.icon_normal);
			selectIcon.setTag(R.drawable.icon_normal);
			vdl.selectedIds.remove(item.chapterId);
		} else {
			selectIcon.setImageResource(R.drawable.icon_select);
			selectIcon.setTag(R.drawable.icon_select);
			vdl.selectedIds.put(item.chapterId, true);
		}

		if (vdl.clickCallback != null) {
			int selCount = vdl.selectedIds.size();
			boolean isAll = vdl.selectedIds.size() == vdl.filteredItems.size();
			((ActivityDownloadManager)vdl.clickCallback).updateSelectionButtons(selCount, isAll);
		}
	}
}
