/*
 * Loads an image by URL through ImageLoader.loadBitmap, extracts a Palette from the decoded
 * bitmap, and reports the palette or a failure to a PaletteCallback. The callback runs on the main
 * thread via AppConstants.runOnUiThread. loadPalette starts the work, and the inner listener does
 * the extraction on whichever thread delivers the bitmap.
 */
package app.support;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public class ImageRequest2 {

    private String imageUrl;

    private PaletteCallback listener;

    public ImageRequest2(String imageUrl, PaletteCallback listener) {
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    public void loadPalette() {
        ImageLoader.loadBitmap(imageUrl, new PaletteCallback2());
    }

    private class PaletteCallback2 implements ImageLoadListener {

        @Override
        public void onFailure() {
            if (listener != null) {
                AppConstants.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaletteFailed();
                    }
                });
            }
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            // Generation runs synchronously on the delivering thread, before the listener null
            // check, so it happens even when nobody will receive the result.
            final Palette palette = new Palette.Builder(bitmap).generate();
            if (listener != null) {
                AppConstants.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaletteReady(palette);
                    }
                });
            }
        }
    }

    public interface PaletteCallback {

        void onPaletteReady(Palette palette);

        void onPaletteFailed();
    }
}
