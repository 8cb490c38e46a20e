/*
 * Turns touches on a text view into whole-word selections. A touch down picks the WordSpan under
 * the finger as the anchor, and each move or lift selects every span lying fully between the
 * anchor and the word now under the finger. After each such event, the joined selected text goes
 * to the target view, flagged as still in progress until the finger lifts. Selection state lives
 * in the spans themselves, so select, selectedText and clearSelection all scan the spans rather
 * than keep a range.
 */
package com.altatro.ting.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Selects whole words of a SelectedTextView by touch: the word pressed, and every word up to the
 * one the finger moves to. It reports the selection to the target view while it grows and when
 * the finger is lifted.
 */
public class SelectionMovementMethod extends LinkMovementMethod {
    private final SelectedTextView view;
    private final SelectedTextView target;
    /**
     * The span pressed at touch down. It is null outside a gesture, or when the press missed every
     * word.
     */
    private WordSpan anchor;

    public SelectionMovementMethod(SelectedTextView view, SelectedTextView target) {
        this.view = view;
        this.target = target;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions, such as a cancel or a second pointer, are left to the default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return false;
        }
        WordSpan word = wordAt(widget, text, event);
        if (action == MotionEvent.ACTION_DOWN) {
            clearSelection();
            anchor = word;
        }
        // If the press landed off any word, the rest of the gesture is ignored.
        if (anchor == null) return false;
        // A move over a gap between words keeps the last selection instead of clearing it.
        if (word != null) select(text, anchor, word);
        target.dispatchTextSelected(selectedText(text), action != MotionEvent.ACTION_UP);
        // Clearing the anchor here means the next gesture must start with a new press.
        if (action == MotionEvent.ACTION_UP) anchor = null;
        return true;
    }

    private static WordSpan wordAt(TextView widget, Spannable text, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        // Converts view coordinates into layout coordinates by removing the padding and adding
        // back the scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // Empty spans are skipped, so only a span that covers characters counts as a hit.
        for (WordSpan span : text.getSpans(offset, offset, WordSpan.class))
            if (text.getSpanStart(span) < text.getSpanEnd(span)) return span;
        return null;
    }

    /** Selects the words from one span to the other, in either order. */
    private static void select(Spannable text, WordSpan from, WordSpan to) {
        // Takes the union of both words' ranges. An anchor at 10–15 and a current word at 0–4 give
        // 0–15, and every span fully inside that range is selected.
        int start = Math.min(text.getSpanStart(from), text.getSpanStart(to));
        int end = Math.max(text.getSpanEnd(from), text.getSpanEnd(to));
        for (WordSpan span : text.getSpans(0, text.length(), WordSpan.class))
            span.setSelected(text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end);
    }

    private static String selectedText(Spannable text) {
        int start = -1, end = -1;
        for (WordSpan span : text.getSpans(0, text.length(), WordSpan.class)) {
            if (!span.selected) continue;
            // The first selected span seeds start. After that, the code keeps the smallest start
            // and the largest end.
            start = start < 0 ? text.getSpanStart(span) : Math.min(start, text.getSpanStart(span));
            end = Math.max(end, text.getSpanEnd(span));
        }
        // With no span selected, start stays -1 and the result is "".
        return start < 0 ? "" : text.subSequence(start, end).toString();
    }

    public void clearSelection() {
        // Works on the view's own text. A text that is not Spannable has no spans to clear.
        CharSequence text = view.getText();
        if (text instanceof Spannable)
            for (WordSpan span : ((Spannable) text).getSpans(0, text.length(), WordSpan.class))
                span.setSelected(false);
    }
}
