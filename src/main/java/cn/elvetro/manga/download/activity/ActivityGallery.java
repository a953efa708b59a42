/*
 * Hosts a full-screen FragmentGallery for a list of pictures, opened through start with the
 * selected index, the picture list and an article title. The bottom system inset reported to
 * onFitInsets is kept as the navigator height. It reaches the fragment either when the fragment is
 * created or later through setNavigatorHeight.
 */
package cn.elvetro.manga.download.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.elvetro.manga.md.fragment.FragmentGallery;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import java.util.ArrayList;

public class ActivityGallery extends BukaTranslucentActivity {
	public static void start(Context context,int selectedItemIndex,ArrayList<String> pictures,
							 String articleTitle) {

		Intent i = new Intent(context,ActivityGallery.class);
		i.putExtra("selected_item",selectedItemIndex);
		i.putStringArrayListExtra("pictures",pictures);
		i.putExtra("article_title",articleTitle);
		context.startActivity(i);
	}

	private FragmentGallery galleryFragment;
	private int navigatorHeight;

	@Override
	public void onFitInsets(int l, int t, int r, int b) {
		// Stored so that a fragment created after this call starts with the current height.
		navigatorHeight = b;
		
		if(galleryFragment != null) {
			galleryFragment.setNavigatorHeight(b);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFitEnabled(true);
		setTrackEnabled(false);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }

		setContentView(2131492931);

		int selectedIndex = getIntent().getIntExtra("selected_item", 0);
		ArrayList<String> pictures = getIntent().getStringArrayListExtra("pictures");
		String title = getIntent().getStringExtra("article_title");
		
		FragmentManager fm = getFragmentManager();
		// After the activity is recreated, the fragment manager already holds the gallery, so it
		// is reused instead of a second one being added.
		galleryFragment = (FragmentGallery) fm.findFragmentById(R.id.frameLayoutContent);
		
		//如果没有就添加一个
		if(galleryFragment == null) {
			// navigatorHeight is still 0 here unless onFitInsets has already run; later insets
			// reach the fragment through onFitInsets.
			galleryFragment = FragmentGallery.newInstance(selectedIndex, pictures,title,navigatorHeight);
			fm.beginTransaction().add(R.id.frameLayoutContent, galleryFragment).commit();
		}
		
	}
}
