/*
 * Custom view that draws a bar with a centred label. In states 1 and 2 it also fills part of the
 * bar from the left by a percentage, and the part of the label covered by the fill is drawn in
 * white. Callers set the state, label, colours and shape through configure or setStateAndColors,
 * then drive the fill with setProgress, the only setter that requests a redraw. The outline is
 * drawn last in every state, either square or rounded.
 */
package com.belderix.iyd.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydtools.utils.IydLog;

public class IydProgressView extends View {

    private int mProgress = 0;
    private String text = "";
    private boolean rounded = false;
    private int textSize = 14;
    private int textColor;
    private int strokeColor;

    private int mState = 0;

    public IydProgressView(Context context) {
        super(context);
    }

    public IydProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IydProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A one-pixel inset on every side keeps the fill and the outline inside the view bounds.
        int l = 1;
        int t = 1;
        int r = getWidth() - 1;
        int b = getHeight() - 1;
        int width = r - 2;

        Rect mRect;
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        if (mState == 2 || mState == 1) {
            // progress line
            p.setColor(getResources().getColor(R.color.reader_text_selected_color));
            // mProgress is read as a percentage of the inner width. Example: a 200 px wide view
            // gives r = 199 and width = 197, so progress 50 yields x = 50 * 197 / 100 + 1 = 99.
            int x = mProgress * width / 100 + l;
            if (rounded) {
                RectF rect = new RectF(l, t, x, b);
                canvas.drawRoundRect(rect, 6, 6, p);
            } else {
                mRect = new Rect(l, t, x, b);
                canvas.drawRect(mRect, p);
            }

            // rectangle
            mRect = new Rect(l, t, r, b);

            p.setTextSize(dpToPx(textSize));
            // get the font style, in order to set the vertically center.
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            // Font metric top is negative and bottom positive relative to the baseline, so
            // subtracting their sum from the rectangle's top plus bottom and halving centres the
            // glyph box vertically.
            int baseline = (mRect.bottom + mRect.top - fm.bottom - fm.top) / 2;

            p.setTextAlign(Paint.Align.CENTER);

            int textWidth = (int) p.measureText(text);
            // start_pt and end_pt bound the label horizontally. With width 197 and a 60 px label,
            // start_pt = 69 and end_pt = 129, so a fill edge at x = 99 falls inside and the middle
            // branch runs.
            int start_pt = (width - textWidth) / 2 + l;
            int end_pt = (width + textWidth) / 2 + l;

            // the part of the text covered by the bar is drawn in white
            if (x <= start_pt) {
                p.setColor(textColor);
                canvas.drawText(text, mRect.centerX(), baseline, p);

            } else if (x > start_pt && x <= end_pt) {
                // Left alignment at start_pt puts the glyphs about where centring would, and both
                // passes below share that position so the colours line up.
                p.setTextAlign(Paint.Align.LEFT);
                p.setColor(textColor);
                canvas.drawText(text, start_pt, baseline, p);

                p.setColor(Color.WHITE);
                canvas.save();
                // The second pass is clipped to the filled part, so only the covered letters turn
                // white over the textColor pass beneath them.
                canvas.clipRect(start_pt + 1, t + 1, x, b - 1);

                canvas.drawText(text, start_pt, baseline, p);
                canvas.restore();
            } else {
                p.setColor(Color.WHITE);
                canvas.drawText(text, mRect.centerX(), baseline, p);
            }

            IydLog.d("draw text1", "" + text);
        } else {
            mRect = new Rect(l, t, r, b);
            p.setTextSize(dpToPx(textSize));
            p.setColor(textColor);
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            int baseline = (mRect.bottom + mRect.top - fm.bottom - fm.top) / 2;
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, mRect.centerX(), baseline, p);
            IydLog.d("draw text2", "" + text);
        }
        // mRect was reset to the full inner rectangle above, so the outline encloses the whole bar
        // and not only the filled part.
        p.setColor(strokeColor);
        if (!rounded) {
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mRect, p);
        } else {
            p.setStrokeWidth(dpToPx(1));
            p.setStyle(Paint.Style.STROKE);
            RectF rect = new RectF(l, t, r, b);
            canvas.drawRoundRect(rect, 6, 6, p);
        }
        IydLog.d("draw text", "state:" + mState + "mText" + text);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Uses one colour for both label and outline and leaves size and shape as they were; neither
     * this method nor configure triggers a redraw.
     */
    public void setStateAndColors(int state, String content, int color) {
        mState = state;
        text = content;
        textColor = color;
        strokeColor = color;
    }

    public void configure(int currentStatus, String text, int textColor, int textSize, boolean rounded, int strokeColor) {
        this.mState = currentStatus;
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.rounded = rounded;
    }

    /**
     * Converts dp to pixels, rounding to nearest. Example: at density 1.5, 14 dp gives 21 + 0.5 =
     * 21.5, which truncates to 21.
     */
    private int dpToPx(float dp) {
        Context context = getContext();
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }
}
