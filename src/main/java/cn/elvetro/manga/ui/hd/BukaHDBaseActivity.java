/*
 * Base activity whose onPause and onResume only call the framework versions.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;

public class BukaHDBaseActivity extends Activity {
	protected void onPause(){
        super.onPause();
	}

	protected void onResume(){
		super.onResume();
    }
}
