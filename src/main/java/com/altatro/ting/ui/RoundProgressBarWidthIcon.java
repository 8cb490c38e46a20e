/*
 * Draws a download button that shows an icon for its state and, while a download is under way, a
 * ring that fills clockwise with progress. setProgress and setState keep the state field and the
 * progress value in step. onDraw picks the icon from the progress: at 0 it shows the download
 * icon, or the pause icon when idle; at 100 it shows the play icon; values in between draw the
 * pause icon with the progress arc around it.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.altatro.ting.R;

public class RoundProgressBarWidthIcon extends HorizontalProgressBarWithNumber {

	/**
	 * Ring stroke width, set in onMeasure from the bar heights and added both to the measured size
	 * and to the ring radius.
	 */
	private int extraSpace;
	private int radius = dp2px(5);
	public ProgressState state = ProgressState.WAIT;

	public RoundProgressBarWidthIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both strokes share one width, so the filled arc exactly covers the background ring.
		reachedBarHeight = unreachedBarHeight;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);

		radius = (int) typedArray.getDimension(R.styleable.RoundProgressBarWidthNumber_aradius, radius);
		typedArray.recycle();
		textSize = sp2px(14);

		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);

		downloadIcon = getResources().getDrawable(R.drawable.article_list_item_download);
		pauseIcon = getResources().getDrawable(R.drawable.player_pause_button);
		pauseAltIcon = getResources().getDrawable(R.drawable.player_pause_button);
		playIcon = getResources().getDrawable(R.drawable.article_list_item_play);
	}

	public RoundProgressBarWidthIcon(Context context) {
		this(context, null);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		extraSpace = Math.max(reachedBarHeight, unreachedBarHeight);
		// The size is the larger of the pause icon plus 10% and the radius diameter. For example,
		// a 40 px icon and a 10 px radius give 44 px, before padding and extraSpace are added.
		int w = pauseIcon.getIntrinsicWidth() * 1.1 > radius * 2 ? (int) (pauseIcon.getIntrinsicWidth() * 1.1)
				: radius * 2;
		int h = pauseIcon.getIntrinsicHeight() * 1.1 > radius * 2 ? (int) (pauseIcon.getIntrinsicHeight() * 1.1)
				: radius * 2;

		// Only non-EXACTLY modes are replaced; an exact size from the layout is kept as it is.
		if (heightMode != MeasureSpec.EXACTLY) {
			int desiredHeight = getPaddingTop() + getPaddingBottom() + h + extraSpace;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
		}

		if (widthMode != MeasureSpec.EXACTLY) {
			int desiredWidth = getPaddingLeft() + getPaddingRight() + w + extraSpace;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int progress = getProgress();
		if (progress == 0) {
			if (state == ProgressState.IDLE) {
				drawIcon(canvas, pauseIcon);
			} else {
				drawIcon(canvas, downloadIcon);
			}
		} else if (progress == 100) {
			drawIcon(canvas, playIcon);
		} else {
			drawIcon(canvas, pauseAltIcon);
			drawProgressArc(canvas, pauseAltIcon);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Progress 0 leaves state unchanged, so setState can set WAIT or IDLE and then reset the
		// progress without losing it.
		if (progress == 100)
			state = ProgressState.COMPLETE;
		else if (progress > 0)
			state = ProgressState.PROGRESS;
		super.setProgress(progress);
	}

	private void drawIcon(Canvas canvas, Drawable icon) {
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		int width = getWidth();
		int height = getHeight();
		canvas.save();
		canvas.translate((width - w) / 2, (height - h) / 2);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		canvas.restore();
	}

	private void drawProgressArc(Canvas canvas, Drawable icon) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(unreachedBarColor);
		paint.setStrokeWidth(unreachedBarHeight);

		// The ring sits extraSpace outside the icon's half width; the radius attribute is used
		// only when no icon is passed.
		int r = icon == null ? radius : icon.getIntrinsicWidth() / 2;
		r += extraSpace;
		
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, paint);

		paint.setColor(reachedBarColor);
		paint.setStrokeWidth(reachedBarHeight);

		// Maps the fraction of max to degrees; for example, 25 of 100 gives 90. drawArc starts at
		// 0 degrees, the three o'clock point.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;

		RectF oval = new RectF(getWidth() / 2 - r, getHeight() / 2 - r, getWidth() / 2 + r, getHeight() / 2 + r);
		canvas.drawArc(oval, 0, sweepAngle, false, paint); // 根据进度画圆弧

		if (icon == null) {
			drawPercentText(canvas);
		}
	}

	private void drawPercentText(Canvas canvas) {
		String text = getProgress() + "%";
		float textWidth = paint.measureText(text);
		// Ascent plus descent is negative, so subtracting half of it moves the baseline down and
		// centres the text vertically on the point (radius, radius).
		float textHeight = (paint.descent() + paint.ascent()) / 2;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, radius - textWidth / 2, radius - textHeight, paint);
	}

	public void setState(ProgressState s) {
		state = s;
		if (state == ProgressState.WAIT || state == ProgressState.IDLE)
			setProgress(0);
		if (state == ProgressState.COMPLETE)
			setProgress(100);
		// postInvalidate lets callers that are not on the UI thread request the redraw.
		postInvalidate();
	}

	private Drawable downloadIcon;
	private Drawable pauseIcon;
	private Drawable pauseAltIcon;
	private Drawable playIcon;

}
