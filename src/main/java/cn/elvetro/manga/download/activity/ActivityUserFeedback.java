/*
 * Shows a list of feedback categories; tapping one opens ActivityEditFeedback with a
 * conversation_type from 1 to 6 for the chosen category, and the toolbar's navigation button is
 * handed a separate listener built with this activity.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import cn.elvetro.manga.ui.BukaTranslucentActivity;

public class ActivityUserFeedback extends BukaTranslucentActivity
		implements View.OnClickListener{
	/**
	 * Starts the feedback editor, passing the category number as the conversation_type extra.
	 */
	private void openEditFeedback(int conversationType){
		Intent intent = new Intent(this,ActivityEditFeedback.class);
		intent.putExtra("conversation_type", conversationType);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Row ids map in order to types 1 through 6; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.user_feedback_type_system:
			openEditFeedback(1);
			break;
		case R.id.user_feedback_type_function:
			openEditFeedback(2);
			break;
		case R.id.user_feedback_type_network:
			openEditFeedback(3);
			break;
		case R.id.user_feedback_type_computer:
			openEditFeedback(4);
			break;
		case R.id.user_feedback_type_hardware:
			openEditFeedback(5);
			break;
		case R.id.user_feedback_type_other:
			openEditFeedback(6);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbar.setNavigationOnClickListener(new UserFeedbackFinishListener(this));

		// All six rows share this activity as their click listener.
		findViewById(R.id.user_feedback_type_system).setOnClickListener(this);
		findViewById(R.id.user_feedback_type_function).setOnClickListener(this);
		findViewById(R.id.user_feedback_type_network).setOnClickListener(this);
		findViewById(R.id.user_feedback_type_computer).setOnClickListener(this);
		findViewById(R.id.user_feedback_type_hardware).setOnClickListener(this);
		findViewById(R.id.user_feedback_type_other).setOnClickListener(this);
	}

}
