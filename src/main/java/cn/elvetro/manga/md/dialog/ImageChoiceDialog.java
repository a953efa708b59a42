/*
 * Shows two image options and reports which one is tapped, as an index, through an IndexListener.
 * The constructor inflates the layout and attaches one shared click listener to both images. That
 * listener turns the tapped view's id into 0 or 1.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.elvetro.manga.logic.IndexListener;

public class ImageChoiceDialog extends BaseDialog{
    private ImageView firstOption;
    private ImageView secondOption;

    private IndexListener listener;

    /**
     * The listener is read at click time, so it may be set before or after construction. If none
     * is set, taps are ignored.
     */
    public void setOptionListener(IndexListener listener) {
        this.listener = listener;
    }

    public ImageChoiceDialog(Context context) {
        super(context);
        setContentView(2131493033);
        firstOption = (ImageView) findViewById(2131296949);
        secondOption = (ImageView) findViewById(2131296950);
        firstOption.setOnClickListener(clickListener);
        secondOption.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first image reports 0 and the second reports 1. Neither case dismisses the
            // dialog.
            switch (v.getId()) {
                case 2131296949:
                    if (listener != null) {
                        listener.onIndexChanged(0);
                    }
                    break;

                case 2131296950:
                    if (listener != null) {
                        listener.onIndexChanged(1);
                    }
                    break;
            }

        }
    };
}
