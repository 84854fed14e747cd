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

    private int mProgress = 0;
    private String text = "";
    private int borderColor;
    private int textColor;
    private boolean rounded = false;
    private int textSize = 14;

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
        int left = 1;
        int top = 1;
        int right = getWidth() - 1;
        int bottom = getHeight() - 1;

        int width = right - 2;
        Paint pp = new Paint();
        pp.setStyle(Style.FILL);

        Rect r = null;


        // Only states 1 and 2 draw a progress fill; every other state draws centred text only.
        if (mState == 1 || mState == 2) {
            pp.setColor(getResources().getColor(R.color.reader_text_selected_color));

            // Fill width scales linearly with mProgress, with 100 spanning the full width. For
            // example, left 1, width 200 and progress 50 give a right edge of 101. setProgress
            // stores any value as given.
            int rigth_progress = left + mProgress * width / 100;
            if (!rounded) {
                Rect progress = new Rect(left, top, rigth_progress, bottom);
                canvas.drawRect(progress, pp);
            } else {
                RectF rect = new RectF(left, top, rigth_progress, bottom); // 圆角矩形区域
                float rounded = 6.0f;//圆角半径
                canvas.drawRoundRect(rect, rounded, rounded, pp);
            }

            r = new Rect(left, top, right, bottom);//text rect
            pp.setTextSize(dpToPx(textSize));
            Paint.FontMetricsInt fontMetrics = pp.getFontMetricsInt();
            // This centres the text vertically in r. For example, top 1, bottom 49, metrics top
            // -15 and bottom 4 give (50 - 4 + 15) / 2 = 30.
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;

            pp.setTextAlign(Paint.Align.CENTER);
            int text_w = (int) pp.measureText(text);
            int text_l = left + (width - text_w) / 2;
            int think_text_l = left + (width + text_w) / 2;
            // There are three cases. If the fill has not reached the text, all of it is drawn in
            // textColor. If the fill ends inside the text, the text is drawn in textColor and then
            // again in white, clipped to the filled part. If the fill is past the text, all of it
            // is drawn in white.
            if (rigth_progress <= text_l) {
                pp.setColor(textColor);
                canvas.drawText(text, r.centerX(), baseline, pp);
            } else if (rigth_progress > text_l && rigth_progress <= think_text_l) {
                // Left alignment lets both passes start at text_l, so the clipped white copy lands
                // exactly on the first one.
                pp.setTextAlign(Paint.Align.LEFT);
                pp.setColor(textColor);
                canvas.drawText(text, text_l, baseline, pp);

                pp.setColor(Color.WHITE);
                // The save and restore keep the clip from cutting off the border drawn afterwards.
                canvas.save();
                canvas.clipRect(text_l + 1, top + 1, rigth_progress, bottom - 1);
                canvas.drawText(text, text_l, baseline, pp);
                canvas.restore();
            } else {
                pp.setColor(Color.WHITE);
                canvas.drawText(text, r.centerX(), baseline, pp);
            }
            IydLog.d("draw text1", "" + text);
        } else {
            r = new Rect(left, top, right, bottom);//text rect
            pp.setTextSize(dpToPx(textSize));
            pp.setColor(textColor);
            Paint.FontMetricsInt fontMetrics = pp.getFontMetricsInt();
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;

            pp.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(text, r.centerX(), baseline, pp);
            IydLog.d("draw text2", "" + text);
        }

        // The border is drawn last so it sits over the fill; both branches above have set r.
        pp.setColor(borderColor);
        if (!rounded) {
            pp.setStrokeWidth(1.0f);
            pp.setStyle(Style.STROKE);
            canvas.drawRect(r, pp);
        } else {
            pp.setStrokeWidth(dpToPx(1));
            pp.setStyle(Style.STROKE);
            RectF rect = new RectF(left, top, right, bottom); // 圆角矩形区域
            float rounded = 6.0f;//圆角半径
            canvas.drawRoundRect(rect, rounded, rounded, pp);
        }
        IydLog.d("draw text", "state:" + mState + "mText" + text);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // The new value only shows on the next onDraw.
        invalidate();
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 1dp at density 2.75 is 3.25, which gives 3.
        return (int) (dp * scale + 0.5f);
    }
}
