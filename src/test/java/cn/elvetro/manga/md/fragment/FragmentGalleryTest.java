package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.ui.R;
import me.relex.photodraweeview.PhotoDraweeView;

@RunWith(host.ServerRunner.class)
public class FragmentGalleryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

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

	@Test
	@Config(application = android.app.Application.class, qualifiers = "w320dp-h800dp")
	public void imageWiderThanTheScreenZoomsToItsHeight() throws Exception {
		File banner = dir.newFile("banner.png");
		ImageIO.write(new BufferedImage(360, 150, BufferedImage.TYPE_INT_RGB), "png", banner);
		Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication()).build());
		ArrayList<String> pictures = new ArrayList<>();
		pictures.add(Uri.fromFile(banner).toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGallery.class).putStringArrayListExtra("pictures", pictures);
		Activity activity = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();

		PhotoDraweeView page = find(activity.getWindow().getDecorView());
		Field max = PhotoDraweeView.class.getDeclaredField("maximumScale");
		max.setAccessible(true);
		for (int i = 0; i < 100 && max.getFloat(page) == 3f; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 360x150 on a 320x800 screen: the image's ratio times the screen's height over width
		assertEquals(2.4f * 800 / 320, max.getFloat(page), 0.01f);
	}

	private static PhotoDraweeView find(View v) {
		if (v instanceof PhotoDraweeView) return (PhotoDraweeView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PhotoDraweeView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
