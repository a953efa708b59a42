package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.ui.R;

@RunWith(host.ServerRunner.class)
public class FragmentGalleryTest {

	@Test
	public void saveOfAPictureNotInTheDiskCacheReportsFailure() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a picture that never loaded, so the disk cache doesn't hold it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGallery.class)
				.putExtra("article_title", "周边")
				.putStringArrayListExtra("pictures", new ArrayList<>(Arrays.asList("file:///missing/goods.jpg")));
		Activity gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
		// before Android Q the save copies the file out of the disk cache
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			gallery.findViewById(R.id.touch_view).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertTrue(ShadowToast.showedToast("保存失败"));
	}
}
