package cn.elvetro.manga.md.widget;

import android.content.Context;

import cn.elvetro.manga.md.model.ChapterOrder;

/**
 * The pay view of the detail screen's pay dialog: the chapter pay layout for one chapter, which
 * tells its listener the chapter that was paid.
 */
public class ChapterPayView extends ChapterPayLayout {

    public interface OnPayForChapterListener {
        void onChapterPaid(int chapterId);
    }

    public ChapterPayView(Context context) {
        super(context, false, false);
    }

    /**
     * The layout asks the server for the chapter's price and the user's balance itself.
     */
    public void setChapter(int mangaId, int chapterId, int price, int balance, String mangaName) {
        ChapterOrder order = new ChapterOrder();
        order.mid = mangaId;
        order.cid = chapterId;
        order.mangaName = mangaName;
        order.priceBuka = price;
        order.balance = balance;
        bindChapter(order, false);
    }

    public void setOnPayForChapterListener(final OnPayForChapterListener listener) {
        setPayForChapterListener(new PayForChapterListener() {
            @Override
            public void onPayingChanged(int status) {
            }

            @Override
            public void onChapterPaid(int chapterId) {
                listener.onChapterPaid(chapterId);
            }

            @Override
            public void onPayStateChanged(int status) {
            }

            @Override
            public void onPayStart() {
            }
        });
    }
}
