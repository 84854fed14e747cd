/*
 * Draws a small battery icon whose inner bar shows a charge level set through setPower. onDraw
 * strokes a 20 by 10 dp outline, fills part of it in proportion to power out of 100, then adds a 2
 * dp nub on the right, all in white at alpha 100. onMeasure fixes the view at 22 by 11 dp,
 * whatever the parent asks.
 */
package com.belderix.iydcartoonreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.iydcartoonreader.R;
import com.belderix.iydtools.utils.ScreenUtils;

public class BatteryView extends View {

    private int power = 100;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = 0;
        int top = 0;

        int rect_width = ScreenUtils.dpToPx(getContext(), 20);
        int rect_height = ScreenUtils.dpToPx(getContext(), 10);
        int point_width = ScreenUtils.dpToPx(getContext(), 2);
        int point_height = ScreenUtils.dpToPx(getContext(), 2);
        int padding = ScreenUtils.dpToPx(getContext(), 1);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAlpha(100);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        int right = left + rect_width;
        int bottom = top + rect_height;
        Rect rect = new Rect(left, top, right, bottom);
        canvas.drawRect(rect, paint);

        // Fraction of the bar to fill. At density 1 and power 50 the fill spans x 1 to 9 and y 1
        // to 9, inset 1 dp from the outline.
        float per = ((float) power / 100);
        Paint paintFill = new Paint(paint);
        paintFill.setStyle(Paint.Style.FILL);

        // Skipped at zero power, so an empty battery shows only the outline.
        if (per != 0) {
            rect = new Rect(
                    left + padding,
                    top + padding,
                    left + padding - padding + (int) (per * (rect_width - padding)),
                    top + padding + rect_height - padding * 2);
            canvas.drawRect(rect, paintFill);
        }

        left += rect_width;
        right = left + point_width;
        // Vertical placement of the nub. At density 1, top becomes 10/3 - 2/3 = 3 and bottom 3*2+2
        // = 8 under integer division.
        top += (rect_height / 3 - point_height / 3);
        bottom = top * 2 + point_height;
        rect = new Rect(left, top, right, bottom);
        canvas.drawRect(rect, paintFill);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ScreenUtils.dpToPx(getContext(), 22);
        int height = ScreenUtils.dpToPx(getContext(), 11);
        setMeasuredDimension(width, height);
    }

    public void setPower(int power) {
        // Negative values are raised to 0, and invalidate makes onDraw run again with the new
        // level.
        this.power = power;
        if (this.power < 0) {
            this.power = 0;
        }

        invalidate();
    }

}
