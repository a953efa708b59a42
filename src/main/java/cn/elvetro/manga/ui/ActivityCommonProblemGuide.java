/*
 * Shows one help entry: onCreate parses the problem passed as a string extra, loads its URL into a
 * JavaScript-enabled WebView and puts its title in the header. Back and "solved" both just close
 * the screen, while "unsolved" opens the conversation screen set up for feedback.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.CommonProblem;

public class ActivityCommonProblemGuide extends BukaTranslucentActivity implements View.OnClickListener {
		
	private CommonProblem problem;
	
    private WebView webView;
	  
	/**
	 * If parsing gave null, the WebView stays blank and loads nothing.
	 */
	private void initWebView() {
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        if (problem != null) {
            webView.loadUrl(problem.url);
        }
	}
	
	private void initViews() {
		if (problem != null) {
			TextView tv = (TextView)findViewById(R.id.name);
			tv.setText(problem.title);
		}
		
        ImageView iv = (ImageView)findViewById(R.id.back);
        iv.setOnClickListener(this);
        
        Button button = (Button)findViewById(R.id.solved);
        button.setOnClickListener(this);
        
        button = (Button)findViewById(R.id.unsolved);
        button.setOnClickListener(this);
	}
	
	private void openFeedback() {
		Intent intent = new Intent(this, ActivityConversation.class);
		intent.putExtra("flag_feedback_title", getString(R.string.me_feedback_title));
		// The conversation screen reads this under "flag_feedback_type", and it also uses 104 as
		// its default when the extra is missing.
		intent.putExtra("flag_feedback_type", 104);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		// A solved problem needs no further action, so this button behaves exactly like back.
		case R.id.solved:
			finish();
			break;
		case R.id.unsolved:
			openFeedback();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_common_problem_guide);
		
		Intent intent = getIntent();
        String problemString = intent.getStringExtra("flag_common_problem_object");
        this.problem = CommonProblem.parse(problemString);

        // Both helpers look up views in the inflated layout, so they must run after
        // setContentView.
        initWebView();
		initViews();
	}
	
}
