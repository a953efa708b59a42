package cn.elvetro.manga.ui;

import androidx.palette.graphics.Palette;

import app.support.ImageRequest2;

/**
 * Tints the app screen's top bar with the muted colour of the first preview image.
 */
class PalettePickListener implements ImageRequest2.PaletteCallback {
    final ActivityApp activity;

    PalettePickListener(ActivityApp activity) {
        this.activity = activity;
    }

    @Override
    public void onPaletteReady(Palette palette) {
        activity.topBar.setBackgroundColor(palette.getMutedColor(activity.getResources().getColor(R.color.image_placeholder)));
    }

    @Override
    public void onPaletteFailed() {
    }
}
