/*
 * A TextView whose text can be split into per-word spans and whose touches go through a
 * SelectionMovementMethod; selection events reach an optional callback through
 * dispatchTextSelected.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class SelectedTextView extends TextView {
	public SelectedTextView(Context context) {
		super(context);
		init();
	}

	public SelectedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The view is passed as both arguments, and the field keeps the instance so clearSelection
		// can reach it.
		movementMethod = new SelectionMovementMethod(this, this);
		setMovementMethod(movementMethod);
	}

	SelectionMovementMethod movementMethod;

	@Override
	public boolean performLongClick() {
		// Consumes every long press, so the default TextView long-press handling never runs.
		return true;
	}

	public SpannableStringBuilder createHighlightedText(String text) {
		// Splits on single spaces; positionRange[i] holds the start and end of word i, with row 0
		// a sentinel ending at -1 so the first word starts at 0. Example: "ab cd" gives [0,2] and
		// [3,5].
		String[] words = text.split(" ");
		int[][] positionRange = new int[words.length + 1][2];
		positionRange[0][1] = -1;
		StringBuilder sb = new StringBuilder();
		int index = 1;
		for (String s : words) {
			sb.append(s).append(" ");
			positionRange[index][0] = positionRange[index - 1][1] + 1;
			positionRange[index][1] = positionRange[index][0] + s.length();
			index++;
		}
		// Drops the space appended after the last word so the text lines up with the spans.
		sb.deleteCharAt(sb.length() - 1);
		SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());

		for (int i = 1; i < positionRange.length; i++) {
			// One fresh WordSpan per word, covering exactly that word's characters.
			WordSpan span = new WordSpan(SelectedTextView.this);

			str.setSpan(span, positionRange[i][0], positionRange[i][1],
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}

	public void clearSelection() {
		movementMethod.clearSelection();
	}

	final void dispatchTextSelected(String text, boolean started) {
		// With no callback set, selection events are dropped.
		if (textSelectedCallback != null)
			textSelectedCallback.onTextSelected(text, started);
	}

	TextSelectedCallback textSelectedCallback;

	public void setOnTextSelectedCallback(TextSelectedCallback callback) {
		textSelectedCallback = callback;
	}
}
