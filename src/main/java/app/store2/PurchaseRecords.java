/*
 * Keeps purchase records in memory and in "manga_purchase_records.txt" under CacheFiles. load must
 * run first: it sets the file and reads records from it. Each save replaces the record with the
 * same manga and chapter ids and rewrites the whole file. Lookups and saves lock on the record
 * set.
 */
package app.store2;

import android.content.Context;

import app.files.CacheFiles;
import cn.elvetro.manga.md.model.ReadRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PurchaseRecords {
    private static PurchaseRecords instance = new PurchaseRecords();
    /**
     * Also used as the lock for find and save.
     */
    private final Set<ReadRecord> records = new HashSet<>();
    /**
     * Null until load runs; writeRecords and delete use it.
     */
    private File file;

    private PurchaseRecords() {
    }

    /**
     * One record per line as manga id, chapter id and timestamp, for example "12,340,5000".
     */
    private String toLine(ReadRecord record) {
        return record.mangaId + "," + record.chapterId + "," + record.timestamp;
    }

    public static PurchaseRecords getInstance() {
        return instance;
    }

    /**
     * Overwrites the file with every record in the set's iteration order, putting newLine between
     * records but not after the last. I/O errors are ignored.
     */
    private void writeRecords() {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            int index = 0;
            for (ReadRecord record : records) {
                if (index != 0) {
                    writer.newLine();
                }
                String line = toLine(record);
                writer.write(line);
                ++index;
            }
            writer.flush();
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Matches on manga and chapter id only and ignores the timestamp. It returns null when nothing
     * matches.
     */
    public ReadRecord find(int mangaId, int chapterId) {
        synchronized (records) {
            for (ReadRecord record : records) {
                if (record.mangaId == mangaId && record.chapterId == chapterId) {
                    return new ReadRecord(record);
                }
            }
            return null;
        }
    }

    /**
     * Lines that do not split into exactly three parts are skipped. Only IOException is caught, so
     * a non-numeric field throws NumberFormatException out of load. Records already held are kept.
     */
    public void load(Context context) {
        context = context.getApplicationContext();
        file = CacheFiles.getFile(context, "manga_purchase_records.txt");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                if (parts.length != 3) {
                    continue;
                }
                int mangaId = Integer.valueOf(parts[0]);
                int chapterId = Integer.valueOf(parts[1]);
                long timestamp = Long.valueOf(parts[2]);
                ReadRecord record = new ReadRecord(mangaId, chapterId, timestamp);
                records.add(record);
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Always returns true, whatever happens in writeRecords.
     */
    public boolean save(ReadRecord record) {
        synchronized (records) {
            // This calls find while already holding the records lock, which works because Java
            // monitors are reentrant.
            ReadRecord match = find(record.mangaId, record.chapterId);
            if (match != null) {
                // find() returns a copy, so the stored entry is replaced
                Iterator<ReadRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    ReadRecord stored = iterator.next();
                    // Removes every stored entry with this pair, not only the first.
                    if (stored.mangaId == record.mangaId && stored.chapterId == record.chapterId) {
                        iterator.remove();
                    }
                }
            }
            records.add(record);
            // Runs inside the lock, so two saves cannot write the file at the same time.
            writeRecords();
            return true;
        }
    }
}
