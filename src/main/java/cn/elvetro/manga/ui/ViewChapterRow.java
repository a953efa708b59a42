/*
 * Holds a row of four chapter cells, each a FrameLayout with a text button and an icon. The
 * constructor only allocates the arrays. bindViews or bindViewsHideLast must be called once the
 * child views exist, or the arrays stay full of nulls.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewChapterRow extends LinearLayout {
    /**
     * The order of these ids sets the index of each cell in buttons and icons.
     */
    private int layoutIds[] = {R.id.layButton1, R.id.layButton2, R.id.layButton3, R.id.layButton4};

    public Button buttons[];
    public ImageView icons[];

    public ViewChapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new Button[4];
        icons = new ImageView[4];
    }

    public void bindViews() {
        int idIcon = R.id.ivIcon, idBtn = R.id.btnText;
        for (int i = 0; i < 4; i++) {
            FrameLayout fl = (FrameLayout) findViewById(layoutIds[i]);
            buttons[i] = (Button) fl.findViewById(idBtn);
            icons[i] = (ImageView) fl.findViewById(idIcon);
        }
    }

    public void bindViewsHideLast(boolean showLast) {
        int idIcon = R.id.ivIcon, idBtn = R.id.btnText;
        for (int i = 0; i < 4; i++) {
            FrameLayout fl = (FrameLayout) findViewById(layoutIds[i]);
            buttons[i] = (Button) fl.findViewById(idBtn);
            icons[i] = (ImageView) fl.findViewById(idIcon);
            // The fourth cell is still bound when it is hidden, so buttons[3] and icons[3] are
            // never null after this call.
            if (i == 3 && !showLast) {
                fl.setVisibility(View.GONE);
            }
        }
    }

}
