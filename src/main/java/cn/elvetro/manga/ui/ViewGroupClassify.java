/*
 * A titled block of category cells: bindViews finds the title and ViewClassifyGrid children and
 * attaches a ClassifyAdapter that reads items from this view. setClassify fills the title and the
 * grid, so bindViews has to run before it and before clearGrid.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.elvetro.manga.logic.ClassifyInfo;

public class ViewGroupClassify extends LinearLayout {
	ClassifyListener listener = null;
	private TextView titleView = null;
	private ViewClassifyGrid gridView = null;
	ArrayList items = new ArrayList();
	private ClassifyAdapter adapter = new ClassifyAdapter(this);
	
	public ViewGroupClassify(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public final void bindViews() {
		titleView = (TextView)findViewById(R.id.title);
		gridView = (ViewClassifyGrid)findViewById(R.id.gridcolumn);
		gridView.setAdapter(adapter);
	}
	
	public final void setListener(ClassifyListener l) {
		listener = l;
	}
	
	/**
	 * Appends one ClassifyItem per ClassifyInfo, keeping any entries already in items.
	 */
	public final void setClassify(String name, ClassifyInfo[] info) {
		titleView.setText(name);
		for (int i = 0; i < info.length; ++i) {
			items.add(new ClassifyItem(this, info[i].id, info[i].name));
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Detaches the adapter only; items keeps its entries.
	 */
	public final void clearGrid() {
		gridView.setAdapter(null);
	}
}
