/*
 * Analog clock face that draws a filled dial, 60 minute marks with hour numerals, a brand label,
 * an AM/PM label, and hour and minute hands. It switches to a dark palette outside 06:00–17:59.
 * onMeasure derives all geometry from the view size and then calls init(), which builds the paints
 * once; onDraw does nothing until that has happened. Each frame reads the current time in the
 * chosen zone plus a stored offset, renders each hand into its own off-screen bitmap, composites
 * both onto the view and schedules the next frame 100 ms later.
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * 表盘
 * - 默认时刻度区分白天黑夜，可通过setTimeZone(String timeZionId)设置时区如"GMT+8:00"
 * - 使用setTimeMillis(long millis) 显示自定义时间
 */
public class ClockView extends View {

    // 默认宽度（像素）
    private final int DEFAULT_CIRCLE_WIDTH = 400;
    /**
     * Label drawn when the brand text is null or empty.
     */
    private final String DEFAULT_BRAND = "BRAND";

    /**
     * Day palette; the paints start with these colors and onDraw swaps them with the night palette
     * below.
     */
    private final int mLightCircleColor = Color.parseColor("#FFDEE0E5");
    private final int mLightHourColor = Color.parseColor("#FF303032");
    private final int mLightMinuteColor = Color.parseColor("#FF303032");
    private final int mLightMarkColor = Color.parseColor("#FF303032");

    /**
     * Night palette, used from 18:00 to 05:59.
     */
    private final int mDarkCircleColor = Color.parseColor("#FF3A3E42");
    private final int mDarkHourColor = Color.parseColor("#FFFFFFFF");
    private final int mDarkMinuteColor = Color.parseColor("#FFFFFFFF");
    private final int mDarkMarkColor = Color.parseColor("#FFFFFFFF");

    /**
     * 表盘外部圆圈的画笔
     */
    private Paint mCirclePaint;
    /**
     * 画时刻度的画笔
     */
    private Paint mMarkPaint;

    /**
     * 画时针的画笔
     */
    private Paint mHourPaint;
    /**
     * 画分钟的画笔
     */
    private Paint mMinutePaint;

    private Paint mTimeTextPaint;

    private Paint mBrandTextPaint;

    /**
     * Records which palette the paints currently hold, so onDraw only recolors them when the hour
     * crosses a day/night boundary.
     */
    private boolean mIsColorLight = true;// 颜色是否是白天的

    /**
     * Set once init() has built the paints; onDraw skips drawing until then.
     */
    private boolean init = false;

    /**
     * 画布中心X坐标
     */
    private int mCenterX;
    /**
     * 画布中心Y坐标
     */
    private int mCenterY;
    /**
     * 表盘半径
     */
    private int mCircleRadius;
    /**
     * 刻度线宽度
     */
    private int mMarkWidth;

    /**
     * 5分钟刻度线长度
     */
    private int mFiveMinuteMarkLenth;

    /**
     * 1分钟刻度线长度
     */
    private int mMinuteMarkLenth;

    /**
     * 时钟画笔的长度
     */
    private int mHourLineLenth;
    /**
     * 时钟画笔的宽度
     */
    private int mHourLineWidth;

    /**
     * 分钟画笔的长度
     */
    private int mMinuteLineLenth;
    /**
     * 分钟画笔的宽度
     */
    private int mMinuteLineWidth;

    /**
     * Gap between the dial edge and the outer end of each minute mark.
     */
    private int mMarkCirclePadding;

    /**
     * Off-screen layers, one per hand, each the size of the view and at least 1x1. They are
     * recreated on every measure pass so their coordinates match mCenterX and mCenterY.
     */
    private Bitmap mHourBitmap;
    private Canvas mHourCanvas;
    private Bitmap mMinuteBitmap;
    private Canvas mMinuteCanvas;

    /**
     * Zone used to read the hour and minute; null means the device default.
     */
    private TimeZone mTimeZone;
    private String mBradnStr = null;

    /**
     * Milliseconds added to the current time before it is displayed, so a custom time keeps
     * advancing in real time.
     */
    private long mTimeOffset = 0l;

    public String getBradnStr() {
        return mBradnStr;
    }

