package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import host.AppHost;

/** J13: a folder of pictures, picked through the system's folder picker, is listed, browsed and read: its first picture shows. */
@RunWith(host.ServerRunner.class)
public class LocalComicsTest {

	/** The system's documents provider for device storage, as the folder picker hands it on (Robolectric's resolver asks providers in the 5-argument form). */
	public static class StorageDocs extends ContentProvider {
		private void row(MatrixCursor c, String id) {
			File f = new File(Environment.getExternalStorageDirectory(), id);
			MatrixCursor.RowBuilder r = c.newRow();
			for (String col : c.getColumnNames()) {
				r.add(col.equals(Document.COLUMN_DOCUMENT_ID) ? id : col.equals(Document.COLUMN_DISPLAY_NAME) ? f.getName()
						: col.equals(Document.COLUMN_MIME_TYPE) ? (f.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg") : null);
			}
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			String id = DocumentsContract.getDocumentId(uri);
			MatrixCursor c = new MatrixCursor(p);
			if (!uri.getPath().endsWith("/children")) row(c, id);
			else for (String n : new File(Environment.getExternalStorageDirectory(), id).list()) row(c, id + "/" + n);
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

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
		File comic = new File(Environment.getExternalStorageDirectory(), "Comics/海边日记");
		comic.mkdirs();
		for (int i = 1; i <= 2; i++) Files.copy(new File("stubs/server/data/img/101/1/1.jpg").toPath(), new File(comic, i + ".jpg").toPath());
		ProviderInfo info = new ProviderInfo();
		info.authority = "com.android.externalstorage.documents";
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.name = StorageDocs.class.getName();
		Robolectric.buildContentProvider(StorageDocs.class).create(info);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addOrUpdateProvider(info);
		pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

		AppHost host = new AppHost();
		host.start();
		for (String step : "tap:button1;allow;wait:5000;tap:skip_tv;tap:menu;tap:mdd_local_manga".split(";")) host.step(step);
		assertTrue(host.print("local list").contains("添加本地漫画"));
		host.step("tap:ll_add_manga");
		Activity list = host.top();
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
		// the user picks Comics/海边日记 in the system's folder picker
		Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(info.authority, "Comics/海边日记"));
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, picked);
		host.settle(500);
		assertTrue(host.print("picked").contains("海边日记"));

		host.step("tap:@海边日记");
		host.settle(2000);
		String detail = host.print("detail");
		assertEquals("ActivityLocalMangaDetail", host.top().getClass().getSimpleName());
		assertTrue(detail, detail.contains("1.jpg") && detail.contains("2.jpg"));

		host.step("tap:@1.jpg");
		host.settle(3000);
		String reader = host.print("reader");
		assertEquals("ActivityLocalReader", host.top().getClass().getSimpleName());
		// the first picture shows: the page view holds it and the page count is on the screen
		assertTrue(reader, reader.contains("\"1/2\""));
		ImageView page = pageView(host.top().getWindow().getDecorView());
		assertTrue(page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
	}
}
