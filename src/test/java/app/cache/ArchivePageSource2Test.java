package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.elvetro.common.uncompress.FileHeader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArchivePageSource2Test {

	@Test
	public void pageDecodesInLayoutModeZero() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		// an opened archive holding one tall page; PageNavigator opens it with layout mode 0
		ArchivePageSource3 archive = new ArchivePageSource3() {
			@Override
			public Stream readEntry(Object e) {
				Stream s = new Stream();
				s.stream = new ByteArrayInputStream(bytes);
				return s;
			}
		};
		FileHeader page = new FileHeader();
		page.name = "01.png";
		ArchivePageSource2 source = new ArchivePageSource2();
		ReflectionHelpers.setField(source, "archive", archive);
		ReflectionHelpers.<List<Object>>getField(source, "entries").add(page);

		PageBitmap result = source.getPage(0);
		assertEquals(0, result.index);
		assertNotNull(result.bitmap);
		assertEquals(60, result.bounds.height());
		assertEquals(1, source.getPage(1).index);
	}
}
