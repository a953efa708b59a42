package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import host.AppHost;

/** J14: chapters picked on the detail page are downloaded by the main service for offline reading. */
@RunWith(host.ServerRunner.class)
public class ChapterDownloadTest {

	@Test
	public void downloadsPickedChapters() throws Exception {
		// the device's storage card is mounted, with room to spare
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// on WiFi, where downloads are allowed by default
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost host = new AppHost();
		host.start();
		for (String step : ("tap:button1;allow;wait:5000;tap:skip_tv;open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101;wait:3000;"
				+ "tap:act;tap:btn_manga_common;tap:btn_manga_detail_buy").split(";")) {
			host.step(step);
		}
		// the size notice
		String screen = host.print("notice");
		for (int i = 0; i < 3 && screen.contains("[dialog]"); i++) {
			host.step("tap:button1");
			screen = host.print("notice");
		}
		assertTrue(screen, screen.contains("[toast] 已加入下载"));
		host.settle(8000);
		for (int i = 0; i < 4 && !host.top().getClass().getSimpleName().equals("ActivityMain"); i++) {
			host.step("back");
		}
		host.step("tap:menu");
		host.step("tap:mdd_download");
		host.settle(3000);
		String downloads = host.print("downloads");
		assertEquals("ActivityMangaDownloads", host.top().getClass().getSimpleName());
		assertTrue(downloads, downloads.contains("#name \"星海旅人\""));
	}
}
