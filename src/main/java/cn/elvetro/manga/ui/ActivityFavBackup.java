/*
 * Lists favorite backups and offers to restore one. onCreate calls initViews, which binds the
 * status box, list and adapter and then starts LoadFavBackupTask through loadFavorites.
 * showRestoreDialog asks for confirmation and passes the chosen backup file name to
 * RestoreConfirmListener. onDestroy releases the status box and detaches the list's adapter and
 * click listener before the activity is torn down.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityFavBackup extends BukaTranslucentActivity {
    
    ViewDownloadStatusBox downloadStatusBox; 
    
    ArrayList favList;
    private ListView listView;
    FavBackupAdapter adapter;
    private ImageView backView;
    
    boolean hasBackup=false;

    private LoadFavBackupTask loadTask;
    
    /*显示恢复收藏对话框*/
    final void showRestoreDialog(String title, String fileName)
    {
        AlertDialog.Builder alertDlg =new AlertDialog.Builder(ActivityFavBackup.this);
        // The dialog cannot be cancelled, so it closes only through its two buttons.
        alertDlg.setCancelable(false);
        alertDlg.setTitle(title);
        alertDlg.setMessage(R.string.confirmRestoreTip);
        alertDlg.setPositiveButton(getString(R.string.menuItemSure), new RestoreConfirmListener(this,fileName));
        alertDlg.setNegativeButton(getString(R.string.menuItemCancel), new RestoreCancelListener(this));
        alertDlg.show();
    }
    
    /*初始化视图*/
    private void initViews()
    {
        this.downloadStatusBox=(ViewDownloadStatusBox)findViewById(R.id.favBackupStatusBox);
        this.downloadStatusBox.init();
        
        adapter=new FavBackupAdapter(this);
        listView=(ListView)findViewById(R.id.versionListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BackupItemClickListener(this));
        favList=new ArrayList();
        
        this. backView=( ImageView)findViewById(R.id.favBackupBack);
        backView.setOnClickListener(new FinishOnClickListener(this));
        // Loading starts only after the adapter, list and favList exist.
        loadFavorites();
    }
    
    /*释放视图*/
    private void releaseViews()
    {
        if(downloadStatusBox!=null){
            downloadStatusBox.release();
        }
        
        if(listView!=null){
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
        }
        
        downloadStatusBox=null;
        adapter=null;
        listView=null;
    }
    
    /*加载收藏列表*/
    private void loadFavorites()
    {
        // Old entries are cleared, and an earlier load is cancelled whatever its status, before
        // the new task starts.
        if(favList!=null){
            favList.clear();
        }
        
        if(loadTask!=null){
            loadTask.cancel(true);
        }
        
        //创建加载任务
        loadTask =new LoadFavBackupTask(this);
        loadTask.start((Object[])new Void[]{});
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favbackup);
        
        initViews();
    }
    
    @Override
    protected void onDestroy() {
        // Views are released before super.onDestroy, and the fields are set to null so the list
        // and adapter are not kept by this activity.
        releaseViews();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatsTracker.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatsTracker.onResume(this);
    }
}
