/*
 * Serves the entries of an opened archive as in-memory streams. open must run first, since it sets
 * archive and filePath, and it retries with a password from PasswordStore when the open status is
 * 3. listEntries returns the archive's FileHeader objects in natural name order and builds a
 * sorted ArchiveIndex for the file when none is stored. readEntry takes one of those headers,
 * extracts it into a MemoryFileWriter and keeps successful extractions in a name-keyed cache.
 * clear closes the archive and drops the cached extractions.
 */
package app.cache;

import android.text.TextUtils;
import android.util.Log;

import app.support2.MemoryFileWriter;
import cn.elvetro.common.uncompress.Archive;
import cn.elvetro.common.uncompress.ArchiveIndex;
import cn.elvetro.common.uncompress.FileHeader;
import cn.elvetro.common.util.PasswordStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class ArchivePageSource3 implements CacheInfo {

    /**
     * Holds PageRef objects for extracted entries, looked up by entry name, so a repeated
     * readEntry skips extraction.
     */
    private FileHandleCache cache = new FileHandleCache(3);
    private Archive archive = null;
    private String filePath = null;

    @Override
    public void clear() {
        if (archive != null) {
            archive.close();
            archive = null;
        }
        cache.clear();
    }

    @Override
    public Stream readEntry(Object e) {
        if (e == null) return null;

        // length carries the status: 1 until extraction runs, the extractFile result after it, or
        // 0 for a cache hit.
        Stream result = new Stream();
        result.length = 1;

        FileHeader item = (FileHeader) e;

        try {
            String entryPath = item.name;

            PageRef ref = (PageRef) cache.find(entryPath);
            if (ref == null) {
                final int size = (int) item.size;

                // Non-positive sizes return null rather than a zero-length buffer; this includes a
                // long size whose int cast wraps below one.
                if (size <= 0) {
                    return null;
                }
                ref = new PageRef();
                ref.name = entryPath;
                ref.writer = new MemoryFileWriter(null, size);
                ref.writer.allowPurging(false);

                OutputStream dest = ref.writer.getOutputStream();
                int ret = archive.extractFile(item, dest);

                if (ret == 3) {
                    //密码错误
                    PasswordStore store = PasswordStore.getInstance();
                    String password = store.getPassword(filePath);

                    // Without a stored password the status stays 3 and is reported through
                    // result.length.
                    if (!TextUtils.isEmpty(password)) {
                        archive.setPassword(password);
                        ret = archive.extractFile(item, dest);
                    }
                }
                dest.close();

                result.length = ret;

                // Only a zero status puts the buffer in the cache; any other status closes the
                // writer.
                if (ret == 0) {
                    cache.add(ref);
                } else {
                    ref.writer.close();
                }
            } else {
                result.length = 0;
            }

            result.stream = ref.writer.getInputStream();
        } catch (IOException ex) {

        }

        return result;
    }

    @Override
    public Object[] listEntries() {
        if (archive == null) {
            return null;
        }

        List<FileHeader> headers = archive.getFileHeaders();
        if (headers == null || headers.size() < 1) {
            return null;
        }

        int count = headers.size();
        String[] keys = new String[count];

        // Maps each name to its header position, so the sorted names can be turned back into
        // FileHeader objects.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        for (int i = 0; i < headers.size(); i++) {
            String name = headers.get(i).name.toString();
            keys[i] = name;
            hashMap.put(keys[i], i);
        }

        // When no readable sorted index exists, the names are sorted and the headers are written
        // to the index in that order; otherwise keys keep the archive's header order.
        ArchiveIndex idx = new ArchiveIndex(filePath);
        if (!idx.canReadIndex() || !idx.isSorted()) {
            idx.setSorted(true);

            try {
                // If the comparator makes the sort throw IllegalArgumentException, the exception
                // is swallowed and keys keep whatever order the sort left.
                Arrays.sort(keys, new NaturalOrderComparator());
            } catch (IllegalArgumentException e) {
            }

            for (int i = 0; i < count; i++) {
                String key = keys[i];
                Integer nIndex = hashMap.get(key);

                FileHeader header = headers.get(nIndex);
                idx.appendHeader(header);
            }
            idx.saveIndex();
        }

        Object[] results = new Object[headers.size()];
        for (int i = 0; i < count; i++) {
            String key = keys[i];
            Integer nIndex = hashMap.get(key);

            FileHeader header = headers.get(nIndex);
            results[i] = header;
        }
        Log.v("extract", "all end");

        return results;
    }

    @Override
    public int open(String path) {
        // filePath is stored only when an Archive is found; a null Archive returns status 1.
        archive = Archive.getArchive(path);

        if (archive == null) {
            return 1;
        } else {
            filePath = path;

            int status = archive.open();
            if (status == 3) {
                //密码错误
                PasswordStore store = PasswordStore.getInstance();
                String password = store.getPassword(path);

                if (!TextUtils.isEmpty(password)) {
                    archive.setPassword(password);
                    status = archive.open();
                }
            }
            return status;
        }
    }
}
