/*
 * Touch handler for a TextView that holds ReplySpan spans. Pressing a span highlights it and
 * selects its text, and moving off it or lifting clears both. The event is claimed only while a
 * span stays selected.
 */
package app.support2;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovement extends LinkMovementMethod {
    private ReplySpan selectedSpan;

    /**
     * setMovementMethod makes the view focusable and clickable again, so these flags must be
     * cleared after it, leaving the spans as the only touch targets.
     */
    public static void install(TextView tv) {
        tv.setMovementMethod(new SpanClickMovement());
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    private SpanClickMovement() {
    }

    private ReplySpan findTouchedSpan(TextView widget,
                                      Spannable buffer,
                                      MotionEvent event) {
        // Maps the touch to a text offset; for example, x=50 with 10px of left padding and no
        // scroll becomes 40 in layout coordinates.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // When several spans overlap the offset, only the first one returned is used.
        ReplySpan[] link = buffer.getSpans(off, off, ReplySpan.class);
        if (link.length > 0) {
            return link[0];
        }
        return null;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectedSpan = findTouchedSpan(widget, buffer, event);
            if (selectedSpan != null) {
                selectedSpan.setHighlighted(true);
                Selection.setSelection(buffer, buffer.getSpanStart(selectedSpan), buffer.getSpanEnd(selectedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ReplySpan span = findTouchedSpan(widget, buffer, event);
            // Sliding onto other text or another span drops the selection, and sliding back does
            // not restore it.
            if (selectedSpan != null && span != selectedSpan) {
                selectedSpan.setHighlighted(false);
                selectedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // UP, CANCEL and any other action clear the state before super runs, so these events
            // always return false.
            if (selectedSpan != null) {
                selectedSpan.setHighlighted(false);
            }
            selectedSpan = null;
            Selection.removeSelection(buffer);
        }

        boolean ret = super.onTouchEvent(widget, buffer, event);

        // Claims the event only while a span is selected, so touches elsewhere reach the parent.
        return ret && selectedSpan != null;
    }
}
