/*
 * Rich-text EditText. setTextStyle toggles bold, italic, underline or strikethrough on the
 * selection using type codes 1 to 4. insertImage adds a picture as an ImageSpan over an
 * [img]...[/img] tag text. A toggle first checks, one character at a time, whether the whole
 * selection already has the style. If not, one span is added over the selection; if so, the
 * overlapping spans are removed and only their parts outside the selection are put back. While
 * attached, the view is its own TextWatcher. beforeTextChanged snapshots the text.
 * afterTextChanged then strips every character style except image spans whose tag points under the
 * app root directory, and appends the snapshot to a bounded history.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.elvetro.manga.logic.PathConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewPicAndTextEditor extends EditText implements TextWatcher {

    /**
     * Caps the history at 100 entries. When the cap is reached, the oldest snapshot is dropped
     * before a new one is added.
     */
    private int maxHistory = 100;
    private List<Editable> history = new LinkedList<Editable>();
    private SpannableStringBuilder previousText;

    public ViewPicAndTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Removes StyleSpans of the given style that intersect the selection, then re-adds their parts
     * outside it. For example, bold over 2..10 with selection 4..6 becomes bold over 2..4 and
     * 6..10. Spans of other styles are not touched.
     */
    private void toggleStyleSpan(int style) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable editable = getEditableText();
        StyleSpan[] spans = editable.getSpans(start, end, StyleSpan.class);
        ArrayList<SpanRange> ranges = new ArrayList<SpanRange>();
        for (StyleSpan span : spans) {
            if (span.getStyle() == style) { //目标样式
                // Start and end are read before removeSpan, because a span that has been removed
                // reports -1 for both.
                int s = editable.getSpanStart(span);
                int e = editable.getSpanEnd(span);
                ranges.add(new SpanRange(style, s, e));
                editable.removeSpan(span);
            }
        }
        for (SpanRange spanRange : ranges) {
            if (spanRange.isNonEmpty()) {
                if (spanRange.getStart() < start) {
                    editable.setSpan(new StyleSpan(style), spanRange.getStart(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanRange.getEnd() > end) {
                    editable.setSpan(new StyleSpan(style), end, spanRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Builds a string from each character in start..end that carries a StyleSpan of this style.
     * The result is true only when that string equals the selected text, meaning every character
     * had the style.
     */
    private boolean isStyleApplied(int style, int start, int end) {
        StringBuilder str = new StringBuilder();
        for (int i = start; i < end; i++) {
            Editable editable = getEditableText();
            StyleSpan[] spanArmys = editable.getSpans(i, i + 1, StyleSpan.class);
            for (StyleSpan span : spanArmys) {
                if (span.getStyle() == style) {
                    str.append(getEditableText().subSequence(i, i + 1).toString());
                    break;
                }
            }
        }
        String sel = getEditableText().subSequence(start, end).toString();
        return sel.equals(str.toString());
    }

    /**
     * Type 4 checks strikethrough, 3 underline, 2 italic and 1 bold. Any other type yields false.
     */
    private boolean isSpanTypeApplied(int type, int start, int end) {
        boolean typeApplied = false;
        switch (type) {
            case 4: {//中划线
                StringBuilder str = new StringBuilder();
                for (int i = start; i < end; i++) {
                    Editable editable = getEditableText();
                    StrikethroughSpan[] underlineSpans = editable.getSpans(i, i + 1, StrikethroughSpan.class);
                    if (underlineSpans.length > 0) {
                        str.append(getEditableText().subSequence(i, i + 1).toString());
                    }
                }
                String sel = getEditableText().subSequence(start, end).toString();
                typeApplied = sel.equals(str.toString());
            }
            break;
            case 3: {//下划线
                StringBuilder str = new StringBuilder();
                for (int i = start; i < end; i++) {
                    Editable editable = getEditableText();
                    UnderlineSpan[] underlineSpans = editable.getSpans(i, i + 1, UnderlineSpan.class);
                    if (underlineSpans.length > 0) {
                        str.append(getEditableText().subSequence(i, i + 1).toString());
                    }
                }
                String sel = getEditableText().subSequence(start, end).toString();
                typeApplied = sel.equals(str.toString());
            }
            break;
            case 2: {
                typeApplied = isStyleApplied(Typeface.ITALIC, start, end);
            }
            break;
            case 1: {
                typeApplied = isStyleApplied(Typeface.BOLD, start, end);
            }
        }
        return typeApplied;
    }

    /**
     * Does nothing unless the selection start is before its end, so a bare cursor is ignored. The
     * span classes are handled separately from the bold and italic codes, which go through
     * StyleSpan.
     */
    public void setTextStyle(int type) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable editable = getEditableText();

        if (start >= end) {
            return;
        }

        switch (type) {
            case 1: {//粗体
                boolean bold = isSpanTypeApplied(type, start, end);
                if (!bold) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the selection
                    // outside the new span.
                    editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    toggleStyleSpan(Typeface.BOLD);
                }
            }
            break;
            case 2: {//斜体
                boolean italic = isSpanTypeApplied(type, start, end);
                if (!italic) {
                    editable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    toggleStyleSpan(Typeface.ITALIC);
                }
            }
            break;
            case 3: {//下划线
                boolean underline = isSpanTypeApplied(type, start, end);
                if (!underline) {
                    editable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    start = getSelectionStart();
                    end = getSelectionEnd();
                    editable = getEditableText();
                    // Every UnderlineSpan intersecting the selection is removed, since there is no
                    // style value to filter on. Only the parts outside the selection come back.
                    UnderlineSpan[] spans = getEditableText().getSpans(start, end, UnderlineSpan.class);
                    ArrayList<SpanRange> ranges = new ArrayList<SpanRange>();
                    for (UnderlineSpan span : spans) {
                        int s = editable.getSpanStart(span);
                        int e = editable.getSpanEnd(span);
                        ranges.add(new SpanRange(s, e));
                        editable.removeSpan(span);
                    }
                    for (SpanRange spanRange : ranges) {
                        if (spanRange.isNonEmpty()) {
                            if (spanRange.getStart() < start) {
                                editable.setSpan(new UnderlineSpan(), spanRange.getStart(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (spanRange.getEnd() > end) {
                                editable.setSpan(new UnderlineSpan(), end, spanRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }

            }
            break;
            case 4: {//中划线
                boolean strikeThrough = isSpanTypeApplied(type, start, end);
                if (!strikeThrough) {
                    editable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    start = getSelectionStart();
                    end = getSelectionEnd();
                    editable = getEditableText();
                    // Same removal and re-adding as underline, applied to StrikethroughSpan.
                    StrikethroughSpan[] spans = getEditableText().getSpans(start, end, StrikethroughSpan.class);
                    ArrayList<SpanRange> ranges = new ArrayList<SpanRange>();
                    for (StrikethroughSpan span : spans) {
                        int s = editable.getSpanStart(span);
                        int e = editable.getSpanEnd(span);
                        ranges.add(new SpanRange(s, e));
                        editable.removeSpan(span);
                    }
                    for (SpanRange spanRange : ranges) {
                        if (spanRange.isNonEmpty()) {
                            if (spanRange.getStart() < start) {
                                editable.setSpan(new StrikethroughSpan(), spanRange.getStart(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (spanRange.getEnd() > end) {
                                editable.setSpan(new StrikethroughSpan(), end, spanRange.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * setText resets the cursor, so the selection is restored afterwards just past the new line
     * break. A cursor at 5 ends at 6.
     */
    public void insertLineBreak() {
        Editable editable = getEditableText();
        int start = getSelectionStart();
        editable.insert(start, "\n");
        setText(editable);
        setSelection(start + 1);
    }

    /**
     * Insert the selected picture to specific position
     */
    public void insertImage(String imgTag, Bitmap bitmap, int w, int h) {
        // Nothing happens unless the tag is non-empty and a bitmap is given.
        if (imgTag != null && imgTag.length() != 0 && bitmap != null) {
            Editable editable = getEditableText();
            int start = getSelectionStart();
            ImageSpan imgSapn = new ImageSpan(getContext(), bitmap, ImageSpan.ALIGN_BASELINE);
            // The drawable bounds fix the displayed image at w by h pixels, whatever the bitmap's
            // own size.
            imgSapn.getDrawable().setBounds(0, 0, w, h);
            // The image span covers the whole wrapped tag, so the tag text shows as the picture.
            // afterTextChanged keeps such a span only when the tag, once unwrapped and trimmed,
            // starts with PathConfig.getRootDir().
            imgTag = "[img]" + imgTag + "[/img]";
            SpannableString spannableString = new SpannableString(imgTag);
            spannableString.setSpan(imgSapn, 0, imgTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(start, spannableString);
            setText(editable);
            int modifyLength = spannableString.length();
            // Places the cursor after the inserted tag. At start 3 with tag "abc", the wrapped
            // text "[img]abc[/img]" is 14 characters long, so the cursor moves to 17.
            setSelection(start + modifyLength);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher is added on attach and removed on detach, so it is registered once per
        // attach.
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @SuppressWarnings("unused")
    @Override
    public void afterTextChanged(Editable s) {
        /**
         * Drop every character style except image spans whose tag still points into the app directory
         */

        SpannableStringBuilder newText = new SpannableStringBuilder(s);

        // The comparison uses plain strings, so an edit that changes only spans counts as
        // unchanged. In that case the stripping and history steps are skipped.
        if ((s != null && s.toString().equals(previousText.toString()))) {
            return;
        }

        if (s != null) {
            CharacterStyle[] spans = s.getSpans(0, s.length(), CharacterStyle.class);
            for (CharacterStyle span : spans) {
                if (span instanceof ImageSpan) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    String sel = s.subSequence(spanStart, spanEnd).toString();
                    // For example, "[img] /some/file[/img]" reduces to "/some/file" before the
                    // prefix check against the root directory.
                    if (!sel.replace("[img]", "").replace("[/img]", "").trim().startsWith(PathConfig.getRootDir())) {
                        s.removeSpan(span);
                    }
                } else {
                    // Every CharacterStyle that is not an ImageSpan is removed, including bold,
                    // italic, underline and strikethrough.
                    s.removeSpan(span);
                }
            }
        }

        // Removing index 0 drops the oldest snapshot, so the list keeps at most maxHistory
        // entries.
        if (history.size() >= maxHistory) {
            history.remove(0);
        }
        history.add(previousText);
        int historySize = history.size();
    }

    @SuppressWarnings("unused")
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The text is copied together with its spans, so later edits to the live text do not
        // change this snapshot.
        previousText = new SpannableStringBuilder(s);
    }

    @SuppressWarnings("unused")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * A start and end pair for a span. isNonEmpty is true when start is before end.
     */
    public class SpanRange {
        private int start;
        private int end;

        public SpanRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public boolean isNonEmpty() {
            return start < end;
        }

        // the style argument is accepted but not stored
        public SpanRange(int style, int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
