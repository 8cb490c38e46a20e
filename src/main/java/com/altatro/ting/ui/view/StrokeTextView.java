/*
 * Draws text with a black outline by pairing this view with a second TextView built from the same
 * attributes. The second view paints the text with a 4-pixel stroke, and this view then paints the
 * filled text with a black shadow on top. Text, size and layout params set through this class go
 * to both views. Measure, layout and draw are passed on to the second view by hand, since it has
 * no parent.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 带描边的文字TEXTVIEW
 *
 */
public class StrokeTextView extends TextView {

	private TextView strokeView = null;

	public StrokeTextView(Context context) {
		super(context);
		strokeView = new TextView(context);
		initStroke();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeView = new TextView(context, attrs);
		initStroke();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeView = new TextView(context, attrs, defStyle);
		initStroke();
	}

	public void setStrokeText(int id) {
		setText(id);
		strokeView.setText(id);
	}

	public void setStrokeText(CharSequence text) {
		setText(text);
		strokeView.setText(text);
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		strokeView.setTextSize(size);
	}

	/**
	 * Gravity is copied only once here, so a later setGravity on this view does not reach the
	 * outline.
	 */
	public void initStroke() {

		final TextPaint strokePaint = strokeView.getPaint();
		strokePaint.setStrokeWidth(4);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeView.setTextColor(Color.BLACK);
		strokeView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		CharSequence oldText = strokeView.getText();
		// Picks up text set with plain setText, so the outline matches before both views are
		// measured with the same specs.
		if (oldText == null || !oldText.equals(getText())) {
			strokeView.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text set directly on this view without a new measure is copied to the outline here.
		if (!getText().equals(strokeView.getText())) {
			strokeView.setText(getText());
		}
		strokeView.draw(canvas);

		// The fill style and a 20-pixel black shadow are applied on every draw, just before the
		// superclass paints the filled text over the outline.
		getPaint().setStyle(Paint.Style.FILL);
		getPaint().setShadowLayer(20, 0, 0, Color.BLACK);

		super.onDraw(canvas);
	}

}
