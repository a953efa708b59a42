/*
 * Shows the category list, with a status box that displays loading and whose button retries
 * through RetryClickListener. reloadCategories keeps at most one LoadCategoriesTask running by
 * cancelling the previous one first. openCategory reports the chosen id to analytics and opens
 * ActivityClassifyList with title, a2z and category extras. onDestroy removes every
 * ViewGroupClassify held in classifies from the list headers and clears its grid.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import cn.elvetro.manga.logic.AnalyticsManager;

//分类选择列表
public class ActivityType extends Activity{
	ListView listView = null;
	private LoadCategoriesTask loadTask = null;
	ViewDownloadStatusBox statusBox = null;

	ArrayList classifies = new ArrayList();
	
	final void reloadCategories(){
		statusBox.showLoading();

		// Cancelling with interruption lets a retry replace a stalled load, so two loads never
		// both deliver results.
		if (loadTask!=null){
			loadTask.cancel(true);
			loadTask = null;
		}
			
		loadTask = new LoadCategoriesTask(this);
		loadTask.execute();
	}
	
	// reports the chosen category and opens its manga list
	void openCategory(int categoryId, String title){
		List list = new ArrayList();
		list.add(new BasicNameValuePair("cid", Integer.toString(categoryId)));
		AnalyticsManager.getInstance().report("category.htm", list, 0);
		
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("a2z", false);
		intent.putExtra("category", categoryId);
		intent.setClass(this, ActivityClassifyList.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		
		listView = (ListView)findViewById(R.id.listview);
		statusBox = (ViewDownloadStatusBox)findViewById(R.id.download_tips);
		
		statusBox.setIDownloadStatusBoxBtn(new RetryClickListener(this));
		reloadCategories();
	}

	@Override
	protected void onDestroy() {
		// classifies is a raw list, so it is cast to iterate its entries as ViewGroupClassify
		// header views.
		for(ViewGroupClassify classify : (ArrayList<ViewGroupClassify>) classifies){
			listView.removeHeaderView(classify);
			classify.clearGrid();
		}
		
		classifies.clear();
		// classifies and listView are nulled after cleanup, so any later use after destruction
		// throws NullPointerException.
		classifies = null;
		listView = null;
		
		AnalyticsManager.getInstance().flush();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AnalyticsManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsManager.onResume(this);
	}

}
