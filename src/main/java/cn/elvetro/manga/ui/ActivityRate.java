/*
 * Shows a rating bar for the item given by the key_mid extra, next to a histogram of vote counts
 * that RateLoadTask loads into counts. When the user rates, the vote is sent on a background
 * RateSubmitTask thread and saved locally through RateManager. counts then moves one vote from the
 * old star value to the new one, and refreshStats rebuilds the bars. onRetry from the status box
 * restarts the load.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.elvetro.manga.logic.RateManager;
import cn.elvetro.manga.logic.StatsTracker;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

public class ActivityRate extends BukaTranslucentActivity 
		implements RatingBar.OnRatingBarChangeListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {

	/**
	 * Item id from key_mid; 0 means none was given, and the activity finishes.
	 */
	private int mid;
	private RatingBar ratingBar;
	private TextView scoreText, countText;
	private LinearLayout barContainer;
	ViewDownloadStatusBox statusBox;
	/**
	 * counts[i] is the number of (i + 1)-star votes. It is null until loaded, which
	 * onRatingChanged checks before touching it.
	 */
	int[] counts;
	/**
	 * The latest submit thread; a new vote is ignored while it is still alive.
	 */
	private Thread submitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		
		mid = getIntent().getIntExtra("key_mid", 0);
		if (mid == 0) {
			finish();
		}
		
		View backBtn = findViewById(R.id.btn_close);
        backBtn.setOnClickListener(new FinishOnClickListener(this));
		
		ratingBar = (RatingBar)findViewById(R.id.rb_grade);
		// Restores the user's previously saved rating.
		int rating = RateManager.getInstance().getRating(this, mid);
		ratingBar.setRating(rating);
		ratingBar.setOnRatingBarChangeListener(this);
		scoreText = (TextView)findViewById(R.id.tv_score);
		countText = (TextView)findViewById(R.id.tv_count);
		barContainer = (LinearLayout)findViewById(R.id.layout_tips);

        statusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
        statusBox.init();
        statusBox.setIDownloadStatusBoxBtn(this);
		
		new RateLoadTask(this, mid).execute();
		// Paired with detach in onDestroy.
		StatsTracker.getInstance().attach((Context) this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsTracker.getInstance().detach();
	}

	private TextView createLabel(String text) {
		TextView textView = new TextView(this);
		textView.setSingleLine();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setTextColor(getResources().getColor(R.color.gray_dark));
		textView.setText(text);
		return textView;
	}
	
	/**
	 * The bar shows value out of max, where max is the highest count, so the largest bar is full.
	 */
	private BarView createBar(int value ,int max) {
		BarView barView = new BarView(this);
		barView.setColor(0xFFDD5F1F);
		barView.setProgress(value);
		barView.setTotal(max);
		return barView;
	}
	
	/**
	 * Sums the votes and the star-weighted total and finds the largest count. For example, counts
	 * {1,0,2,0,1} give count 4, progress 1+6+5 = 12, score 3.0 and max 2.
	 */
	final void refreshStats() {
		barContainer.removeAllViews();
		int max = 0, count = 0, progress = 0;
		for (int i=0; i<counts.length; i++) {
			count += counts[i];
			progress += (i + 1) *  counts[i];
			if (counts[i] > max) {
				max = counts[i];
			}
		}

		// With no votes the score stays 0, which avoids dividing by zero.
		double score = 0d;
		if (count > 0) {
			score = BukaUtils.round(progress * 1d / count, 1);
		}
		scoreText.setText(String.format(getString(R.string.detail_scores), BukaUtils.formatDouble(score)));
		countText.setText(String.format(getString(R.string.detail_votes), count));
		// One equal-width column per star value, with a bar above a centred label and a 10dp gap
		// before every column except the first.
		for (int i=0; i<counts.length; i++) {
			BarView barView = createBar(counts[i], max);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params1.weight = 1;
			barView.setLayoutParams(params1);
			
			TextView textView = createLabel(String.format(getString(R.string.detail_score_item), i+1));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params2);
			
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params3.weight = 1;
			if (i > 0) {
				params3.leftMargin = ScreenUtil.dpToPx(10, this);
			}
			layout.setLayoutParams(params3);
			
			layout.addView(barView);
			layout.addView(textView);
			
			barContainer.addView(layout);
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean isUser) {
        if (ratingBar.getId() == R.id.rb_grade) {
        	if (rating == 0f) {
        		this.ratingBar.setRating(1f);
        	} else {
        		if (submitThread == null || !submitThread.isAlive()) {
            		Toast.makeText(this, R.string.thanks_for_your_vote, Toast.LENGTH_SHORT).show();
        			int oldRating = RateManager.getInstance().getRating(this, mid);
            		// Casting drops any fractional part of the rating.
            		int newRating = (int)rating;
            		Runnable runnable = new RateSubmitTask(this, mid, oldRating, newRating);
        			submitThread = new Thread(runnable);
        			submitThread.start();
        			RateManager.getInstance().saveRating(this, mid, newRating);
        			// Moves one vote: old 2 and new 4 decrement counts[1] and increment counts[3].
        			// An old rating of 0 (never rated) only adds a vote. Values outside
        			// 1..counts.length are skipped.
        			if (counts != null && oldRating > 0 && oldRating <= counts.length) {
        				counts[oldRating-1]--;
        			}
        			if (counts != null && newRating > 0 && newRating <= counts.length) {
        				counts[newRating-1]++;
        			}
        			if (counts != null) {
        				refreshStats();
        			}
        		}
        	}
        }
	}
	
	@Override
	public void onRetry(int code) {
		new RateLoadTask(this, mid).execute();
	}
}
