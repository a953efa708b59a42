/*
 * Picks a writable removable-storage root. It tries the KitKat-and-later secondary app directory
 * first, then the mount points from /etc/vold.fstab, then vold block-device entries in
 * /proc/mounts, then the first SECONDARY_STORAGE entry. All three fallbacks skip the primary
 * external storage directory. init must run first, because it stores the context and fills the
 * list the first fallback walks. Returns null when no candidate qualifies.
 */
package app.support2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.util.BukaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 查找可用的外置存储路径
 */
public class StorageLocator {
    /**
     * Created eagerly and shared by every caller.
     */
    private static StorageLocator INSTANCE = new StorageLocator();

    /**
     * Mount points whose vold.fstab label starts with "sdcard", filled by init.
     */
    private ArrayList<String> extraStoragePaths = new ArrayList<String>();
    private Context context;

    private StorageLocator() {

    }

    public static StorageLocator getInstance() {
        return INSTANCE;
    }

    private boolean isWritableDir(String path) {
        File f = new File(path);
        return f.exists() && f.isDirectory() && f.canRead() && f.canWrite();
    }

    public String findExternalStorage() {
        String path = null;
        Scanner scanner = null;

        String secondaryPath = null;
        if (BukaUtils.isKitKatOrLater()) {
            String external = BukaUtils.getSecondaryStoragePath(context);
            if (!TextUtils.isEmpty(external)) {
                // 向上四级目录得到存储根目录
                File f = new File(external).getParentFile().getParentFile()
                        .getParentFile().getParentFile();
                // Four parent steps turn, for example, /storage/X/Android/data/pkg/files into
                // /storage/X.
                secondaryPath = f.getAbsolutePath();
            }
        }

        if (!TextUtils.isEmpty(secondaryPath) && isWritableDir(secondaryPath)) {
            path = secondaryPath;
        }

        // Reached only when the secondary path is missing or not writable; each fallback returns
        // as soon as its pick passes isWritableDir.
        if (TextUtils.isEmpty(path)) {
            String internalSdcard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // The first writable directory from the list that is not the primary storage wins.
            for (int i = 0; i < extraStoragePaths.size(); i++) {
                String extraPath = extraStoragePaths.get(i);
                if (extraPath.equals(internalSdcard)) {
                    continue;
                }

                File f = new File(extraPath);
                if (f.isDirectory() && f.canWrite()) {
                    path = extraPath;
                    break;
                }
            }

            if (!TextUtils.isEmpty(path) && isWritableDir(path)) {
                return path;
            }

            path = null;
            try {
                File file = new File("/proc/mounts");
                String appStorage = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                if (file.exists()) {
                    scanner = new Scanner(file);

                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        // Mount lines look like "/dev/block/vold/x /mnt/sdcard2 vfat rw". The
                        // second field is kept only if its lower-cased text contains "sd" and
                        // neither it nor its canonical path equals the primary storage.
                        if (line.startsWith("/dev/block/vold/")) {
                            String[] lineElements = line.split(" ");
                            String element = lineElements[1];
                            File f = new File(element);

                            if (!TextUtils.isEmpty(element)
                                    && element.toLowerCase().contains("sd")
                                    && !element.equals(appStorage)
                                    && !f.getCanonicalPath().equals(appStorage)) {
                                if (f.exists() && f.isDirectory()
                                        && f.canRead() && f.canWrite()) {
                                    path = element;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                // Any failure while reading mounts leaves path null and moves on to the next
                // fallback, and the scanner is closed either way.
                if (scanner != null) {
                    scanner.close();
                }
            }

            if (!TextUtils.isEmpty(path) && isWritableDir(path)) {
                return path;
            }

            path = null;
            String appStorage = Environment
                    .getExternalStorageDirectory().getAbsolutePath();
            ArrayList<String> storageList = new ArrayList<String>();
            // A colon-separated list, such as "/storage/sdcard1:/storage/usbdisk"; existing
            // directories are kept in order.
            String sdcards = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(sdcards)) {
                String[] sdcardArray = sdcards.split(":");
                if (sdcardArray != null) {
                    for (String sdcard : sdcardArray) {
                        File f = new File(sdcard);
                        if (f.exists() && f.isDirectory()) {
                            storageList.add(sdcard);
                        }
                    }
                }
            }

            // Only the first kept entry is tried, so if it is the primary storage no other entry
            // is considered.
            if (storageList.size() >= 1) {
                String temp_path = storageList.get(0);
                if (!TextUtils.isEmpty(temp_path) && !appStorage.equals(temp_path)) {
                    File f = new File(temp_path);
                    if (f.exists() && f.isDirectory()) {
                        path = temp_path;
                    }
                }
            }

            if (!TextUtils.isEmpty(path) && isWritableDir(path)) {
                return path;
            }
        }

        // Null when every fallback failed; a writable secondary path also returns from here.
        return path;
    }

    /**
     * Must be called before findExternalStorage. Each "dev_mount" occurrence is read to the end of
     * its line and split on single spaces. For example, "dev_mount sdcard /mnt/sdcard auto
     * /devices/..." gives five tokens and adds /mnt/sdcard.
     */
    public void init(Context context) {
        this.context = context;
        String content = FileUtil.readTextFromPath("/etc/vold.fstab");
        if (content != "") {
            extraStoragePaths.clear();

            int pos = 0, endpos;
            while ((pos = content.indexOf("dev_mount", pos)) >= 0) {
                endpos = content.indexOf("\n", pos);
                if (endpos < 0) {
                    endpos = content.length();
                }
                String[] lines = content.substring(pos, endpos).split(" ");
                // Advancing to the line end keeps the search from finding the same "dev_mount"
                // again.
                pos = endpos;
                // Repeated spaces produce empty tokens, so only lines with single spaces between
                // fields match.
                if (lines.length >= 5 && lines[1].startsWith("sdcard")) {
                    extraStoragePaths.add(lines[2]);
                }
            }
        }
    }
}
