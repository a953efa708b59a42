package cn.elvetro.manga.ui.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.elvetro.manga.logic.DownloadDbHelper;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.service.DownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HDViewUserDownloadGridTest {

	@Test
	public void resumingWithoutStorageOnlyWarns() {
		DownloadDbHelper.init(RuntimeEnvironment.getApplication());
		DownloadInfoDb.getInstance().insertDownload(7, 5, 10, 0, 4, "Book", "c1", 0, null, 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HDViewUserDownloadGrid grid = new HDViewUserDownloadGrid(activity, null);
		grid.initView();
		grid.downloadService = new DownloadManager();
		grid.reloadList();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		// the paused comic's actions: details, resume, delete
		HDViewUserDownloadGrid.showMangaActions(grid, 7);
		ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("继续下载", actions.getAdapter().getItem(1));
		shadowOf(actions).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();

		TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("存储卡不可用", warning.getText().toString());
		assertEquals(4, DownloadInfoDb.getInstance().getInfo(7, 5).status);
	}
}
