package app.store2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.files.CacheFiles;
import cn.elvetro.manga.md.model.ReadRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseRecordsTest {

	@Test
	public void storedPurchasesLoadAndARepeatReplacesTheOldOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = CacheFiles.getFile(context, "manga_purchase_records.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("1,2,100\nbroken line\n3,4,5");
		writer.close();

		PurchaseRecords records = PurchaseRecords.getInstance();
		records.load(context);
		assertEquals(100, records.find(1, 2).timestamp);
		assertEquals(5, records.find(3, 4).timestamp);
		assertNull(records.find(2, 1));

		assertTrue(records.save(new ReadRecord(1, 2, 200)));
		assertEquals(200, records.find(1, 2).timestamp);
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.contains("1,2,200"));
	}
}
