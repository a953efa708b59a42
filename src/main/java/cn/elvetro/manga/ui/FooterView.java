package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Footer of the detail screen's chapter grid: one row per author of the manga; a tapped row
 * opens that author's works. Rows are disabled while the screen is in download mode.
 */
class FooterView extends LinearLayout implements View.OnClickListener {
    final DetailFooterListener listener;

    FooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        listener = (DetailFooterListener) context;
    }

    void setData(int mangaId, ArrayList authors) {
        removeAllViews();
        for (Object author : authors) {
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(author));
            row.setPadding(30, 20, 30, 20);
            row.setOnClickListener(this);
            addView(row);
        }
    }

    void enable() {
        setChildrenEnabled(true);
    }

    void disable() {
        setChildrenEnabled(false);
    }

    private void setChildrenEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onAuthorClick(((TextView) v).getText().toString());
    }
}
