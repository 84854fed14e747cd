/*
 * Draws a bordered horizontal bar whose fill and centred label depend on a state value: in states
 * 1 and 2 it fills from the left by a percentage and recolours the label where the fill covers it,
 * and in any other state it draws only the label. The border is drawn last, as a plain or rounded
 * rectangle depending on the rounded flag. setProgress stores the percentage and requests a
 * redraw, and onDraw reads every field fresh on each pass.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.iydreader.R;
import com.belderix.iydtools.utils.IydLog;

public class IydProgressView extends View {

    /**
     * Read in onDraw as a percent of the inner width; e.g. on a 202-px-wide view, 50 gives a fill
     * right edge of 1 + 50*199/100 = 100.
     */
    private int mProgress = 0;
    private String text = "";
    private int borderColor;
    private int textColor;
    private boolean rounded = false;
    /**
     * Kept in dp and converted through dpToPx on each draw.
     */
    private int textSize = 14;

    /**
     * Only 1 and 2 draw the progress fill; every other value draws just the label and border.
     */
    private int mState = 0;

    public IydProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IydProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The one-pixel inset on every side keeps the 1-px border stroke inside the view bounds;
        // width is then right - 2.
        int left = 1;
        int top = 1;
        int right = getWidth() - 1;
        int bottom = getHeight() - 1;

        int width = right - 2;
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);

        Rect r = null;


        if (mState == 1 || mState == 2) {
            paint.setColor(getResources().getColor(R.color.reader_text_selected_color));

            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // any progress below 100 to 0.
            int progressRight = left + mProgress * width / 100;
            if (!rounded) {
                Rect progress = new Rect(left, top, progressRight, bottom);
                canvas.drawRect(progress, paint);
            } else {
                RectF rect = new RectF(left, top, progressRight, bottom); // 圆角矩形区域
                float cornerRadius = 6.0f;//圆角半径
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }

            r = new Rect(left, top, right, bottom);//text rect
            paint.setTextSize(dpToPx(textSize));
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centres the text vertically between top and bottom; e.g. top 1, bottom 49, font top
            // -30, font bottom 8 gives (50 - 8 + 30) / 2 = 36.
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;

            paint.setTextAlign(Paint.Align.CENTER);
            int textWidth = (int) paint.measureText(text);
            // textLeft and textRight span the label as it would sit centred in the inner width,
            // and the branch below compares the fill edge against them.
            int textLeft = left + (width - textWidth) / 2;
            int textRight = left + (width + textWidth) / 2;
            // The fill either stops before the label (label in textColor), covers part of it
            // (drawn twice with a clip), or passes its right end (label all white).
            if (progressRight <= textLeft) {
                paint.setColor(textColor);
                canvas.drawText(text, r.centerX(), baseline, paint);
            } else if (progressRight > textLeft && progressRight <= textRight) {
                // Left alignment lets both passes start at textLeft, so the clipped white copy lands
                // exactly on the first one.
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(textColor);
                canvas.drawText(text, textLeft, baseline, paint);

                paint.setColor(Color.WHITE);
                canvas.save();
                // Clipping to the filled part turns only the covered glyphs white, leaving the
                // rest in textColor.
                canvas.clipRect(textLeft + 1, top + 1, progressRight, bottom - 1);
                canvas.drawText(text, textLeft, baseline, paint);
                // Restoring drops the clip so the border drawn below is not cut off.
                canvas.restore();
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawText(text, r.centerX(), baseline, paint);
            }
            IydLog.d("draw text1", "" + text);
        } else {
            r = new Rect(left, top, right, bottom);//text rect
            paint.setTextSize(dpToPx(textSize));
            paint.setColor(textColor);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;

            paint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(text, r.centerX(), baseline, paint);
            IydLog.d("draw text2", "" + text);
        }

        // In the non-rounded case the border reuses the text rect r, which both branches above
        // always assign.
        paint.setColor(borderColor);
        if (!rounded) {
            // The plain border is a fixed 1 px, while the rounded one below is 1 dp.
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Style.STROKE);
            canvas.drawRect(r, paint);
        } else {
            paint.setStrokeWidth(dpToPx(1));
            paint.setStyle(Style.STROKE);
            RectF rect = new RectF(left, top, right, bottom); // 圆角矩形区域
            float cornerRadius = 6.0f;//圆角半径
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        IydLog.d("draw text", "state:" + mState + "mText" + text);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // invalidate only schedules onDraw; the fill updates on the next frame.
        invalidate();
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. 14 dp at density 2.75 gives 38.5 + 0.5 =
        // 39.
        return (int) (dp * scale + 0.5f);
    }
}
