/*
 * A base fragment activity whose only change is turning tracking off in onCreate.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;

import cn.elvetro.manga.ui.BukaBaseFragmentActivity;

public class DialogActivity extends BukaBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrackEnabled(false);
	}

}