    public void setBradnStr(String mBradnStr) {
        this.mBradnStr = mBradnStr;
    }

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds all paints only on the first call; later measure passes recompute the sizes but leave
     * stroke widths and text sizes as set here from the first measurement. It must run after
     * mMarkWidth and the related sizes are set, which onMeasure ensures by calling it last.
     */
    private void init() {
        if (!init){
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mLightCircleColor);

        mMarkPaint = new Paint();
        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setStyle(Paint.Style.FILL);
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        mMarkPaint.setStrokeWidth(mMarkWidth);
        mMarkPaint.setColor(mLightMarkColor);


        mHourPaint = new Paint();
        mHourPaint.setAntiAlias(true);
        mHourPaint.setColor(mLightHourColor);
        mHourPaint.setStyle(Paint.Style.FILL);
        mHourPaint.setStrokeCap(Paint.Cap.ROUND);
        mHourPaint.setStrokeWidth(mHourLineWidth);

        mMinutePaint = new Paint();
        mMinutePaint.setAntiAlias(true);
        mMinutePaint.setColor(mLightMinuteColor);
        mMinutePaint.setStyle(Paint.Style.FILL);
        mMinutePaint.setStrokeCap(Paint.Cap.ROUND);
        mMinutePaint.setStrokeWidth(mMinuteLineWidth);


        mTimeTextPaint = new Paint();
        mTimeTextPaint.setColor(mLightMarkColor);
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setFakeBoldText(true);
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);

        // Numeral size is twice the five-minute mark length, e.g. 40 px for the default 400 px
        // view; the brand text below uses 2.5 times that length, 50 px.
        mTimeTextPaint.setTextSize(mFiveMinuteMarkLenth * 2.0f);

        mBrandTextPaint = new Paint();
        mBrandTextPaint.setColor(mLightMarkColor);
        mBrandTextPaint.setAntiAlias(true);
        mBrandTextPaint.setTextAlign(Paint.Align.CENTER);
        mBrandTextPaint.setTextSize(mFiveMinuteMarkLenth * 2.5f);
            init = true;
            // Requests the first frame now that onDraw will no longer return early.
            postInvalidate();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An AT_MOST dimension falls back to 400 px; if neither dimension is AT_MOST, the size
        // chosen by super.onMeasure is kept.
        if (measureWidthMode == MeasureSpec.AT_MOST && measureHeightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(DEFAULT_CIRCLE_WIDTH, DEFAULT_CIRCLE_WIDTH);
        } else if (measureWidthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(DEFAULT_CIRCLE_WIDTH, measureHeight);
        } else if (measureHeightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measureWidth, DEFAULT_CIRCLE_WIDTH);
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mCenterX = width / 2;
        mCenterY = height / 2;
        // The dial fits the shorter side and is centered, so a non-square view leaves empty bands
        // on the longer side.
        mCircleRadius = Math.min(width, height) / 2;


        // Mark width is the circumference divided by 240, truncated. For radius 200 that is
        // 2π·200/240 ≈ 5.24, so 5 px, which gives five-minute marks and an hour hand width of 20,
        // a minute hand width of 10 and a padding of 15.
        mMarkWidth = (int) (Math.PI * mCircleRadius * 2 / 240);
        mMinuteMarkLenth = mMarkWidth;
        mFiveMinuteMarkLenth = (int) (mMarkWidth * 4.0f);

        mHourLineWidth = (int) (mMarkWidth * 4.0f);
        mMinuteLineWidth = (int) (mMarkWidth * 2.0f);

        mMarkCirclePadding = (int) (mMarkWidth * 3.0f);

        // Hands are 40% and 60% of the radius, 80 and 120 px for radius 200.
        mHourLineLenth = (int) (mCircleRadius * 0.4f);
        mMinuteLineLenth = (int) (mCircleRadius * 0.6f);

        // Math.max keeps createBitmap from being given a zero width or height, which it rejects.
        mHourBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        mHourCanvas = new Canvas(mHourBitmap);

        mMinuteBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        mMinuteCanvas = new Canvas(mMinuteBitmap);

