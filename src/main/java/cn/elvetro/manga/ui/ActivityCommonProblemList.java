/*
 * Shows one node of a help tree as a list. The parsed problem's children become tappable text
 * rows. Tapping a row opens either a guide page or another list, and passes the child's serialized
 * form so the next screen can parse it again. The screen registers with the stats tracker on
 * create and reports page pause and resume.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;
import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.CommonProblem;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityCommonProblemList extends BukaTranslucentActivity implements View.OnClickListener {
	
	private CommonProblem problem;
	private LinearLayout listLayout;
	
	/**
	 * Builds each row in code rather than from a layout: a single-line label, 48dp tall and cut
	 * off with an ellipsis at the end, with 10dp margins at the sides and top. Its click listener
	 * carries the item to openProblem.
	 */
	private TextView createItemView(CommonProblem item) {
		TextView tv = new TextView(this);
		tv.setText(item.title);
		tv.setTextColor(getResources().getColor(R.color.BK1));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setBackgroundResource(R.drawable.list_item);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(ScreenUtil.dpToPx(15.0f, this), 0, ScreenUtil.dpToPx(10.0f, this), 0);
		tv.setOnClickListener(new ProblemClickListener(this, item));
		
        LinearLayout.LayoutParams relativeParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenUtil.dpToPx(48.0f, this));
        relativeParams.leftMargin = ScreenUtil.dpToPx(10.0f, this);
        relativeParams.rightMargin = ScreenUtil.dpToPx(10.0f, this);
        relativeParams.topMargin = ScreenUtil.dpToPx(10.0f, this);
        tv.setLayoutParams(relativeParams);

		return tv;
	}
	
	/**
	 * Type 1 is a leaf shown as a guide page. Type 2 opens this same activity one level deeper.
	 * Any other type leaves cls null, so the tap does nothing.
	 */
	final void openProblem(CommonProblem item) {
		Class cls = null;
		switch(item.type) {
		case 1:
			cls = ActivityCommonProblemGuide.class;
			break;
		case 2:
			cls = ActivityCommonProblemList.class;
			break;
		}
		
		if (cls != null) {
			Intent intent = new Intent(this, cls);
			intent.putExtra("flag_common_problem_object", item.serialized);
			startActivity(intent);
		}
	}
	
	private void populate() {
		if (problem != null) {
			TextView tv = (TextView)findViewById(R.id.name);
			tv.setText(problem.title);
		}
		
        ImageView iv = (ImageView)findViewById(R.id.back);
        iv.setOnClickListener(this);

		// A null problem, from a missing or unparsable extra, leaves the list empty, and only the
		// back button works.
		if (problem != null) {
            listLayout = (LinearLayout)findViewById(R.id.listLayout);
            for (CommonProblem item : problem.children) {
            	TextView textView = createItemView(item);
            	listLayout.addView(textView);
            }
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_common_problem_list);
		
		Intent intent = getIntent();
        String problemString = intent.getStringExtra("flag_common_problem_object");
        this.problem = CommonProblem.parse(problemString);

		populate();
		
		// Paired with unregister in onDestroy, so each screen instance registers exactly once.
		StatsTracker.getInstance().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		StatsTracker.getInstance().unregister();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		StatsTracker.onPagePause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatsTracker.onPageResume(this);
	}

}
