/*
 * Shows a feedback form whose hint depends on the "type" extra (0, the default, picks the detail
 * hint and any other value the new hint), with a FeedbackTextWatcher that is handed the submit
 * button and a FeedbackSubmitListener on that button.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class ActivityFeedback extends Activity{

	int feedbackType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		
		Intent i = getIntent();
		feedbackType = i.getIntExtra("type", 0);
		
		Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		EditText editFeedback = (EditText)findViewById(R.id.editFeedback);
		editFeedback.setHint((feedbackType ==0)? R.string.editFeedbackDetailHint: R.string.editFeedbackNewHint);

		editFeedback.addTextChangedListener(new FeedbackTextWatcher(this, btnSubmit));
		btnSubmit.setOnClickListener(new FeedbackSubmitListener(this));
	}
}
