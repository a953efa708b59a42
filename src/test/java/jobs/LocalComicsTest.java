package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** A folder of pictures, picked through the system's folder picker, is listed, browsed and read from the picture tapped; a picture tapped in a folder list is not opened as a folder. */
@RunWith(host.ServerRunner.class)
public class LocalComicsTest {

	/** The reader's page view: the one plain ImageView on its screen. */
	private static ImageView pageView(View v) {
		if (v.getClass() == ImageView.class) return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = pageView(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void readsAPickedFolderOfPictures() throws Exception {
		AppHost host = new AppHost();
		host.start();
		for (String step : ("put:Comics/海边日记/1.jpg=stubs/server/data/img/101/1/1.jpg;put:Comics/海边日记/2.jpg=stubs/server/data/img/101/1/1.jpg;"
				+ "put:Comics/海边日记/3.jpg=stubs/server/data/img/101/1/1.jpg;tap:button1;allow;wait:5000;tap:skip_tv;tap:menu;tap:mdd_local_manga").split(";")) host.step(step);
		assertTrue(host.print("local list").contains("添加本地漫画"));
		host.step("tap:ll_add_manga");
		Activity list = host.top();
		// the user picks Comics/海边日记 in the system's folder picker
		host.step("pick:Comics/海边日记");
		assertTrue(host.print("picked").contains("海边日记"));

		host.step("tap:@海边日记");
		host.settle(2000);
		String detail = host.print("detail");
		assertEquals("ActivityLocalMangaDetail", host.top().getClass().getSimpleName());
		assertTrue(detail, detail.contains("1.jpg") && detail.contains("2.jpg"));

		host.step("scroll:item_list");
		host.step("tap:@3.jpg");
		host.settle(3000);
		String reader = host.print("reader");
		assertEquals("ActivityLocalReader", host.top().getClass().getSimpleName());
		// the tapped third picture shows: the page view holds it and its page is on the screen
		assertTrue(reader, reader.contains("\"3/3\""));
		ImageView page = pageView(host.top().getWindow().getDecorView());
		assertTrue(page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void tappedPictureIsNotOpenedAsAFolder() throws Exception {
		AppHost host = new AppHost();
		host.start();
		for (String step : ("put:Comics/海边日记/1.jpg=stubs/server/data/img/101/1/1.jpg;put:Comics/海边日记/2.jpg=stubs/server/data/img/101/1/2.jpg;"
				+ "tap:button1;allow;wait:5000").split(";")) host.step(step);
		String folder = android.os.Environment.getExternalStorageDirectory().getPath() + "/Comics/海边日记";
		host.step("open:cn.elvetro.manga.ui.ActivityLocalManga2,path_key=" + folder);
		host.settle(1500);
		host.step("tap:@1.jpg");
		host.settle(1500);
		// the folder stays open with its pictures listed
		String list = host.print("picture tapped");
		assertTrue(list, list.contains("#path \"" + folder + "\"") && list.contains("#filelist_item_title \"2.jpg\""));
	}
}
