/*
 * Shows the download tasks of a single manga, identified by the intent's id, and lets the user
 * pause, resume and delete them. onCreate binds to ServiceMain. Once connected, a ServiceCallback
 * is registered and ChapterListener fills tasks from queryBooks, then computes the overall button
 * state. Service events are posted to the UI thread and update each task's state and the download
 * button. The quality dialog answers through onSufficient or onInsufficient, which queue or stop
 * tasks. Edit mode swaps the list to finished, stopped or failed tasks, whose ids collect in
 * selectedIds for deleteSelectedFiles.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.R;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.ScreenUtil;
import app.util.BukaUtils;
import app.support2.FileUtil;
import ui.ActivityLauncher;

import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.service.BookListCallback;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.DownloadQualityDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class HDActivityDownloadManager extends BukaHDBaseActivity implements View.OnClickListener,DownloadQualityDialog.QualityCallback{
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Read from the intent in onCreate, where 0 closes the activity. Every service callback
	 * compares its manga id with this one and ignores events for other manga.
	 */
	int mangaId;
	DownloadService downloadService = null;
	private ServiceCallback serviceCallback = new ServiceCallback();
	private DownloadServiceConnection serviceConnection;

	/**
	 * Filled by ChapterListener.onBook in callback order and read by the adapter outside edit
	 * mode. Tasks are looked up by taskId through findTask.
	 */
	private ArrayList <DownloadTask> tasks = new ArrayList <DownloadTask>();
	/**
	 * Rebuilt on entering edit mode from tasks in state 3, 4 or 5. The adapter lists it instead of
	 * tasks while editMode is true.
	 */
	private ArrayList <DownloadTask> selectableTasks = new ArrayList<DownloadTask>();
	/**
	 * Ids ticked in edit mode. A set, so ticking the same row twice keeps one entry.
	 * updateSelectionUi compares its size with selectableTasks, and deleteSelectedFiles turns it
	 * into paths.
	 */
	HashSet <Integer> selectedIds = new HashSet <Integer>();
	boolean editMode = false;
	
	ListView listView;
	private DownloadListAdapter adapter;		
	
	private Button editButton;
	private Button downloadButton;	
	private Button deleteButton;	
	private Button selectAllButton;	
	private Button cancelButton;	
	private TextView titleView;
	private TextView emptyView;
	// overall state: 0 downloading, 1 stopped or failed, 2 nothing to resume, 3 paused
	private int downloadState = 2;
	/**
	 * False between onPause and onResume. updateProgress still stores new sizes then but skips
	 * touching rows, so the next getView draws them.
	 */
	private boolean resumed = true;
	/**
	 * Starts at 0 and is only set when onConfigurationChanged sees a different value. It is passed
	 * to the reader as "Orientation".
	 */
	private int orientation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_manager);
		
		mangaId = getIntent().getIntExtra("extra_mangaid", 0);
		// finish() only schedules the close, so the rest of onCreate, including the service bind,
		// still runs for an id of 0.
		if (mangaId == 0) {
			finish();
		}
		
		String mangaName = getIntent().getStringExtra("extra_manganame");
		if (mangaName == null) mangaName = "";
		
		// Sizes the window before the views are looked up; it is called again from
		// onConfigurationChanged on rotation.
		adjustDialogSize();		
		
		listView = (ListView)findViewById(R.id.list);
		adapter = new DownloadListAdapter();		
		listView.setAdapter(adapter);
		
		editButton = (Button)findViewById(R.id.edit);
		downloadButton = (Button)findViewById(R.id.download);
		deleteButton = (Button)findViewById(R.id.delete);
		selectAllButton = (Button)findViewById(R.id.select_all);
		cancelButton = (Button)findViewById(R.id.cancel);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(mangaName);
		
		editButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);		
		selectAllButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		emptyView = (TextView)findViewById(R.id.empty_view);
		
		serviceConnection = new DownloadServiceConnection();
		// The task list is not requested here but from onServiceConnected, because queryBooks
		// needs the bound service.
		bindService(new Intent(this, ServiceMain.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before unbinding so that service events stop reaching this
		// activity while it is torn down.
		if (serviceConnection != null) {			
			serviceConnection.unregister();
			unbindService(serviceConnection);
		}
		serviceConnection = null;
		tasks.clear();
		selectableTasks.clear();
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
		
		editButton = null;
		downloadButton = null;
		deleteButton = null;
		selectAllButton = null;
		cancelButton = null;
		adapter = null;
		titleView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
        
	/**
	 * Bridges the bind to the task list. A connect registers serviceCallback and triggers the
	 * first query, and a disconnect or onDestroy drops the listener and the service reference.
	 */
	final class DownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {        	
        	ServiceBinder serviceBinder = (ServiceBinder) binder;
            if (serviceBinder != null && serviceCallback != null) {
                // The listener is removed before being added so a repeated connect leaves one
                // registration, not two.
                downloadService = serviceBinder.getDataService();                
                ((DownloadManager) downloadService).removeListener(serviceCallback);
                ((DownloadManager) downloadService).addListener(serviceCallback);
                requestTaskList(HDActivityDownloadManager.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            unregister();
        }
        
        /**
         * Clears serviceCallback as well. A later onServiceConnected then fails its null check and
         * registers nothing.
         */
        public void unregister() {
            if (downloadService != null) {
                if (serviceCallback != null) {
                	((DownloadManager) downloadService).removeListener(serviceCallback);
                	serviceCallback = null;
                }
                downloadService = null;
            }        	
        }
    }
	
    /**
     * The service calls onBook once per task and then onFinish. The tasks list is cleared by
     * requestTaskList before the query starts.
     */
    final class ChapterListener implements BookListCallback {
        @Override
        public void onBook(int mangaId,
				int taskId, int finishedChapterNo,int totalChapterNo,
				String title,String statusText, int status,int unitMode) {
        	if (HDActivityDownloadManager.this.mangaId != mangaId) return;

			// statusText carries the name on its first line and the progress on its second. For
			// example "Vol 1\n3/10" gives name "Vol 1" and progress "3/10", and a text with no
			// newline leaves progress empty.
			String [] texts = statusText.split("\n");
			String name = texts.length > 0? texts[0]:"";
			String progress = texts.length > 1? texts[1]:"";
			
			// The service's title is stored as the task's chapterDir, and the first status line
			// becomes the title shown in the row.
			DownloadTask task = new DownloadTask(mangaId, taskId, 0, totalChapterNo,
					finishedChapterNo, status, title, name,progress,unitMode);
			tasks.add(task);
        }
		
		@Override
		public void onFinish() {		
			// With no tasks only the empty view is shown. Otherwise the edit button appears and
			// the download button follows the state computed from all tasks.
			if (tasks == null || tasks.size() == 0) {
				showEmptyView(HDActivityDownloadManager.this);
			}
			else {
				editButton.setVisibility(View.VISIBLE);
				downloadState = computeOverallState();
				updateDownloadButton(downloadState);
				hideEmptyView(HDActivityDownloadManager.this);
				refreshList();
			}

		}		
	}

	/**
	 * Each event is handed to runOnUiThread so tasks and the views are only changed on the UI
	 * thread, and each one is dropped if it belongs to another manga.
	 */
	final class ServiceCallback implements DownloadCallback {
        @Override
        public void onDownloadStart(int mangaId, int taskId) {
        	HDActivityDownloadManager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (HDActivityDownloadManager.this.mangaId != mangaId) return;

					int state = getTaskState(taskId);
					// A task already stopped (4) keeps that state on a start event. Otherwise it
					// becomes downloading, and the button switches to the downloading state 0.
					if (state != 4) {
						setTaskState(taskId, 2);
						updateDownloadButton(0);
					}
				}
        	});
        }
        @Override
        public void onDownloadFinish(int mangaId, int taskId, int code) {
        	HDActivityDownloadManager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (HDActivityDownloadManager.this.mangaId != mangaId) return;

					// Maps the finish code to a task state: 0 gives finished (3), 5 gives stopped
					// (4), and any other code gives failed (5). The button is then recomputed from
					// all tasks.
					switch (code) {
						case 0: setTaskState(taskId, 3); break;
						case 5: setTaskState(taskId, 4); break;
						default: setTaskState(taskId, 5); break;
					}			 			    	
					updateDownloadButton(computeOverallState());
				}
        	});
        }
        
        @Override
        public void onDownloadProgress(int mangaId, final int taskId, final long downloadedSize, final long totalSize, final int unitMode, int showDownloadSpeed) {
        	HDActivityDownloadManager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (HDActivityDownloadManager.this.mangaId != mangaId) return;
					
					// Reports where the downloaded size exceeds the total are not shown.
					if(totalSize >= downloadedSize){				
						updateProgress(taskId, totalSize, downloadedSize, unitMode);
					}				
				}
			});
        }
    }
	
	/**
	 * Hides both buttons and resets the state to 2 until ChapterListener.onFinish recomputes it.
	 * Without a bound service nothing is cleared or queried.
	 */
	void requestTaskList(HDActivityDownloadManager activityDownloadManager ) {
		downloadButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
    	downloadState = 2;
    	
    	if( downloadService != null ){
    		tasks.clear();
    		((DownloadManager) downloadService).queryBooks(mangaId, activityDownloadManager.new ChapterListener());
    	}    	
	}
	
	static void showEmptyView( HDActivityDownloadManager activityDownloadManager ) {
		if( activityDownloadManager.emptyView != null ){
			activityDownloadManager.emptyView.setVisibility(View.VISIBLE);        	
        }
	}
	
	static void hideEmptyView( HDActivityDownloadManager activityDownloadManager ) {
		if( activityDownloadManager.emptyView != null ){
			activityDownloadManager.emptyView.setVisibility(View.GONE);        	
		}
	}
    
	/**
	 * Linear search that returns the first task with this id, or null when none matches.
	 */
	private DownloadTask findTask(int taskId) {
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				if (task.taskId == taskId) return task;
			}
		}
		return null;
		
	}

    
	private void refreshList() {
		if( adapter != null ){
			adapter.notifyDataSetChanged();
		}    			    	
	}
	
	/**
	 * Returns 0 as soon as any task is queued (1) or downloading (2), else 1 if any task is
	 * stopped (4) or failed (5), else 2. For example states [3,5,1] give 0, [4,3] give 1, and
	 * [3,100] give 2. The paused state 3 is never produced here; it is only set directly through
	 * updateDownloadButton.
	 */
	public int computeOverallState() {
		int state = 2;
		if (tasks != null) {
			state = 2;
			for (DownloadTask task : tasks) {
				if (task.state == 2
						|| task.state == 1) {  // 任意任务正在下载或在队列中,则认为正在下载
					state = 0;
					break;
				} else if (task.state == 4
						|| task.state == 5) {  //有任务停止或出错,则认为最高状态为停止状态
					state = 1;
				}
			}
		}
		return state;
	}
	
	public int getTaskState(int taskId) {
		DownloadTask task = findTask(taskId);
		// Returns 0 for an unknown task id, which is not one of the task states.
		return task != null? task.state:0;
	}
	
	/**
	 * Stores the new sizes and marks the task downloading. It then redraws only its visible row,
	 * found through the view id that getView gives each row.
	 */
	public void updateProgress(int taskId, long totalSize, long downloadedSize, int unitMode) {
		DownloadTask task = findTask(taskId);
		if (task == null) return;
		
		task.setState(2);
		task.total = totalSize;
		task.done = downloadedSize;
		task.unitMode = unitMode;
		
		if (!resumed) return;
				
		ViewGroup view = (ViewGroup)findViewById(taskId);
		if (view != null) {
			TextView textView = (TextView)view.findViewById(R.id.size);
			if (textView != null) {
				// unitMode 0 or 1 shows plain counts such as "3/10". Other modes format both
				// values as file sizes, and a finished task shows only its total.
				if (task.unitMode == 0 ||
						task.unitMode == 1) {
					textView.setText(String.format("%d/%d %s", task.done, task.total, task.stateText));
				} else {
					if (task.state == 3) {
						textView.setText(String.format("%s %s", BukaUtils.formatFileSize(task.total), task.stateText));
					} else {
						textView.setText(String.format("%s/%s %s", BukaUtils.formatFileSize(task.done), BukaUtils.formatFileSize(task.total), task.stateText));
					}
				}			

				ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
				if (progress != null) {
					progress.setMax((int)task.total);
					
					// A complete task fills the primary progress. An incomplete one shows its done
					// amount as secondary progress with the primary left at 0, matching getView.
					if (task.total == task.done) {
						progress.setSecondaryProgress(0);
						progress.setProgress((int)task.done);
					}
					else {
						progress.setSecondaryProgress((int)task.done);
						progress.setProgress(0);
					}
				}
			}
		}
		
	}
		
	/**
	 * Only finished tasks (state 3) react to a click. The chapter counts as local if its book
	 * file, its volume directory or the library's stored path exists. Otherwise a dialog still
	 * offers to open the reader.
	 */
	public void onTaskClick(int taskId,  int state, String chapterDir, String chapterName) {
		boolean isLocalChapter = false;
		if (state == 3) {   // 未下载完成状态，打开Reader不合适
			isLocalChapter = new File(PathConfig.getBookFilePath(mangaId, taskId)).exists() || new File(PathConfig.getDownloadVolumeDir(mangaId, taskId)).exists();
			if (!isLocalChapter) {
				DownloadInfoDb.DownloadInfo item = ComicLibrary.getInstance().findItem(mangaId, taskId);
				if (item != null && new File(item.relaPath).exists()) {
					isLocalChapter = true;
				}
			}
			
			if (!isLocalChapter) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.bukareader_need_login));
		        builder.setTitle(R.string.info);
		        builder.setCancelable(false);
		        builder.setPositiveButton(getResources().getString(
		                R.string.readerbook), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                openReader(taskId, chapterDir, chapterName);		    		
		    		}            
		        });
		        
		        builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });

		        builder.show();
			}
			else {
				openReader(taskId, chapterDir, chapterName);
			}			
		}			
	}

	/**
	 * Inner rather than static because setState reads string resources from the activity. total
	 * and done start as chapter counts from the service and are replaced by sizes in
	 * updateProgress.
	 */
	public class DownloadTask {
		public int taskId;
		private int state;
		public long total;
		public long done;
		public String chapterDir;
		public String title;
		private String stateText;
		
		private int unitMode;
		
		public DownloadTask(int mangaId, int taskId, int type, int totalChapterNo,
				int finishedChapterNo, int status, String dir,String title,String statusText,
				int unitMode) {
			this.taskId = taskId;			
			this.total = totalChapterNo;
			this.done = finishedChapterNo;
			setState(status);
			this.chapterDir = dir;
			this.title = title;
			this.unitMode = unitMode;
		}
		
		// states: 1 queued, 2 downloading, 3 finished, 4 stopped, 5 failed, 100 paused by user
		public void setState(int state) {
			// stateText is recomputed on every state change, and any unlisted value shows the
			// error text.
			this.state = state;
			switch (state) {
				case 3: 
					stateText = getResources().getString(R.string.book_downloaded); break;
				case 2: 
					stateText = getResources().getString(R.string.book_downloading); break;
				case 1: 
					stateText = getResources().getString(R.string.book_download_waiting); break;
				case 4: 
					stateText = getResources().getString(R.string.book_stopped); break;
				case 5: 
					stateText = getResources().getString(R.string.book_download_error); break;
				case 100:
					stateText = getResources().getString(R.string.book_manager_download_restart); break;
				default: 
					stateText = getResources().getString(R.string.book_download_error); break;
			}
		}
	}
	
	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip the findViewById
	 * calls.
	 */
	private class ViewHolder {
		public TextView titleView;
		public CheckBox checkBox;
		public ProgressBar progressBar;
		public TextView infoView;
		public CheckBox selectCheckBox;
		public RelativeLayout rowLayout;
	}
	
	class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	// The count must come from the same list that getView indexes, so both switch on
        	// editMode.
        	if (editMode) {
        		return selectableTasks != null? selectableTasks.size():0;
        	} else {        		
        		return tasks != null? tasks.size():0;
        	}
        }       

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
			final ViewHolder viewHolder;
			if (convertView == null) {
				view = LayoutInflater.from(HDActivityDownloadManager.this).inflate(R.layout.book_manager_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rowLayout = (RelativeLayout)view.findViewById(R.id.row_layout);
				viewHolder.titleView = (TextView)view.findViewById(R.id.name);
				viewHolder.checkBox = (CheckBox)view.findViewById(R.id.download_check);
				viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.progress);
				viewHolder.infoView = (TextView)view.findViewById(R.id.size);
				viewHolder.selectCheckBox = (CheckBox)view.findViewById(R.id.select);
				view.setTag(viewHolder);
			}
			else {
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
			
        	final DownloadTask task = editMode ? selectableTasks.get(position) : tasks.get(position);
        	// updateProgress finds this row again through this id.
        	view.setId(task.taskId);  // 便于定位
        	viewHolder.titleView.setText(task.title);
        	long total = task.total;
        	long done = task.done;
        	int state = task.state;
        	String stateText = task.stateText;
        	
        	if (task.unitMode == 0 || 
        			task.unitMode == 1) {
        		viewHolder.infoView.setText(String.format("%d/%d %s", done, total, stateText));
			} else {
				if (state == 3) {
					viewHolder.infoView.setText(String.format("%s %s", BukaUtils.formatFileSize(task.total), task.stateText));
				} else {
					viewHolder.infoView.setText(String.format("%s/%s %s", BukaUtils.formatFileSize(task.done), BukaUtils.formatFileSize(task.total), task.stateText));
				}
			}        	
        	
        	viewHolder.progressBar.setMax((int)total);   
			
			if (total == done) {
	        	viewHolder.progressBar.setSecondaryProgress(0);
				viewHolder.progressBar.setProgress((int)done);
			}
			else {
	        	viewHolder.progressBar.setSecondaryProgress((int)done);
				viewHolder.progressBar.setProgress(0);			
			}
			
        	// Listeners are set again on every bind because a recycled row would otherwise still
        	// act on the task it showed before.
        	if (editMode) {       		
                viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewHolder.selectCheckBox.toggle();
						if (viewHolder.selectCheckBox.isChecked()) {
	                        selectedIds.add(task.taskId);
	                    } else {
	                        selectedIds.remove(task.taskId);
	                    }
						updateSelectionUi();
					}
				});
        		viewHolder.checkBox.setVisibility(View.GONE);
        		viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        		// The tick is restored from selectedIds, since a recycled checkbox keeps the tick
        		// of its previous task.
        		viewHolder.selectCheckBox.setChecked(selectedIds.contains(task.taskId));
        		viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.selectCheckBox.isChecked()) {
	                        selectedIds.add(task.taskId);
	                    } else {
	                        selectedIds.remove(task.taskId);
	                    }
	                    updateSelectionUi();
					}
				});
        	} else {        		
                viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTaskClick(task.taskId, task.state, task.title, task.chapterDir);	
					}
				});
                viewHolder.checkBox.setVisibility(View.VISIBLE);
        		viewHolder.selectCheckBox.setVisibility(View.GONE);        		
        		
        		// Finished (3) and queued (1) tasks cannot be toggled. The box shows ticked for
        		// downloading or finished tasks.
        		viewHolder.checkBox.setEnabled(3 != state && 1 != state);
        		viewHolder.checkBox.setChecked(2 == state || 3 == state);
        		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.checkBox.isChecked()) {
                        	// Ticking a task paused by the user (100) is undone. Any other tick
                        	// opens the quality dialog for this task, which replies in
                        	// onSufficient or onInsufficient. Unticking pauses the task through
                        	// cancelDownload.
                        	if (task.state == 100) {
                        		viewHolder.checkBox.setChecked(false);
                        	} else {
                        		DownloadQualityDialog.showQualityDialog(HDActivityDownloadManager.this, 0, task.taskId,
                            			false, HDActivityDownloadManager.this);
                        	}
                        } else {
                            cancelDownload(task.taskId);
                        }
                    }
                });
        	}
        			
        	return view;
        }

        @Override
        public Object getItem(int position) {
            // Reads from tasks even in edit mode, where getView uses selectableTasks.
            return tasks != null ? (Object)tasks.get(position) : Integer.valueOf(0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
	}	
	
	/**
	 * Delete is enabled once anything is selected. When every selectable task is selected, the tag
	 * becomes 1 and the button offers to select none. For example 3 of 3 selected gives tag 1, and
	 * 2 of 3 gives tag 0.
	 */
	private void updateSelectionUi(){
		deleteButton.setEnabled(selectedIds.size() > 0);
		if(selectedIds.size() == selectableTasks.size()){
			selectAllButton.setTag(1);
			selectAllButton.setText(R.string.select_none);
		}else{
			selectAllButton.setTag(0);
			selectAllButton.setText(R.string.select_all);
		}
	}
	
	/**
	 * Uses 70% of the shorter screen side with a 4:3 ratio. For a shorter side of 1080 this gives
	 * 756 wide by 1008 high in portrait, and the two values swap in landscape.
	 */
	private void adjustDialogSize() {
		// 获取当前屏幕方向
		boolean isLandscape = false;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		int playwndSize = Math.min(ScreenUtil.getDisplayHeight(this), ScreenUtil.getDisplayWidth(this));
		int dialogWidth = (int) (playwndSize * 0.7);
		int dialogHeight = (int) (dialogWidth * 4.0 / 3.0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = isLandscape ? dialogWidth : dialogHeight;
		params.width = isLandscape ? dialogHeight : dialogWidth;
		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		// Cancel and edit both flip edit mode; toggleEditMode decides the direction from editMode.
		case R.id.cancel:
			toggleEditMode(); break;
		case R.id.edit:
			toggleEditMode(); break;
		case R.id.delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(HDActivityDownloadManager.this);
            builder.setMessage(getString(R.string.book_manager_delete_hint));
            builder.setCancelable(false);
            // The actual deletion is left to DownloadManagerClearListener, which receives this
            // activity.
            builder.setPositiveButton(getString(R.string.ok),new DownloadManagerClearListener(HDActivityDownloadManager.this));
            builder.setNegativeButton(getString(R.string.back),new ActivityCancelListener(HDActivityDownloadManager.this));                        
            builder.show();
			break;
		case R.id.download:
			// Nothing to resume (2) ignores the click. Downloading (0) pauses everything.
			// Stopped or failed (1) and paused (3) ask for quality with task id 0, meaning
			// all tasks.
			if (downloadState == 2) return;
			if (downloadState == 0) {
				// The button shows paused, and every task is marked paused before the service is
				// told to stop, so the list changes at once.
				updateDownloadButton(3);
				setAllStates(100);
				((DownloadManager) downloadService).stopTask(mangaId);
			} else {
		        DownloadQualityDialog.showQualityDialog(this, 0, 0, false, this );
			}
			break;
        case R.id.select_all:
			// The tag set by updateSelectionUi and toggleEditMode decides the action: 0 selects
			// every selectable task, and 1 clears the selection.
			int savedTag = Integer.valueOf(v.getTag().toString());
			if (savedTag == 0) {
				if (selectableTasks != null && selectableTasks.size() > 0) {
					for (DownloadTask task : selectableTasks) {
						selectedIds.add(task.taskId);
					}
				}
				refreshList();
				updateSelectionUi();
			} else {
				selectedIds.clear();
				updateSelectionUi();
				refreshList();
			}
			break;
		}
    }
	
	/**
	 * Entering edit mode needs at least one finished, stopped or failed task; otherwise a notice
	 * is shown and the mode stays unchanged. Leaving it clears the selection and shows the
	 * download button again unless there is nothing to resume.
	 */
	final void toggleEditMode() {
		if (tasks == null) return;
		if (!editMode ) { // 进入编辑模式
			boolean valid = false;
			if (tasks != null) {
				selectableTasks.clear();
				selectedIds.clear();
				for (DownloadTask task : tasks) {
					if (task.state == 4
							|| task.state == 5
							|| task.state == 3) {
						selectableTasks.add(task);
					}
				}
				valid = selectableTasks.size() > 0;
			}
			
			if (!valid) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage(getResources().getString(R.string.book_download_all_not_finished));
		        b.setCancelable(false);
		        b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		            }
		        });
		        
		        b.show();
		        
		        return;
			}
		} else {	// 退出编辑模式
			selectableTasks.clear();
			selectedIds.clear();				
		}
		
		editMode = !editMode;
		
		refreshList();
		
		if (editMode) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setEnabled(false);
			titleView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setTag(0);
			selectAllButton.setText(R.string.select_all);
			downloadButton.setVisibility(View.GONE);
		} else {
			selectAllButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			if (downloadState != 2) {
				downloadButton.setVisibility(View.VISIBLE);
			}
			selectableTasks.clear();				
			selectedIds.clear();				
		}		
	}
	
	/**
	 * Points the reading history at this chapter before launching the reader. It adds a record
	 * when none exists and updates the progress when the stored chapter differs. If the local list
	 * is unavailable, the reader is not opened.
	 */
	private void openReader(int taskId, String chapterDir, String chapterName){
		MangaLocalList cache = new MangaLocalList();
		if( !cache.isAvailable(this) ){ 						
			return;
		}
		MangaHistoryDao.HistoryRecord rec = cache.findRecord(mangaId);
		if(rec == null){
			cache.addRecord(mangaId, chapterName, taskId, chapterDir, 0, "", 0, "0", 0, 0);
		}else if(rec != null && taskId != rec.chapterId){
			cache.updateProgress(mangaId, taskId, 0, chapterDir);
		}
		
		Intent intent = new Intent(this, ActivityBukaReader.class);					
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle args = new Bundle();
		args.putBoolean("recomAfterReading", false);
		args.putInt("Orientation", orientation);
		args.putInt("mid", mangaId);
		args.putInt("ref", ReaderConstants._REF_DOWNLOAD);
		intent.putExtras(args);					
		startActivity(intent);
	}
	
	/**
	 * The state is stored even when the button is missing, so later clicks still follow it. State
	 * 1 offers a restart, 0 shows downloading, 3 shows paused, and any other value hides the
	 * button. In edit mode the button stays hidden.
	 */
	private void updateDownloadButton(int state) {
		downloadState = state;
		
		// 未初始化完成
		if (downloadButton == null) return;
		
		if (state == 1) {
			downloadButton.setText(R.string.download_restart);
			downloadButton.setVisibility(editMode ?  View.GONE : View.VISIBLE);
		} else if (state == 0) {
			downloadButton.setText(R.string.book_manager_downloading);
			downloadButton.setVisibility(editMode ?  View.GONE : View.VISIBLE);
		} else if (state == 3) {
			downloadButton.setText(R.string.book_manager_download_restart);
			downloadButton.setVisibility(editMode ?  View.GONE : View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.GONE);
		}				
	}
	
	/**
	 * Marks the task paused (100) locally, then pauses it in the service. If the service has no
	 * chapter of this manga queued anymore, the button switches to paused.
	 */
	public void cancelDownload(int taskId) {
		DownloadTask task = findTask(taskId);
		if (task != null) {
			task.setState(100);
			refreshList();
		}
		((DownloadManager) downloadService).pauseTask(mangaId, taskId);
		
		if (!((DownloadManager) downloadService).isChapterQueued(mangaId))	{
			updateDownloadButton(3);
		}
	}
	
	public void setTaskState(int taskId, int state) {
		DownloadTask task = findTask(taskId);
		if (task == null) return;
		task.setState(state);
		
		refreshList();
	}
	
	/**
	 * With 1, only tasks outside states 5, 3, 100, 2 and 1, such as stopped ones, become queued;
	 * for example [4,100,5] becomes [1,100,5]. With 100, queued tasks become stopped (4) and
	 * downloading ones become paused. Other values change nothing, but the list still refreshes.
	 */
	public void setAllStates(int newState) {
		if (tasks == null) return;
		
		for (DownloadTask task : tasks) {
			int state = task.state;
			
			switch (newState) {
				case 1:
					if (state != 5 && state != 3 && state != 100 &&
						state != 2 && state != 1) {
						task.setState(newState);
					}
					break;
				case 100: 
					if (state != 5 &&
						state != 3 &&
						state != 100 &&
						state != 4) {					
						if (state == 1) {
							task.setState(4);
						} else {
							task.setState(newState);
						}
					}
			}							
		}
		
		refreshList();
	}
	
	@Override
	public void onConfirm() {
		// Opens the device's wireless settings through BukaUtils.
		BukaUtils.openWirelessSettings(this);
		
	}

    @Override
    public void onInsufficient(int retCode,int taskId){
    	if (taskId != 0) {
			DownloadTask task = findTask(taskId);
			if (task != null) {
				task.setState(4);
				refreshList();
			}
    	}
    }
    
    @Override
    public void onSufficient(int retCode,int taskId, int size) {
    	if (taskId == 0) {
    		setAllStates(1);
			((DownloadManager) downloadService).retryAll(mangaId);
    	} else {
	    	DownloadTask task = findTask(taskId);
			if (task != null) {
				task.setState(1);
				refreshList();
			}
			((DownloadManager) downloadService).resumeTask(mangaId, taskId);
    	}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (orientation != newConfig.orientation) {
			adjustDialogSize();
			orientation = newConfig.orientation;
		}		
	}
    
	// 删除选定的漫画
	static void deleteSelectedFiles(HDActivityDownloadManager activityDownloadManager) {
		// Collects up to four paths for each selected id: the book file, the same path with ".tmp"
		// appended, the volume directory and the library's stored path. The last one is added
		// without the isPathValid check.
		LinkedList <String> paths = new LinkedList<String>();
		for (int taskId : activityDownloadManager.selectedIds) {
			String path = PathConfig.getBookFilePath(activityDownloadManager.mangaId, taskId);
			if (FileUtil.isPathValid(path)) {
				paths.add(path);
			}
			
			path = ActivityLauncher.concat(path, ".tmp");
			if (FileUtil.isPathValid(path)) {
				paths.add(path);
			}
			
			path = PathConfig.getDownloadVolumeDir(activityDownloadManager.mangaId, taskId);
			if (FileUtil.isPathValid(path)) {
				paths.add(path);
			}
			
			DownloadInfoDb.DownloadInfo item = ComicLibrary.getInstance().findItem(activityDownloadManager.mangaId, taskId);
			if (item != null) {
				paths.add(item.relaPath);
			}
		}

		
		String [] strs = new String[paths.size()];
		for (int i = 0; i < paths.size(); i++) {
			strs[i] = paths.get(i);
		}

		// A non-cancellable progress dialog with a 0 to 100 range blocks the screen. The dialog is
		// passed to DownloadManagerTaskListener along with the paths handed to FileDeleteTask.
		ProgressDialog dialog = new ProgressDialog(activityDownloadManager);
		dialog.setMessage(activityDownloadManager.getString(R.string.deleting));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		new FileDeleteTask(strs, new DownloadManagerTaskListener(activityDownloadManager, dialog)).executeOnThreadPool();
	}

}
