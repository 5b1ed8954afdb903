/*
 * Draws an animated weight gauge as a custom Android view: two concentric 270-degree arcs with
 * gradient progress bands, tick lines, labels outside the ring ends, a shadowed centre disk, and
 * centred multi-line value text with a caption line beneath. The constructor reads styled
 * attributes into fields, and init then copies them into the paints. onSizeChanged must run before
 * drawing, because it sets the arc rectangles and the gradient that onDraw uses. setValue animates
 * mAnimatedValue, which drives the arcs, while the centre text formats the raw mValue through
 * WeightUnitUtil.convertWeight.
 */
package com.fenvolix.hvacr.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeightGaugeView extends View {
    public static final String TAG = "WeightGaugeView";

    // 背景色属性
    private Paint mBackgroundPaint;
    /**
     * The background circle is painted only when this differs from Color.TRANSPARENT, so a
     * transparent value means nothing is drawn.
     */
    private int mBackgroundColor = Color.TRANSPARENT;
    // 画笔对象
    private Paint mOuterBgPaint, mInnerBgPaint, mInnerProgressPaint, mOuterProgressPaint;
    private Paint mTickPaint, mTickTextPaint, valuePaint, unitPaint;
    private Paint mPointerPaint, mCenterPaint, remainPaint;
    // 数值相关参数
    private float mValue = 0f;
    /**
     * The arcs are drawn at this value rather than at mValue; during an animation it lags behind
     * mValue until the animator reaches the clamped target.
     */
    private float mAnimatedValue = 0f;
    /**
     * Together with mMinValue this sets the range for the sweep ratio (value - min) / (max - min).
     */
    private float mMaxValue = 100000f;
    private float mMinValue = 0f;
    private String mUnit = "kg-g";
    private int mOuterBgColor = 0xffe0e0e0;
    /**
     * These are the two sweep-gradient colours shared by the outer and inner progress arcs.
     */
    private int mProgressColors[] = new int[]{0xff4caf50, 0xffffeb3b};
    private int mInnerBgColor = 0xffffffff;
    private int mCenterColor = 0xffffffff;
    private int mTextColor = 0xff222222;
    private int mTickColor = 0xff999999;
    private int mPointerColor = Color.BLACK;
    private int mValueColor = Color.BLACK;

    /**
     * Both rectangles are empty until onSizeChanged fills them, so drawing depends on a size
     * having been assigned.
     */
    private RectF mOuterRect, mInnerRect;
    // 尺寸参数
    private float mOuterWidth = 10f;
    private float mInnerWidth = 100f;
    private float mCenterRadius = 55f;
    private float mTickLength = 18f;

    /**
     * Ticks are spaced evenly across 270 degrees; the default of 11 gives steps of 270 / 10 = 27
     * degrees.
     */
    private int mTickCount = 11;
    private Path mPointerPath;
    private ValueAnimator mAnimator;
    /**
     * These initializers run after the View super constructor, so dp can already read the display
     * density.
     */
    private float mPointerCenterWidth = dp(8);
    private float mPointerEndWidth = dp(1);
    private float mPointerDotRadius = dp(6);
    private float mTextSize = 20f;
    private float mUnitSize = 16f;
    /**
     * This default is given in raw pixels; the constructor passes the same plain number to
     * getDimension.
     */
    private float mTickTextSize = 8f;
    private boolean showMinValue = true;
    private boolean showMaxValue = true;
    /**
     * This caption is drawn centred below the value lines; it starts empty.
     */
    private String remainText = "";

    /**
     * Converts dp to pixels by multiplying by the screen density; with density 2, dp(8) returns 16
     * px.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public WeightGaugeView(Context context) {
        this(context, null);
    }

    public WeightGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes come from the CompleteGaugeView styleable, and each read below falls back to
        // its literal default when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompleteGaugeView);
        mValue = typedArray.getFloat(R.styleable.CompleteGaugeView_gauge_value, 0f);
        // Starting the animated value equal to the attribute value makes the first draw show it
        // directly, with no animation from zero.
        mAnimatedValue = mValue;
        mMaxValue = typedArray.getFloat(R.styleable.CompleteGaugeView_gauge_maxValue, 100000f);
        mMinValue = typedArray.getFloat(R.styleable.CompleteGaugeView_gauge_minValue, 0f);
        String unit = typedArray.getString(R.styleable.CompleteGaugeView_gauge_unit);
        // A missing unit attribute leaves the "kg-g" default in place.
        if (unit != null) mUnit = unit;

        mBackgroundColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_backgroundColor, Color.TRANSPARENT);
        mProgressColors[0] = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_outerColor1, 0xff4caf50);
        mProgressColors[1] = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_outerColor2, 0xffffeb3b);
        mOuterBgColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_outerBgColor, 0xffe0e0e0);
        mInnerBgColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_innerBgColor, 0xffffffff);
        mCenterColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_centerColor, 0xffffffff);
        mTextColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_textColor, 0xff222222);
        mTickColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_tickColor, 0xff999999);
        mPointerColor = typedArray.getColor(R.styleable.CompleteGaugeView_gauge_pointerColor, 0xff000000);

        // Stroke, radius and tick defaults go through dp() so they scale with density, unlike the
        // text-size defaults below, which are raw pixels.
        mOuterWidth = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_outerWidth, dp(8));
        mInnerWidth = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_innerWidth, dp(64));
        mCenterRadius = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_centerRadius, dp(60));
        mTickLength = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_tickLength, dp(30));
        mTickCount = typedArray.getInt(R.styleable.CompleteGaugeView_gauge_tickCount, 11);

        mTextSize = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_textSize, 20f);
        mUnitSize = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_unitSize, 16f);
        mTickTextSize = typedArray.getDimension(R.styleable.CompleteGaugeView_gauge_tickTextSize, 8f);
        typedArray.recycle();
        mPointerPath = new Path();
        // init must come after the attribute reads, because it copies the colours and widths into
        // the paints once.
        init();
    }

    /**
     * Builds every paint from the current field values; later changes to those fields reach the
     * paints only through setters that also update the paint.
     */
    private void init() {
        // 背景画笔
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);

        mOuterBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterBgPaint.setStyle(Style.STROKE);
        mOuterBgPaint.setStrokeCap(Paint.Cap.BUTT);
        mOuterBgPaint.setColor(mOuterBgColor);
        mOuterBgPaint.setStrokeWidth(mOuterWidth);
        mOuterProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterProgressPaint.setStyle(Style.STROKE);
        mOuterProgressPaint.setStrokeCap(Paint.Cap.BUTT);
        mOuterProgressPaint.setStrokeWidth(mOuterWidth);
        mInnerBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerBgPaint.setStyle(Style.STROKE);
        mInnerBgPaint.setStrokeCap(Paint.Cap.BUTT);
        mInnerBgPaint.setColor(mInnerBgColor);
        mInnerBgPaint.setStrokeWidth(mInnerWidth);
        mInnerProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerProgressPaint.setStyle(Style.STROKE);
        mInnerProgressPaint.setStrokeCap(Paint.Cap.BUTT);
        mInnerProgressPaint.setStrokeWidth(mInnerWidth);
        // An alpha of 100 out of 255 makes the wide inner band translucent, and this alpha still
        // modulates the gradient shader set later.
        mInnerProgressPaint.setAlpha(100);
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(mTickColor);
        mTickPaint.setStrokeWidth(dp(1.5f));
        mTickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickTextPaint.setColor(mTextColor);
        mTickTextPaint.setTextSize(mTickTextSize);
        mTickTextPaint.setTextAlign(Align.CENTER);
        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setColor(mPointerColor);
        mPointerPaint.setStyle(Style.FILL);
        mPointerPaint.setAntiAlias(true);
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setStyle(Style.FILL);
        mCenterPaint.setColor(mCenterColor);


        // 中心白色部分添加阴影
        mCenterPaint.setShadowLayer(dp(6), 0, dp(2), 0x33000000);
        // 使用软件绘制层（shadowLayer需要关闭硬件加速）
        setLayerType(LAYER_TYPE_SOFTWARE, mCenterPaint);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(mTextColor);
        valuePaint.setTextSize(dp(30));
        valuePaint.setFakeBoldText(true); // 加粗
        valuePaint.setTextAlign(Align.RIGHT);
        // This second setColor replaces the mTextColor set above, so value text uses mValueColor.
        valuePaint.setColor(mValueColor);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(dp(20));
        unitPaint.setFakeBoldText(true); // 加粗
        unitPaint.setTextAlign(Align.RIGHT);


        remainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        remainPaint.setColor(0xff777777);
        remainPaint.setTextSize(dp(12));
        remainPaint.setTextAlign(Align.CENTER);


        // Both rectangles are allocated once here and reused; onSizeChanged only resets their
        // bounds.
        mOuterRect = new RectF();
        mInnerRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerX = w / 2f;
        float centerY = h / 2f;
        // The radius is min(w, h) / 2.2 minus mOuterWidth / 2.2, which leaves a margin for the end
        // labels; at 300x400 px with a 16 px stroke that is 136.4 - 7.3 ≈ 129.1.
        float sizeFactor = 2.2f;
        float radius = Math.min(w, h) / sizeFactor - mOuterWidth / sizeFactor;
        mOuterRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The inner arc sits inside the outer stroke with an extra 28 dp gap; at density 2 this
        // gives 129.1 - (16 + 56) ≈ 57.1 px.
        float innerRadius = radius - (mOuterWidth + dp(28));
        mInnerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        // The sweep gradient is anchored to the view centre, so it has to be rebuilt whenever the
        // size changes.
        setupGradient(centerX, centerY);
    }

    private void setupGradient(float centerX, float centerY) {
        // With null positions the colours spread evenly around the full circle; the 135-degree
        // rotation moves the gradient start to the arc start.
        SweepGradient gradient = new SweepGradient(centerX, centerY, mProgressColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(135, centerX, centerY);
        gradient.setLocalMatrix(matrix);
        mOuterProgressPaint.setShader(gradient);
        mInnerProgressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 绘制背景色
        if (mBackgroundColor != Color.TRANSPARENT) {
            float bgRadius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(centerX, centerY, bgRadius, mBackgroundPaint);
        }
        // The ratio maps the animated value into 0..1; with min 0, max 100000 and value 25000 it
        // gives 0.25, so the sweep is 67.5 degrees.
        float progressRatio = (mAnimatedValue - mMinValue) / (mMaxValue - mMinValue);
        float sweepDegrees = 270 * progressRatio;
        // The clamp keeps the sweep between 0 and 270 degrees even when the value lies outside the
        // range.
        sweepDegrees = Math.max(0, Math.min(270, sweepDegrees));
        // Canvas angles run clockwise from 3 o'clock, so starting at 135 degrees and sweeping 270
        // runs from lower left over the top to lower right; each background arc is drawn before
        // its progress arc so the progress paints on top.
        canvas.drawArc(mOuterRect, 135, 270, false, mOuterBgPaint);
        canvas.drawArc(mOuterRect, 135, sweepDegrees, false, mOuterProgressPaint);
        canvas.drawArc(mInnerRect, 135, 270, false, mInnerBgPaint);
        canvas.drawArc(mInnerRect, 135, sweepDegrees, false, mInnerProgressPaint);
        drawTicks(canvas, centerX, centerY);
        if (showMaxValue) {
            drawOutMaxTick(canvas, centerX, centerY);
        }
        if (showMinValue) {
            drawOutMinTick(canvas, centerX, centerY);
        }
        // The disk and the text come last so they cover anything drawn beneath them within the
        // disk radius.
        canvas.drawCircle(centerX, centerY, mCenterRadius, mCenterPaint);
        drawCenterText(canvas, centerX, centerY);

    }

    private void drawTicks(Canvas canvas, float centerX, float centerY) {
        // The divisor is mTickCount - 1 so the first and last ticks fall exactly on the two arc
        // ends.
        float angleStep = 270f / (mTickCount - 1);
        // The outer rectangle marks the centre of the stroke, so subtracting half the stroke width
        // starts each tick at the ring's inner edge; the tick then runs mTickLength further
        // inward.
        float outerRadius = mOuterRect.width() / 2 - mOuterWidth / 2;
        float innerRadius = outerRadius - mTickLength;
        for (int i = 0; i < mTickCount; i++) {
            // With 11 ticks, i = 5 gives 135 + 135 = 270 degrees; because Canvas y grows downward,
            // sin(270°) = -1 puts that tick straight above the centre.
            float angle = 135 + i * angleStep;
            double radian = Math.toRadians(angle);
            float startX = centerX + (float) (outerRadius * Math.cos(radian));
            float startY = centerY + (float) (outerRadius * Math.sin(radian));
            float endX = centerX + (float) (innerRadius * Math.cos(radian));
            float endY = centerY + (float) (innerRadius * Math.sin(radian));
            canvas.drawLine(startX, startY, endX, endY, mTickPaint);
        }
    }


    private void drawOutMaxTick(Canvas canvas, float centerX, float centerY) {
        // 45 degrees is the end of the arc at the lower right; the label is pushed outward by two
        // intervals in x but only one in y.
        float angle = 45;
        double radian = Math.toRadians(angle);
        float outerRadius = mOuterRect.width() / 2;
        float interval = dp(20);
        float startX = centerX + (outerRadius + interval * 2) * (float) Math.cos(radian);
        float startY = centerY + (outerRadius + interval) * (float) Math.sin(radian);
        // A non-positive maximum draws an empty string, so no label appears.
        if (mMaxValue <= 0) {
            canvas.drawText("", startX, startY, mTickTextPaint);
        } else {
            canvas.drawText(WeightUnitUtil.convertWeight(mMaxValue, mUnit), startX, startY, mTickTextPaint);
        }
    }

    private void drawOutMinTick(Canvas canvas, float centerX, float centerY) {
        // 135 degrees is the start of the arc at the lower left; cos is negative here, so the
        // label moves left of the ring.
        float angle = 135;
        double radian = Math.toRadians(angle);
        float outerRadius = mOuterRect.width() / 2;
        float interval = dp(20);
        float startX = centerX + (outerRadius + interval * 2) * (float) Math.cos(radian);
        float startY = centerY + (outerRadius + interval) * (float) Math.sin(radian);
        if (mMaxValue <= 0) {
            canvas.drawText("", startX, startY, mTickTextPaint);
        } else {
            canvas.drawText(WeightUnitUtil.convertWeight(mMaxValue, mUnit), startX, startY, mTickTextPaint);
        }
    }


    private void drawTaperedPointer(Canvas canvas, float centerX, float centerY) {
        // 计算指针角度（与进度条起始角度一致）
        float progressRatio = (mAnimatedValue - mMinValue) / (mMaxValue - mMinValue);
        float angle = 135 + 270 * progressRatio; // 135度起始 + 进度角度
        double radian = Math.toRadians(angle);
        double baseRadian = radian + Math.PI / 2.0d;

        // 计算指针尖端点（指向进度条外边缘）
        float pointerLength = mOuterRect.width() / 2.0f - (mOuterWidth * 2);
        float tipX = centerX + (float) (pointerLength * Math.cos(radian));
        float tipY = centerY + (float) (pointerLength * Math.sin(radian));


        // 计算指针根部两侧的点
        float centerOffsetLen = mPointerCenterWidth / 2.0f;
        float centerX2 = centerX + (float) (centerOffsetLen * Math.cos(baseRadian));
        float centerY2 = centerY + (float) (centerOffsetLen * Math.sin(baseRadian));
        float centerX3 = centerX - (float) (centerOffsetLen * Math.cos(baseRadian));
        float centerY3 = centerY - (float) (centerOffsetLen * Math.sin(baseRadian));


        float endOffsetLen = mPointerEndWidth / 2.0f;
        float x2 = tipX + (float) (endOffsetLen * Math.cos(baseRadian));
        float y2 = tipY + (float) (endOffsetLen * Math.sin(baseRadian));
        float x3 = tipX - (float) (endOffsetLen * Math.cos(baseRadian));
        float y3 = tipY - (float) (endOffsetLen * Math.sin(baseRadian));


        // 绘制指针路径（旋转梯形）
        mPointerPath.reset();
        mPointerPath.moveTo(centerX2, centerY2);
        mPointerPath.lineTo(x2, y2);
        mPointerPath.lineTo(x3, y3);
        mPointerPath.lineTo(centerX3, centerY3);


        mPointerPath.close(); // 闭合形成梯形

        canvas.drawPath(mPointerPath, mPointerPaint);
        canvas.drawCircle(centerX, centerY, mPointerDotRadius, mPointerPaint);
    }

    private void drawCenterText(Canvas canvas, float centerX, float centerY) {
       // The formatted string is split on spaces, and each non-blank token becomes its own line,
       // so a result such as "12kg 500g" yields two lines.
       String[] parts = WeightUnitUtil.convertWeight(mValue, mUnit).split(" ");
       List<String> viewValues = new ArrayList<>();
       for (String item : parts) {
           if (!item.trim().isEmpty()) {
               viewValues.add(item.trim());
           }
       }
       // When formatting produces only blanks, the single line "0" keeps the layout code from
       // working on an empty list.
       if (viewValues.isEmpty()) {
           viewValues.add("0");
       }
       // This expression simplifies to mCenterRadius * 5 / 6; a 120 px radius allows lines up to
       // 100 px wide.
       float maxWidth = centerX + mCenterRadius / 2f - (centerX - mCenterRadius / 3f);
        // 配置参数
        final float UNIT_OFFSET = dp(8);
        final float LINE_SPACING = dp(6);
        final float REMAIN_SPACING = dp(10);
        // Every line is right-aligned to this x, half the disk radius right of centre.
        final float rightX = centerX + mCenterRadius / 2;
        // 每行的数字、单位及其尺寸
        class LineInfo {
            String number;
            String unit;
            float numberWidth;
            float unitWidth;
            float height;
        }

        // Measuring starts at 28 dp / 14 dp, and the branches below settle the final sizes.
        valuePaint.setTextSize(dp(28));
        unitPaint.setTextSize(dp(14));
        List<LineInfo> lines = new ArrayList<>();
        // 拆分数字和单位
        Pattern pattern = Pattern.compile("(-?[\\d.]+)([a-zA-Z/]+)");
        for (String line : viewValues) {
            LineInfo info = new LineInfo();
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                info.number = matcher.group(1);
                info.unit = matcher.group(2);
                // Two-letter units get one trailing space and one-letter units get three, which
                // widens their measured width and shifts the number further left.
                if (info.unit.length() == 2) {
                    info.unit += " ";
                } else if (info.unit.length() == 1) {
                    info.unit += "   ";
                }
            } else {
                info.number = line;
                info.unit = "";
            }
            info.numberWidth = valuePaint.measureText(info.number);
            info.unitWidth = unitPaint.measureText(info.unit);
            // 计算行高
            Paint.FontMetrics numFM = valuePaint.getFontMetrics();
            Paint.FontMetrics unitFM = unitPaint.getFontMetrics();
            info.height = Math.max(numFM.descent - numFM.ascent, unitFM.descent - unitFM.ascent);

            lines.add(info);
        }
        // 自适应宽度调整
        float maxLineWidth = 0;
        for (LineInfo line : lines) {
            // The unit width and UNIT_OFFSET count only when the line has a unit.
            float lineWidth = line.numberWidth + (line.unit.isEmpty() ? 0 : line.unitWidth + UNIT_OFFSET);
            if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;
        }
        if (maxLineWidth > maxWidth) {
            // Both paints shrink by the same factor; a 150 px line against a 100 px limit gives
            // 0.667, taking 28 dp down to about 18.7 dp.
            float scale = maxWidth / maxLineWidth;
            valuePaint.setTextSize(valuePaint.getTextSize() * scale);
            unitPaint.setTextSize(unitPaint.getTextSize() * scale);

            // 重新计算尺寸
            for (LineInfo line : lines) {
                line.numberWidth = valuePaint.measureText(line.number);
                line.unitWidth = unitPaint.measureText(line.unit);

                Paint.FontMetrics numFM = valuePaint.getFontMetrics();
                Paint.FontMetrics unitFM = unitPaint.getFontMetrics();
                line.height = Math.max(numFM.descent - numFM.ascent, unitFM.descent - unitFM.ascent);
            }
        } else {
            // When the width already fits, the sizes drop to 24/12 dp here while the stored
            // measurements remain at 28/14 dp; the height check below either rescales from these
            // sizes and remeasures, or restores 28/14 dp.
            valuePaint.setTextSize(dp(24));
            unitPaint.setTextSize(dp(12));
        }
        // 计算总高度
        float totalHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            totalHeight += line.height;
            if (i < lines.size() - 1) totalHeight += LINE_SPACING;
        }
        Paint.FontMetrics remainFM = remainPaint.getFontMetrics();
        // The caption's line height plus its spacing is included so the whole block, caption and
        // all, gets centred.
        float remainHeight = remainFM.descent - remainFM.ascent + REMAIN_SPACING;
        float textBlockHeight = totalHeight + remainHeight;
        // The text block is capped at 1.5 times the disk radius, so a 120 px radius allows at most
        // 180 px, and taller blocks are scaled down proportionally.
        float maxTextBlockHeight = mCenterRadius * 1.5f;
        if(textBlockHeight>maxTextBlockHeight){
            float v = maxTextBlockHeight / textBlockHeight;
            valuePaint.setTextSize(valuePaint.getTextSize() * v);
            unitPaint.setTextSize(unitPaint.getTextSize() * v);

            for (LineInfo line : lines) {
                line.numberWidth = valuePaint.measureText(line.number);
                line.unitWidth = unitPaint.measureText(line.unit);
                Paint.FontMetrics numFM = valuePaint.getFontMetrics();
                Paint.FontMetrics unitFM = unitPaint.getFontMetrics();
                line.height = Math.max(numFM.descent - numFM.ascent, unitFM.descent - unitFM.ascent);
            }
            totalHeight = 0;
            for (int i = 0; i < lines.size(); i++) {
                LineInfo line = lines.get(i);
                totalHeight += line.height;
                if (i < lines.size() - 1) totalHeight += LINE_SPACING;
            }
            textBlockHeight = totalHeight + remainHeight;
        }else if (maxLineWidth <= maxWidth) {
            valuePaint.setTextSize(dp(28));
            unitPaint.setTextSize(dp(14));
        }
        // The top of the block goes half its height above the centre, which centres it vertically.
        float currentY = centerY - textBlockHeight / 2;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            Paint.FontMetrics numFM = valuePaint.getFontMetrics();
            // Ascent is negative, so subtracting it moves the baseline down until the text's top
            // touches currentY.
            float baseline = currentY - numFM.ascent;
            // 计算数字位置
            if (!line.number.isEmpty()) {
                // The number's right edge is set left of rightX by the unit width plus
                // UNIT_OFFSET, leaving room for the right-aligned unit.
                float numX = rightX - (line.unit.isEmpty() ? 0 : line.unitWidth + UNIT_OFFSET);
                canvas.drawText(line.number, numX, baseline, valuePaint);
            }
            // 绘制单位（右对齐）
            if (!line.unit.isEmpty()) {
                canvas.drawText(line.unit, rightX, baseline, unitPaint);
            }
            currentY += line.height;
            if (i < lines.size() - 1) {
                currentY += LINE_SPACING;
            }
        }
        // The caption goes REMAIN_SPACING below the last line and is centred horizontally at
        // centerX.
        currentY += REMAIN_SPACING;
        Paint.FontMetrics remainMetrics = remainPaint.getFontMetrics();
        float remainBaseline = currentY - remainMetrics.ascent;
        canvas.drawText(remainText, centerX, remainBaseline, remainPaint);
    }


    /**
     * The raw value is kept for the centre text while the animation target is clamped; with max
     * 100000, a value of 120000 fills the arcs completely but the text still formats 120000.
     */
    public void setValue(float value) {
        mValue = value;
        float newValue = Math.max(mMinValue, Math.min(value, mMaxValue));
        if (mAnimator != null) {
            // Cancelling first stops two animators from both writing mAnimatedValue; the new one
            // starts from wherever the old one stopped.
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mAnimatedValue, newValue);
        mAnimator = animator;
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator()); // 加速然后减速的插值器
        // Each animation frame stores the interpolated value and invalidates, so onDraw redraws
        // the arcs at that point.
        animator.addUpdateListener(animation -> {
            mAnimatedValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setMaxValue(float maxValue) {
        // The redraw applies the new range at once, with no animation; mAnimatedValue keeps its
        // value, so only the ratio changes.
        mMaxValue = maxValue;
        invalidate();
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setUnit(String unit) {
        // The new unit is used by the next onDraw.
        mUnit = unit;
    }

    // 背景色设置方法
    @Override
    public void setBackgroundColor(int color) {
        // The superclass is not called, so the colour affects only the gauge's own circle, and the
        // paint is updated because init copied the colour once.
        mBackgroundColor = color;
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    public void setShowMinValue(boolean show){
        // This flag is read in onDraw and takes effect on the next redraw.
        showMinValue = show;
    }
    public void setShowMaxValue(boolean show){
        showMaxValue = show;
    }

    public void setRemainText(String text){
        // The caption is read in drawCenterText on the next redraw.
        remainText = text;
    }

    public void setValueColor(int color){
        mValueColor = color;
        // The paint is updated directly because init copied the colour into it only once.
        valuePaint.setColor(mValueColor);
    }
}
