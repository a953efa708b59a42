/*
 * Queries the device's MediaStore for images and groups them into albums by bucket, then puts an
 * extra album holding every image at the front. The single shared instance needs init with a
 * Context before getAlbums; without it, the null resolver or context fails the call. getAlbums
 * clears the bucket map and runs loadImages, which first fills the thumbnail map. It then sorts
 * each album's items in the requested order, ranks the albums and prepends the combined album. The
 * synchronized methods share the instance lock, so only one load touches the maps at a time.
 */
package cn.elvetro.manga.md.model.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.cache.ImageComparator;
import app.cache.RankComparator;
import app.cache.TimeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumManager {
    private ContentResolver resolver;
    private Context context;

    private static AlbumManager instance = new AlbumManager();

    /**
     * Maps an image id, as a decimal string, to its thumbnail file path. This class only adds or
     * overwrites entries and never clears them, so they carry over between calls.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    /**
     * Maps a bucket id to its album; getAlbums empties it before each reload.
     */
    HashMap<String, AlbumBucket> albums = new HashMap<String, AlbumBucket>();

    private AlbumManager() {
    }

    private synchronized void loadImages() {
        loadThumbnails();
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
        };

        // Rows arrive sorted by display name, descending, and items are added in that order until
        // getAlbums re-sorts them.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_display_name desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int pathCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucketIdCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                do {
                    String id = cursor.getString(idCol);
                    String imagePath = cursor.getString(pathCol);
                    String name = cursor.getString(nameCol);
                    String title = cursor.getString(titleCol);
                    String size = cursor.getString(sizeCol);
                    String bucketId = cursor.getString(bucketIdCol);
                    String bucketName = cursor.getString(bucketNameCol);
                    long dateModified = cursor.getLong(dateCol);
                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.valueOf(id));
                    // Rows with no file path or name are skipped before the bucket lookup, so a
                    // bucket with no usable rows never gets an album.
                    if (imageUri == null || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(name))
                        continue;
                    String imageUriStr = imageUri.toString();
                    AlbumBucket album = albums.get(bucketId);
                    if (album == null) {
                        album = new AlbumBucket();
                        albums.put(bucketId, album);
                        album.items = new ArrayList<ImageItem>();
                        album.name = bucketName;
                        // The album path is the folder of the first kept image. For example,
                        // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera, while a path whose
                        // only separator is at index 0, or that has none, gives "".
                        int splitChar = imagePath.lastIndexOf(File.separatorChar);
                        if (splitChar > 0) {
                            album.path = imagePath.substring(0, splitChar);
                        } else {
                            album.path = "";
                        }
                    }

                    album.count++;

                    ImageItem imageItem = new ImageItem();
                    imageItem.id = id;
                    // path holds the content URI string, not the file path; thumbnailPath is null
                    // when no thumbnail row matched this id.
                    imageItem.path = imageUriStr;
                    imageItem.thumbnailPath = thumbnailPaths.get(id);
                    imageItem.name = name;
                    imageItem.time = dateModified;
                    album.items.add(imageItem);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static AlbumManager getInstance() {
        return instance;
    }

    private synchronized void loadThumbnails() {
        String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, unlike the getColumnIndexOrThrow
                // calls in loadImages.
                int imageIdCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int imageId = cursor.getInt(imageIdCol);
                    String path = cursor.getString(dataCol);
                    // The int id is turned back into a string so that it matches the string ids
                    // read in loadImages.
                    thumbnailPaths.put("" + imageId, path);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public synchronized List<AlbumBucket> getAlbums(int sortType) {
        albums.clear();
        loadImages();

        ArrayList<AlbumBucket> result = new ArrayList<AlbumBucket>();
        // With no images, an empty list is returned and no combined album is added.
        if (albums.size() > 0) {
            AlbumBucket allAlbum = new AlbumBucket();
            allAlbum.name = context.getString(R.string.album_all_images);
            allAlbum.items = new ArrayList<ImageItem>();
            for (Map.Entry<String, AlbumBucket> entry : albums.entrySet()){
                result.add(entry.getValue());
                try {
                    // sortType 0 selects ImageComparator and any other value selects
                    // TimeComparator. If sort throws IllegalArgumentException for an inconsistent
                    // comparator, the error is printed and the list may stay partly sorted.
                    Collections.sort(result.get(result.size()-1).items, sortType == 0 ? new ImageComparator() : new TimeComparator());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Ranking happens before the combined album is built, so its items are gathered in
                // ranked album order and then re-sorted below.
                Collections.sort(result, new RankComparator());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            for (AlbumBucket album : result){
                allAlbum.items.addAll(album.items);
                // The count comes from each list's size, so albums of 3 and 5 images give a
                // combined count of 8.
                allAlbum.count += album.items.size();
            }

            // The combined album is inserted after ranking, so it always stays at index 0.
            result.add(0, allAlbum);
            try {
                Collections.sort(result.get(0).items, sortType == 0 ? new ImageComparator() : new TimeComparator());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Must run before getAlbums; the context also supplies the combined album's name string.
     */
    public void init(Context context){
        this.context = context;
        this.resolver = context.getContentResolver();
    }
}
