package app.support2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import cn.elvetro.manga.md.model.album.ImageItem;
import cn.elvetro.manga.ui.BukaApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Helpers for content (document) URIs, the status bar, the user agent and the WeChat app id.
 */
public class DocumentUtils {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    // A document URI stands for one source itself, as a file does
    public static boolean isFilePath(String path) {
        return isContentUri(path) || new File(path).isFile();
    }

    // A tree URI (picked folder) gives a tree document, anything else a single document
    public static DocumentFile getDocumentFile(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri)) {
            return DocumentFile.fromTreeUri(BukaApp.instance, uri);
        }
        return DocumentFile.fromSingleUri(BukaApp.instance, uri);
    }

    /**
     * The document with that URI: parentDir itself, as a tree URI of a document gives it, or one
     * of its children.
     */
    public static DocumentFile findDocument(DocumentFile parentDir, Uri uri) {
        if (parentDir.getUri().equals(uri)) {
            return parentDir;
        }
        for (DocumentFile file : parentDir.listFiles()) {
            if (file.getUri().equals(uri)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Returns null when the URI cannot be opened; the caller closes the stream.
     */
    public static InputStream openInputStream(Uri uri) {
        try {
            return BukaApp.instance.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static ImageItem getImageItem(Context context, Uri uri) {
        ImageItem item = new ImageItem();
        item.path = uri.toString();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    item.name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0) {
                    item.size = cursor.getLong(sizeIndex);
                }
            }
            cursor.close();
        }
        return item;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    // Lets the window draw the status bar background, so that its colour can be set
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initStatusBar(activity);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    // Dark status bar icons need API 23; false when they cannot be set
    public static boolean setDarkIcons(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static boolean clearDarkIcons(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * File path of a file or media URI, or null when the URI has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getWxAppId() {
        return WX_APP_ID;
    }
}
