/*
 * Saves a bitmap as a PNG in the shared image collection, as an RxJava source. subscribe inserts a
 * MediaStore row in a subfolder of Pictures with name, title and type, opens the row's output
 * stream, compresses the bitmap into it, then signals onComplete or onError and closes the stream.
 */
package app.support2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

final class MediaStoreSaver implements ObservableOnSubscribe<Object> {
    final String title;
    final int pageIndex;
    final Context context;
    final Bitmap bitmap;

    MediaStoreSaver(String title, int pageIndex, Context context, Bitmap bitmap) {
        this.title = title;
        this.pageIndex = pageIndex;
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> e) throws Exception {
        // Title "Foo" and page 3 give "Foo_第3页.png", which serves as both display name and
        // description.
        String fileName = String.format("%s_第%d页.png", title, pageIndex);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/示例保存图片");

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(external, values);

        OutputStream out = null;

        try {
            // When insert or openOutputStream returns null, the error callback is called
            // so the subscriber is always told the outcome.
            if (insertUri != null) {
                out = resolver.openOutputStream(insertUri);
            }

            if (out != null) {
                // The boolean result of compress is not checked, so completion is signalled once
                // the call returns.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                e.onComplete();
            } else {
                e.onError(new IOException("Unable to open output for " + fileName));
            }

        } catch (IOException ioe) {
            // Only IOException is routed here; other exceptions leave subscribe as thrown.
            e.onError(ioe);
        } finally {
            if (out != null) {
                try {
                    // Close failures are ignored because the outcome has already been signalled.
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
