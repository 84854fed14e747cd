/*
 * Draws a horizontal progress bar with a state icon and a percentage text centred on it, and
 * switches whatever part of the icon or text lies over the filled region to a white variant.
 * onDraw paints a translucent background and fills from the left up to mProgress percent. For the
 * icon and then the text, it compares the fill edge with their left and right bounds and draws
 * them unfilled, split at the edge, or fully over the fill. setProgress redraws at once, while
 * setState only records which icon set the next onDraw uses.
 */
package com.belderix.iydcartoonreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.iydcartoonreader.R;
import com.belderix.iydtools.utils.IydLog;

public class CustomProgressView extends View {

    /**
     * 绿色：暂停，下载中，等待；白色：暂停，下载中，等待
     */
    private static final Integer stateIcons[] =
            new Integer[]{
                    R.drawable.cartoon_pause_state_green,
                    R.drawable.cartoon_downloading_state_green,
                    R.drawable.cartoon_waiting_state_green,
                    R.drawable.cartoon_pause_state_white,
                    R.drawable.cartoon_downloading_state_white,
                    R.drawable.cartoon_waiting_state_white};

    //0-100
    private int mProgress = 20;

    private String progressText = mProgress + "%";

    /**
     * Index into the first three entries of stateIcons. onDraw also reads mState + 3, so it must
     * stay within 0 to 2.
     */
    private int mState = 0;

    //图标与文字之间间距
    private int padding = 10;

    public CustomProgressView(Context context) {
        super(context);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = 0;
        int top = 0;
        int right = getWidth() - 1;
        int bottom = getHeight() - 1;

        // Inner size inside a 1 px border. For example, a 203 px wide view gives right 202 and
        // width 200.
        int width = right - left - 2;
        int height = bottom - top - 2;

        //background
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(left + 1, top + 1, right, bottom);
        paint.setColor(0xffffff);
        paint.setAlpha(204);
        canvas.drawRect(rect, paint);

        top += 1;
        int progressRight = 0;
        //draw progress
        if (mProgress > 0) {
            paint.setColor(getResources().getColor(R.color.reader_text_selected_color));
            // Fill edge in pixels. With width 200 and mProgress 50, progressRight is 200*50/100+1
            // = 101.
            progressRight = width * mProgress / 100 + 1;
            rect = new Rect(left + 1, top, progressRight, bottom);
            canvas.drawRect(rect, paint);
        }
        IydLog.d("draw text", "progressRight:" + progressRight);
        Bitmap icon = ((BitmapDrawable) this.getResources().getDrawable(stateIcons[mState])).getBitmap();
        // The icon sits left of the centre line and the text right of it, each dpToPx(5) away.
        // With width 200, middle is 101, and at density 2 imageR is 91, so progress 50 already
        // lies past the icon and the white icon is drawn.
        int middle = left + width / 2 + 1;
        int imageR = middle - dpToPx(padding / 2);
        int imageL = middle - icon.getWidth() - dpToPx(padding / 2);
        if (progressRight <= imageL) {
            Rect sRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            rect = new Rect(imageL, top + (height - icon.getHeight()) / 2, imageR, top + (icon.getHeight() + height) / 2);
            canvas.drawBitmap(icon, sRect, rect, paint);
        } else if (progressRight > imageL && progressRight <= imageR) {
            // For a split icon, the unfilled right part is cut from the normal bitmap starting
            // imageHalfLeft pixels in, and the filled left part from the white variant, so the two
            // halves meet at progressRight.
            int imageHalfLeft = progressRight - imageL;
            Rect sRect = new Rect(imageHalfLeft, 0, icon.getWidth(), icon.getHeight());
            rect = new Rect(progressRight, top + (height - icon.getHeight()) / 2, imageR, top + (height + icon.getHeight()) / 2);
            canvas.drawBitmap(icon, sRect, rect, paint);
            Bitmap icon_progress = ((BitmapDrawable) this.getResources().getDrawable(stateIcons[mState + 3])).getBitmap();
            sRect = new Rect(0, 0, imageHalfLeft, icon_progress.getHeight());
            rect = new Rect(imageL, top + (height - icon_progress.getHeight()) / 2, progressRight, top + (icon_progress.getHeight() + height) / 2);
            canvas.drawBitmap(icon_progress, sRect, rect, paint);
        } else {
            Bitmap icon_progress = ((BitmapDrawable) this.getResources().getDrawable(stateIcons[mState + 3])).getBitmap();
            Rect sRect = new Rect(0, 0, icon_progress.getWidth(), icon_progress.getHeight());
            rect = new Rect(imageL, top + (height - icon_progress.getHeight()) / 2, imageR, top + (icon_progress.getHeight() + height) / 2);
            canvas.drawBitmap(icon_progress, sRect, rect, paint);
        }

        //draw progress text
        progressText = mProgress + "%";
        paint.setTextSize(dpToPx(14));
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeigt = (int) (fm.descent - fm.ascent);
        int textWidth = (int) paint.measureText(progressText);

        int textLeft = middle + dpToPx(padding / 2);
        int textRight = textLeft + textWidth;

        IydLog.d("draw text", "textheight:" + textHeigt + "height" + height);
        // Text colour follows the same three cases as the icon, using the text's left edge and
        // measured width.
        if (progressRight <= textLeft) {
            paint.setColor(0xff4dad39);
            canvas.drawText(progressText, textLeft, top + (textHeigt + height) / 2, paint);
        } else if (progressRight > textLeft && progressRight <= textRight) {
            paint.setColor(0xff4dad39);
            canvas.drawText(progressText, textLeft, top + (textHeigt + height) / 2, paint);
            paint.setColor(0xffffffff);

            // The clip limits the second, white drawing to the part of the text left of
            // progressRight, so the text turns white only where the fill covers it. The clip stays
            // in force for the rest of this draw, which ends here.
            canvas.clipRect(textLeft, top + (height - textHeigt) / 2, progressRight, bottom - (height - textHeigt) / 2);
            canvas.drawText(progressText, textLeft, top + (textHeigt + height) / 2, paint);
        } else {
            paint.setColor(0xffffffff);
            canvas.drawText(progressText, textLeft, top + (textHeigt + height) / 2, paint);
        }
    }

    /**
     * 设定进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        mProgress = progress;
        progressText = mProgress + "%";
        invalidate();
    }

    public void setState(int state) {
        mState = state;
    }

    /**
     * Converts a dp value to pixels with rounding. At density 2, 14 gives (int)(28.5) = 28.
     */
    private int dpToPx(float px) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }
}
