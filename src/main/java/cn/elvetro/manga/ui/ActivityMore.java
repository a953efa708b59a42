/*
 * Shows the "more" page as a list of icon and text entries built from two paired resource arrays,
 * with clicks handled by MoreItemClickListener, and ties the analytics manager's init, pause,
 * resume and destroy to this activity's lifecycle.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.elvetro.manga.logic.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMore extends Activity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903048);

		ListView moreList = (ListView)findViewById(R.id.list);
		AnalyticsManager.getInstance().init(this);

		ArrayList<HashMap<String, Object>> moreNames = 
			new ArrayList<HashMap<String, Object>>();

		// Icons and texts pair by index; the loop runs over the icon array's length, so the text
		// array must be at least as long.
		int[] itemIdRid = {2130837546,
				2130837655,
				2130837532,
				2130837519,
				2130837707,
				2130837646,
				2130837577};

		int[] itemTextRid = {2131296479,
				2131296475,
				2131296476,
				2131296477,
				2131296482,
				2131296480,
				2131296478};

		for(int i=0; i<itemIdRid.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();

			// The "icon" and "text" keys map to R.id.icon and R.id.text in the adapter below.
			item.put("icon", itemIdRid[i]);
			item.put("text", getResources().getString(itemTextRid[i]));
			moreNames.add(item);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, 
				moreNames, 
				2130903076, 
				new String[]{"icon", "text"}, 
				new int[]{R.id.icon, R.id.text});


		moreList.setAdapter(adapter);
		moreList.setOnItemClickListener(new MoreItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().destroy();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		AnalyticsManager.pause(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.resume(this);
	}


}