        init();
    }

    private void drawBackGround(Canvas canvas) {


        // Y of the outer end of the mark at 12 o'clock; every other mark is drawn at this same
        // position after rotating the canvas about the center.
        int startTop = mCenterY - mCircleRadius + mMarkCirclePadding;
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(mCenterX, startTop, mCenterX, startTop + mFiveMinuteMarkLenth, mMarkPaint);
                // Every fifth mark gets a numeral at 65% of the radius from the center, e.g. i =
                // 15 draws "3". The text turns with the canvas, so the numerals are tilted along
                // the dial.
                canvas.drawText(i == 0 ? "12" : "" + i / 5, mCenterX, mCenterY - mCircleRadius * 0.65f, mTimeTextPaint);
            } else {
                canvas.drawLine(mCenterX, startTop, mCenterX, startTop + mMinuteMarkLenth, mMarkPaint);
            }
            // Sixty 6-degree steps sum to 360, leaving the canvas orientation as it was for the
            // drawing that follows.
            canvas.rotate(6, mCenterX, mCenterY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!init){
            return;
        }

        Calendar calendar;
        if (mTimeZone == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(mTimeZone);
        }
        // Adds the offset from setTimeMillis, so the shown time is the real time shifted by that
        // amount.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + mTimeOffset);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Hours 6 through 17 use the day palette; paints are only changed when mIsColorLight says
        // the other palette is active.
        if (hour >= 6 && hour <= 17) {
            if (!mIsColorLight) {
                mCirclePaint.setColor(mLightCircleColor);

                mMarkPaint.setColor(mLightMarkColor);

                mHourPaint.setColor(mLightHourColor);

                mMinutePaint.setColor(mLightMinuteColor);

                mTimeTextPaint.setColor(mLightMarkColor);

                mBrandTextPaint.setColor(mLightMarkColor);

                mIsColorLight = true;
            }
        } else {
            if (mIsColorLight) {
                mCirclePaint.setColor(mDarkCircleColor);

                mMarkPaint.setColor(mDarkMarkColor);

                mHourPaint.setColor(mDarkHourColor);

                mMinutePaint.setColor(mDarkMinuteColor);

                mTimeTextPaint.setColor(mDarkMarkColor);

                mBrandTextPaint.setColor(mDarkMarkColor);

                mIsColorLight = false;
            }
        }
        canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mCirclePaint);

        // Brand text is cut to its first four characters, e.g. "Example" shows "Exam".
        String brandStr = TextUtils.isEmpty(mBradnStr) ? DEFAULT_BRAND : (mBradnStr.length() > 4 ? StringUtils.substring(mBradnStr, 0, 4) : mBradnStr);

        canvas.drawText(brandStr, mCenterX, mCenterY - mCircleRadius * 0.35f, mBrandTextPaint);

        // AM/PM label sits below the center at 55% of the radius and uses the brand paint.
        canvas.drawText(calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", mCenterX, mCenterY + mCircleRadius * 0.55f, mBrandTextPaint);

        drawBackGround(canvas);
        canvas.save();

        mHourCanvas.save();
        // CLEAR wipes the previous frame's hand, so only the current position remains on the
        // layer.
        mHourCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Hour angle is 30 degrees per hour on the 24-hour value plus half a degree per minute. At
        // 15:30 that is 450 + 15 = 465 degrees, the same direction as 105, halfway between 3 and
        // 4.
        mHourCanvas.rotate(hour * 30 + minute * 0.5f, mCenterX, mCenterY);
        mHourCanvas.drawLine(mCenterX, mCenterY, mCenterX, mCenterY - mHourLineLenth, mHourPaint);
        // Pivot disc whose radius equals the hand width.
        mHourCanvas.drawCircle(mCenterX, mCenterY, mHourLineWidth, mHourPaint);
        mHourCanvas.restore();

        mMinuteCanvas.save();
        mMinuteCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Minute angle is 6 degrees per minute, e.g. 30 minutes gives 180, pointing straight down.
        mMinuteCanvas.rotate(minute * 6, mCenterX, mCenterY);
        mMinuteCanvas.drawLine(mCenterX, mCenterY, mCenterX, mCenterY - mMinuteLineLenth, mMinutePaint);
        mMinuteCanvas.drawCircle(mCenterX, mCenterY, mMinuteLineWidth, mMinutePaint);

        mMinuteCanvas.restore();
        // Hour layer is composited first, so the minute hand overlaps it.
        canvas.drawBitmap(mHourBitmap, 0, 0, null);
        canvas.drawBitmap(mMinuteBitmap, 0, 0, null);

        // Schedules the next frame, so the view keeps redrawing about ten times a second while it
        // is drawn.
        postInvalidateDelayed(100);
    }


    /**
     * Stores the difference between the given epoch milliseconds and now; e.g. a time one hour
     * ahead gives an offset of 3,600,000, and the clock runs on from there. Epoch time does not
     * depend on the zone, so the current zone does not affect the offset.
     */
    public void setTimeMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        mTimeOffset = millis - calendar.getTimeInMillis();
    }

    /**
     * Null or empty IDs are ignored, and the previous zone stays in effect.
     */
    public void setTimeZone(String timeZionId) {
        if (!TextUtils.isEmpty(timeZionId)) {
            mTimeZone = TimeZone.getTimeZone(timeZionId);
        }
    }
    /**
     * Sets the zone unconditionally, then stores the offset as the one-argument form does; the
     * zone only changes how the hour and minute are read, not the offset.
     */
    public void setTimeMillis(long millis, String timeZionId) {
        mTimeZone = TimeZone.getTimeZone(timeZionId);
        Calendar calendar = Calendar.getInstance(mTimeZone);
        mTimeOffset = millis - calendar.getTimeInMillis();

    }
}
