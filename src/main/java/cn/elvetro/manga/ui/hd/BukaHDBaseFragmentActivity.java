/*
 * FragmentActivity base whose onPause and onResume only delegate to the superclass.
 */
package cn.elvetro.manga.ui.hd;

import androidx.fragment.app.FragmentActivity;

public class BukaHDBaseFragmentActivity extends FragmentActivity{
	
	protected void onPause(){
		super.onPause();
	}

	protected void onResume(){
		super.onResume();
    }
}
