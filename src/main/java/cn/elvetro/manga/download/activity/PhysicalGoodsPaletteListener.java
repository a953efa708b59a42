package cn.elvetro.manga.download.activity;

import androidx.palette.graphics.Palette;

import app.support.ImageRequest2;

/**
 * Colours the physical-goods top bar from an image's palette, using the muted swatch. When the
 * palette has no muted swatch, the image_placeholder colour is used instead. Alpha is then set to
 * 0, so the bar starts transparent; a palette failure leaves the bar untouched.
 */
class PhysicalGoodsPaletteListener implements ImageRequest2.PaletteCallback {
    final ActivityPhysicalGoods activity;

    PhysicalGoodsPaletteListener(ActivityPhysicalGoods activityPhysicalGoods) {
        this.activity = activityPhysicalGoods;
    }

    @Override // app.support.ImageRequest2.PaletteCallback
    public void onPaletteReady(Palette palette) {
        // 2131099889 is R.color.image_placeholder
        this.activity.topBar.setBackgroundColor(palette.getMutedColor(this.activity.getResources().getColor(2131099889)));
        this.activity.topBar.setBackgroundAlpha(0.0f);
    }

    @Override // app.support.ImageRequest2.PaletteCallback
    public void onPaletteFailed() {
    }
}
