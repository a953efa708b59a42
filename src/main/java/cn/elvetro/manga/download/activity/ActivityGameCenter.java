/*
 * Hosts the game center fragment declared in its layout under a toolbar whose navigation button
 * closes the screen; start opens it from any context.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityGameCenter extends BukaTranslucentFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492932);
		// the layout's fragment is the only page: it is shown, so it may load
		getSupportFragmentManager().findFragmentById(R.id.game_center_fragment).setUserVisibleHint(true);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public static void start(Context context) {
		// The intent carries no extras, so the screen's content comes only from its fragment.
		context.startActivity(new Intent(context,ActivityGameCenter.class));
	}
}
