/*
 * Draws dots right-aligned in equal cells and repaints whenever the count or the selection is set.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.altatro.ting.R;

/**
 * A row of dots, one per item, with the selected one filled in the app colour.
 */
public class CountIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfItems;
    private int numberSelected;

    public CountIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        invalidate();
    }

    public void setNumberSelected(int numberSelected) {
        this.numberSelected = numberSelected;
        invalidate();
    }

    public int getNumberSelected() {
        return numberSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height and each cell is three radii wide: a height of 40,
        // a width of 200 and three items give centres at 125, 155 and 185.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = getWidth() - step * numberOfItems;
        for (int i = 0; i < numberOfItems; i++, x += step) {
            // numberSelected starts at 0, so the first dot is filled until it is set; an index
            // outside 0 to numberOfItems - 1 fills none.
            paint.setColor(getResources().getColor(i == numberSelected ? R.color.app_color : R.color.indicator_dot));
            canvas.drawCircle(x + step / 2, getHeight() / 2f, radius, paint);
        }
    }
}
