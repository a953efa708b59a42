package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

/**
 * Receives a ticket's QR code bitmap, keyed by the ticket id.
 */
public interface BitmapListener {
    void onQRCodeReady(String ticketId, Bitmap bitmap);
}
