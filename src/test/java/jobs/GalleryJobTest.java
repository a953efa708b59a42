package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.logic.RecordManager;
import host.AppHost;

/** J47: a buka://gallery link opens the full-screen pictures at the linked one. */
@RunWith(host.ServerRunner.class)
public class GalleryJobTest {

	@Test
	public void galleryLinkShowsThePictures() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);

		Bundle extra = new Bundle();
		extra.putString("title", "周边");
		extra.putStringArray("pics", new String[] {
				"http://img-cdn.comics.example/img/goods.jpg", "http://img-cdn.comics.example/img/banner.jpg"});
		RecordManager.handleUri(host.top(), "buka://gallery?id=1", extra);
		host.settle(2000);
		assertEquals(ActivityGallery.class, host.top().getClass());
		String screen = host.print("gallery");
		assertTrue(screen, screen.contains("#page_indicator \"2/2\""));
	}
}
