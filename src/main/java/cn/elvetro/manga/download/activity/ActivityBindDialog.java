/*
 * Shows a dialog-style prompt: a message from the bind_info extra and a button that opens
 * ActivityBindPhone and then closes this screen. The cancelable flag is read under the key
 * cancleable and defaults to true. It decides whether a cancel button is shown, and in onCreate
 * also whether a touch outside finishes the activity. onNewIntent reloads the message and the
 * cancel button from a newly delivered intent through the same refreshViews path.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityBindDialog extends AppCompatActivity {
	
	private String bindInfo;
	private boolean cancelable;
	
	/**
	 * Called from both onCreate and onNewIntent. It looks the views up each time and replaces
	 * their listeners, so a repeat call only updates the text and the cancel button's visibility.
	 */
	private void refreshViews() {
		TextView info = findViewById(R.id.bind_info);
		TextView cancelBtn = findViewById(R.id.bind_cancel_btn);
		TextView bindBtn = findViewById(R.id.bind_bind_btn);
		
		info.setText(bindInfo);
		
        cancelBtn.setVisibility(cancelable?View.VISIBLE:View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityBindDialog.this, ActivityBindPhone.class);
                // ActivityBindPhone is started with FLAG_ACTIVITY_NEW_TASK. This prompt then
                // finishes, so it is not left in the back stack behind the bind screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityBindDialog.this.startActivity(intent);
                finish();
            }
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_dialog);
		getWindow().setGravity(Gravity.CENTER);
		
		bindInfo = getIntent().getStringExtra("bind_info");
		cancelable = getIntent().getBooleanExtra("cancleable", true);
		setFinishOnTouchOutside(cancelable);
		refreshViews();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		bindInfo = intent.getStringExtra("bind_info");
		cancelable = intent.getBooleanExtra("cancleable", true);
		refreshViews();
	}
}
