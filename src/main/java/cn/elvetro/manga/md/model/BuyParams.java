/*
 * Plain holder for the manga, chapter, price and extra Bundle used to start a purchase.
 */
package cn.elvetro.manga.md.model;

import android.os.Bundle;

public class BuyParams {
    public int mangaId;
    public int chapterId;
    public int price;
    public Bundle extras;
}
