/*
 * Vertical placeholder for an empty list, showing a message on a light gray background. The
 * message text forwards touches to an EmptyViewTouchListener built with this view, and
 * setEmptyContent replaces the message.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

public class RecyclerViewEmptyView extends LinearLayout {
    private TextView emptyText;

    public RecyclerViewEmptyView(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_recycler_empty_view, this, true);
        setBackgroundColor(this.getResources().getColor(R.color.lightGray));
        emptyText = (TextView) findViewById(R.id.text_empty);
        // The listener is on the text only, so touches elsewhere in the placeholder are not routed
        // to it.
        emptyText.setOnTouchListener(new EmptyViewTouchListener(this));
    }

    public void setEmptyContent(String text) {
        this.emptyText.setText(text);
    }
}
