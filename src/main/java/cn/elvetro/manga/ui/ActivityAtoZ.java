/*
 * Shows an alphabetical index read from the bundled asset data_category.dat and opens the matching
 * title list when a row is tapped. onCreate binds the list view to an AtoZAdapter, parses the
 * asset's JSON "atoz" array into AtoZItem objects kept in items, then notifies the adapter.
 * Analytics are attached on create, detached on destroy and told about pause and resume.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AnalyticsManager;

public class ActivityAtoZ extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * onItemClick looks up the tapped entry here by its list position.
	 */
	List items = new ArrayList();

	private AtoZAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atoz);

		ListView listView = (ListView) findViewById(R.id.list_atoz);
		adapter = new AtoZAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);

		AnalyticsManager.getInstance().attach(this);

		// If the asset can't be read, json stays empty and new JSONObject then throws
		// JSONException, which is caught below, so the list stays empty.
		String json = "";
		try {
			InputStream is = getAssets().open("data_category.dat");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			JSONObject root = new JSONObject(json);
			// Each array element must have string fields name and items, or the JSONException ends
			// parsing with only the earlier rows added.
			JSONArray array = root.getJSONArray("atoz");
			for (int i = 0; i < array.length(); i++) {
				JSONObject payload = array.getJSONObject(i);
				AtoZItem item = new AtoZItem(this, payload.getString("name"), payload.getString("items"));
				items.add(item);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().detach();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row name serves as both the title and the starting letter, and a2z true makes
		// ActivityClassifyList take its letter path.
		intent.putExtra("title", ((AtoZItem)items.get(position)).name); 
	    intent.putExtra("a2z",true); 
		intent.putExtra("init", ((AtoZItem)items.get(position)).name); 
	    intent.setClass(this, ActivityClassifyList.class);
	    this.startActivity(intent);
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
