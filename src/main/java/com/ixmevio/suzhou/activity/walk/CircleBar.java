package com.ixmevio.suzhou.activity.walk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The step circle of the pedometer: a grey ring whose green arc shows the value against the
 * target ({@link #setMax(int)}), with the value and its unit in the middle and the data source
 * ({@link #setLeixing(String)}) above. The value's kind is 1 steps (步), 2 calories (千卡) or
 * 3 fat (克).
 */
public class CircleBar extends View {

    private static final String[] UNITS = {"", "步", "千卡", "克"};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 10000;
    private float progress;
    private int type = 1;
    /** Fraction of the arc drawn so far by the opening animation (1 when done). */
    private float animated = 1f;
    private String leixing = "";
    private String yibuNum = "";

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = dp(10);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#57b631"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /** Shows {@code value} of kind {@code type} (1 steps, 2 calories, 3 fat). */
    public void setProgress(float value, int type) {
        this.progress = value;
        this.type = type;
        invalidate();
    }

    /** The data source shown above the value. */
    public void setLeixing(String leixing) {
        this.leixing = leixing == null ? "" : leixing;
        invalidate();
    }

    /** The step count reported by the device, shown under the unit. */
    public void setYibu_num(String yibuNum) {
        this.yibuNum = yibuNum == null ? "" : yibuNum;
        invalidate();
    }

    /** Grows the arc from nothing to its value. */
    public void startCustomAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animated = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = ringPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        float fraction = max > 0 ? Math.min(1f, Math.max(0f, progress / max)) : 0f;
        canvas.drawArc(oval, -90, 360 * fraction * animated, false, arcPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(size / 12);
        canvas.drawText(leixing, cx, cy - size / 6, textPaint);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(size / 6);
        String value = type == 1 ? String.valueOf((int) progress) : String.valueOf(progress);
        canvas.drawText(value, cx, cy + size / 18, textPaint);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(size / 12);
        canvas.drawText(type >= 1 && type <= 3 ? UNITS[type] : "", cx, cy + size / 6, textPaint);
        if (yibuNum.length() > 0) {
            canvas.drawText(yibuNum + UNITS[1], cx, cy + size / 6 + size / 10, textPaint);
        }
    }
}
