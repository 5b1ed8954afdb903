/*
 * Draws a 270° dial gauge: an outer gradient ring and a wider translucent band that both fill
 * clockwise from the lower left, tick marks inside the outer ring, a tapered pointer, and a raised
 * center disc showing the formatted value and unit. The constructor reads XML attributes and
 * init() builds one Paint per layer. onSizeChanged then sizes the two ring rectangles and installs
 * the shared sweep gradient, and onDraw paints everything from those rectangles. setValue stores
 * the raw reading and animates mAnimatedValue toward it. The arcs and the pointer follow that
 * animated value, while the text shows the raw value.
 */
package com.fenvolix.hvacr.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.utils.PressureUnitUtil;

public class CompleteGaugeView extends View {

    public static final String TAG = "CompleteGaugeView";

    // 核心数值
    private float mValue = 0;
    /**
     * Value the arcs and pointer are drawn at. It starts equal to mValue and after that changes
     * only through the animator started in setValue or the reset in setMaxValue.
     */
    private float mAnimatedValue = 0; // 动画插值
    /**
     * Last animator started by setValue, kept so the next call can cancel it before starting
     * another.
     */
    private ValueAnimator mAnimator;
    private float mMaxValue = 100f;
    private float mMinValue = 0f;
    private String mUnit = "kg/cm²";

    // 画笔
    private Paint mBackgroundPaint;
    private Paint mOuterBgPaint;
    private Paint mOuterProgressPaint;
    private Paint mInnerBgPaint;
    private Paint mInnerProgressPaint;
    private Paint mTickPaint;
    private Paint mTickTextPaint;
    private Paint mPointerPaint;
    private Paint mCenterPaint;
    private Paint mTextPaint;
    private Paint mUnitPaint;
    private Path mPointerPath;

    // 参数
    private RectF mOuterRect;
    private RectF mInnerRect;


    private int mBackgroundColor = 0x00000000; // 默认透明
    /**
     * Two-stop sweep gradient shared by the outer and inner progress arcs; setupGradient spreads
     * the stops over a full turn.
     */
    private int[] mProgressColors = {0xFF4CAF50, 0xFFFFEB3B};
    private int mOuterBgColor = 0xFFE0E0E0;
    private int mInnerBgColor = 0xFFFFFFFF;
    private int mCenterColor = 0xFFFFFFFF;
    private int mTextColor = 0xFF222222;
    private int mTickColor = 0xFF999999;
    private int mPointerColor = 0xFF000000;

    // 可调整的尺寸参数
    private float mOuterWidth = 10f;       // 外圈宽度
    private float mInnerWidth = 100f;      // 中间圈宽度
    private float mCenterRadius = 55f;     // 中心圆半径
    private float mTickLength = 18f;       // 刻度长度
    private int mTickCount = 11;        // 刻度数量

    // 指针尺寸参数
    private float mPointerCenterWidth = dp(8);   // 指针中心处宽度
    /**
     * Instance field initializers run after the super constructor, so dp() can already reach the
     * resources here.
     */
    private float mPointerEndWidth = dp(1);      // 指针两端宽度
    private float mPointerDotRadius = dp(6);     // 指针中心圆点半径

    private float mTextSize = 20f;
    private float mUnitSize = 16f;
    private float mTickTextSize = 8f;

    /**
     * Converts density-independent pixels to pixels, e.g. dp(8) at density 2.0 gives 16 px.
     */
    private float dp(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return scale * dpValue;
    }

    public CompleteGaugeView(Context context) {
        this(context, null);
    }

    public CompleteGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute falls back to a default when absent, so the view also works with a null
        // AttributeSet from the one-argument constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompleteGaugeView);
        mValue = ta.getFloat(R.styleable.CompleteGaugeView_gauge_value, 0);
        mAnimatedValue = mValue; // 初始化动画值
        mMaxValue = ta.getFloat(R.styleable.CompleteGaugeView_gauge_maxValue, 100);
        mMinValue = ta.getFloat(R.styleable.CompleteGaugeView_gauge_minValue, 0);
        String unit = ta.getString(R.styleable.CompleteGaugeView_gauge_unit);
        if (unit != null) {
            mUnit = unit;
        }
        mBackgroundColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_backgroundColor, 0x00000000);
        mProgressColors[0] = ta.getColor(R.styleable.CompleteGaugeView_gauge_outerColor1, 0xFF4CAF50);
        mProgressColors[1] = ta.getColor(R.styleable.CompleteGaugeView_gauge_outerColor2, 0xFFFFEB3B);
        mOuterBgColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_outerBgColor, 0xFFE0E0E0);
        mInnerBgColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_innerBgColor, 0xFFFFFFFF);
        mCenterColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_centerColor, 0xFFFFFFFF);
        mTextColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_textColor, 0xFF222222);
        mTickColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_tickColor, 0xFF999999);
        mPointerColor = ta.getColor(R.styleable.CompleteGaugeView_gauge_pointerColor, 0xFF000000);
        // getDimension returns pixels, and these defaults go through dp(), so they replace the raw
        // field defaults with density-scaled sizes.
        mOuterWidth = ta.getDimension(R.styleable.CompleteGaugeView_gauge_outerWidth, dp(8));
        mInnerWidth = ta.getDimension(R.styleable.CompleteGaugeView_gauge_innerWidth, dp(64));
        mCenterRadius = ta.getDimension(R.styleable.CompleteGaugeView_gauge_centerRadius, dp(60));
        mTickLength = ta.getDimension(R.styleable.CompleteGaugeView_gauge_tickLength, dp(30));
        mTickCount = ta.getInt(R.styleable.CompleteGaugeView_gauge_tickCount, 11);
        // These text-size defaults are not passed through dp(), so without the attribute they are
        // raw pixels at any density.
        mTextSize = ta.getDimension(R.styleable.CompleteGaugeView_gauge_textSize, 20);
        mUnitSize = ta.getDimension(R.styleable.CompleteGaugeView_gauge_unitSize, 16);
        mTickTextSize = ta.getDimension(R.styleable.CompleteGaugeView_gauge_tickTextSize, 8);
        // The TypedArray must be released once all values are copied out, and nothing reads it
        // afterwards.
        ta.recycle();

        mPointerPath = new Path();
        init();
    }

    private void init() {
        // 初始化背景画笔
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);

        // 初始化外圈背景
        mOuterBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterBgPaint.setStyle(Paint.Style.STROKE);
        mOuterBgPaint.setStrokeCap(Paint.Cap.BUTT);
        mOuterBgPaint.setColor(mOuterBgColor);
        mOuterBgPaint.setStrokeWidth(mOuterWidth);

        // 初始化外圈进度
        mOuterProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterProgressPaint.setStyle(Paint.Style.STROKE);
        mOuterProgressPaint.setStrokeCap(Paint.Cap.BUTT);
        mOuterProgressPaint.setStrokeWidth(mOuterWidth);

        // 初始化中间圈背景
        mInnerBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerBgPaint.setStyle(Paint.Style.STROKE);
        mInnerBgPaint.setStrokeCap(Paint.Cap.BUTT);
        mInnerBgPaint.setColor(mInnerBgColor);
        mInnerBgPaint.setStrokeWidth(mInnerWidth);

        // 初始化中间圈进度
        mInnerProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerProgressPaint.setStyle(Paint.Style.STROKE);
        mInnerProgressPaint.setStrokeCap(Paint.Cap.BUTT);
        mInnerProgressPaint.setStrokeWidth(mInnerWidth);
        // Paint alpha still scales a shader's output, so the inner band shows the same gradient as
        // the outer ring but mostly transparent.
        mInnerProgressPaint.setAlpha(50);

        // 初始化刻度画笔
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(mTickColor);
        mTickPaint.setStrokeWidth(dp(1.5f));

        // 初始化刻度文字画笔
        mTickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickTextPaint.setColor(mTextColor);
        mTickTextPaint.setTextSize(mTickTextSize);
        mTickTextPaint.setTextAlign(Paint.Align.CENTER);

        // 初始化指针画笔
        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setColor(mPointerColor);
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setAntiAlias(true);


        // 初始化中心圆画笔
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setColor(mCenterColor);
        // 添加立体感
        mCenterPaint.setShadowLayer(
                dp(6), 0, dp(2), 0x33000000);
        // Shadow layers on shapes are not rendered by hardware acceleration on older Android
        // releases, so the whole view is switched to a software layer to make the disc's shadow
        // appear.
        setLayerType(LAYER_TYPE_SOFTWARE, mCenterPaint);

        // 初始化数值文字画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);

        // 初始化单位文字画笔
        mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnitPaint.setColor(0xFF777777);
        mUnitPaint.setTextSize(mUnitSize);
        mUnitPaint.setTextAlign(Paint.Align.CENTER);

        mOuterRect = new RectF();
        mInnerRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float centerX = w / 2f;
        float centerY = h / 2f;
        // Outer arc radius, leaving room for the stroke. For a 400×300 view with a 16 px outer
        // width, 300/2.2 − 16/2.2 ≈ 129.1 px.
        float maxRadius = Math.min(w, h) / 2.2f - mOuterWidth / 2.2f;

        // 外圈矩形
        mOuterRect.set(
                centerX - maxRadius,
                centerY - maxRadius,
                centerX + maxRadius,
                centerY + maxRadius
        );

        // 中间圈矩形
        float innerRadius = maxRadius - (mOuterWidth + dp(28));
        // The inner band's centerline sits the outer width plus dp(28) inside the outer arc. With
        // the numbers above at density 2, 129.1 − (16 + 56) ≈ 57.1 px.
        mInnerRect.set(
                centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius
        );

        // 渐变设置
        setupGradient(centerX, centerY);
    }

    /**
     * Depends on the view center, so it is rebuilt on every size change, not in init().
     */
    private void setupGradient(float centerX, float centerY) {
        // 创建一个SweepGradient
        SweepGradient sweepGradient = new SweepGradient(
                centerX, centerY, mProgressColors, null);

        // 旋转渐变矩阵，使渐变起始点位于左下角（135°）
        Matrix gradientMatrix = new Matrix();
        // With null positions the two colors span a full 360° starting at 0° (three o'clock).
        // Rotating by 135° makes the first color begin where the arcs begin. The arc ends at 405°,
        // three quarters of the turn, so the second color is never fully reached.
        gradientMatrix.setRotate(135, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);

        mOuterProgressPaint.setShader(sweepGradient);
        // Both progress paints hold the same shader instance, so the outer and inner arcs show
        // matching colors at every angle.
        mInnerProgressPaint.setShader(sweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // 绘制背景
        if (mBackgroundColor != 0x00000000) {
            // The disc fills the shorter side of the view and is skipped entirely while the color
            // is fully transparent.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);
        }

        // 计算角度（左下角开始，顺时针方向）
        float angleRange = 270f; // 从左下角到右下角，总共270度
        // Canvas angles run clockwise from three o'clock, so 135° is the lower left and the sweep
        // ends at 405° (lower right). Progress is the clamped fraction of that sweep. With min 0,
        // max 100 and an animated value of 50, it is 135°, ending straight up at 270°.
        float startAngle = 135f; // 从左下角开始（135度位置），顺时针

        // 计算进度角度 - 使用动画值
        float progress = Math.max(0, Math.min(angleRange,
                (mAnimatedValue - mMinValue) / (mMaxValue - mMinValue) * angleRange));

        // 绘制外圈背景（270度弧形）
        canvas.drawArc(mOuterRect, startAngle, angleRange, false, mOuterBgPaint);

        // 绘制外圈进度（从左下角开始，顺时针）
        canvas.drawArc(mOuterRect, startAngle, progress, false, mOuterProgressPaint);

        // 绘制中间圈背景（270度弧形）
        canvas.drawArc(mInnerRect, startAngle, angleRange, false, mInnerBgPaint);

        // 绘制中间圈进度（从左下角开始，顺时针）
        canvas.drawArc(mInnerRect, startAngle, progress, false, mInnerProgressPaint);

        // 绘制刻度（在进度条内侧）
        drawTicks(canvas, centerX, centerY);

        // 绘制指针效果（和刻度一样以中心点为原点）
        drawTaperedPointer(canvas, centerX, centerY);

        // 绘制中心圆（在指针上方）
        canvas.drawCircle(centerX, centerY, mCenterRadius, mCenterPaint);

        // 绘制数值和单位
        String displayValue = mValue > mMaxValue ? "OL" : PressureUnitUtil.getPressureValueStr(mUnit, mValue);

        // 计算文字居中位置（数值在中心偏上，单位在中心偏下）
        float textHeight = mTextPaint.descent() + mTextPaint.ascent();

        // 数值文字垂直居中
        float textY = centerY - textHeight / 4f;

        // 单位文字在数值下方
        float unitY = textY + mTextSize; // 使用mTextSize作为间距

        // 绘制数值和单位
        canvas.drawText(displayValue, centerX, textY, mTextPaint);
        // When the raw value exceeds the maximum, "OL" is shown instead of a number. The value
        // baseline is centerY minus a quarter of (descent + ascent); because ascent is negative,
        // this usually lowers it slightly. The unit baseline sits one mTextSize below it, and both
        // are drawn over the center disc.
        canvas.drawText(mUnit, centerX, unitY, mUnitPaint);
    }

    /**
     * Ticks are spaced evenly over the same 270° sweep as the arcs, with one at each end.
     */
    private void drawTicks(Canvas canvas, float centerX, float centerY) {
        // 刻度从左下角开始，顺时针方向
        float startAngle = 135f;       // 左下角起始角度
        float totalAngle = 270f;    // 从左下角到右下角总共270度

        // Dividing by count − 1 puts ticks at both ends. For 11 ticks the spacing is 27°, giving
        // 135°, 162°, … 405°.
        float angleInterval = totalAngle / (mTickCount - 1);
        // Inner edge of the outer ring's stroke, so each tick runs inward from the ring by
        // mTickLength.
        float tickOuterRadius = mOuterRect.width() / 2 - mOuterWidth / 2;  // 外径
        float tickInnerRadius = tickOuterRadius - mTickLength;      // 内径

        for (int i = 0; i < mTickCount; i++) {
            float angle = startAngle + angleInterval * i;
            double radian = Math.toRadians(angle);

            // 刻度线起点（外径，在进度条内侧）
            float startX = centerX + (float) (tickOuterRadius * Math.cos(radian));
            float startY = centerY + (float) (tickOuterRadius * Math.sin(radian));

            // 刻度线终点（内径）
            float endX = centerX + (float) (tickInnerRadius * Math.cos(radian));
            float endY = centerY + (float) (tickInnerRadius * Math.sin(radian));

            // 绘制刻度线
            canvas.drawLine(startX, startY, endX, endY, mTickPaint);
        }
    }

    /**
     * Builds a trapezoid from the center to the tip, mPointerCenterWidth wide at the center and
     * mPointerEndWidth wide at the tip, then adds a round hub.
     */
    private void drawTaperedPointer(Canvas canvas, float centerX, float centerY) {
        // 计算指针角度（从左下角开始，顺时针方向）
        float startAngle = 135f;     // 左下角起始角度
        float angleRange = 270f;  // 总共270度范围
        // Same mapping as the progress arc but without clamping. With min 0, max 100 and a value
        // of 25, it is 135 + 67.5 = 202.5°. setValue clamps its target, so animated values from it
        // stay on the arc.
        float pointerAngle = startAngle + (mAnimatedValue - mMinValue) / (mMaxValue - mMinValue) * angleRange;
        double radian = Math.toRadians(pointerAngle);

        // 指针方向和垂直方向的角度
        double perpAngle = radian + Math.PI / 2;

        // 指针长度
        float pointerLength = mOuterRect.width() / 2 - mOuterWidth * 2;

        // 指针终点坐标
        float tipX = centerX + (float) (pointerLength * Math.cos(radian));
        // Tip length is the outer radius minus twice the outer stroke width, so the tip stops
        // short of the ring.
        float tipY = centerY + (float) (pointerLength * Math.sin(radian));

        // 计算指针中心处两个点（宽度较宽）
        float centerLeftX = centerX + (float) (mPointerCenterWidth / 2 * Math.cos(perpAngle));
        // perpAngle is 90° past the pointer direction. Offsetting half a width either way along it
        // gives the two corners at the center, and the same offsets at the tip give the narrow
        // end.
        float centerLeftY = centerY + (float) (mPointerCenterWidth / 2 * Math.sin(perpAngle));
        float centerRightX = centerX - (float) (mPointerCenterWidth / 2 * Math.cos(perpAngle));
        float centerRightY = centerY - (float) (mPointerCenterWidth / 2 * Math.sin(perpAngle));

        // 计算指针末端两个点（宽度较窄）
        float tipLeftX = tipX + (float) (mPointerEndWidth / 2 * Math.cos(perpAngle));
        float tipLeftY = tipY + (float) (mPointerEndWidth / 2 * Math.sin(perpAngle));
        float tipRightX = tipX - (float) (mPointerEndWidth / 2 * Math.cos(perpAngle));
        float tipRightY = tipY - (float) (mPointerEndWidth / 2 * Math.sin(perpAngle));

        // 构建梯形路径
        mPointerPath.reset();
        // The path object is reused across frames, so it must be reset before new corners are
        // added.
        mPointerPath.moveTo(centerLeftX, centerLeftY);
        mPointerPath.lineTo(tipLeftX, tipLeftY);
        mPointerPath.lineTo(tipRightX, tipRightY);
        mPointerPath.lineTo(centerRightX, centerRightY);
        // Corners are visited center-left, tip-left, tip-right, center-right, so the closed
        // outline does not cross itself.
        mPointerPath.close();

        // 绘制指针
        canvas.drawPath(mPointerPath, mPointerPaint);

        // 绘制指针中心圆点
        canvas.drawCircle(centerX, centerY, mPointerDotRadius, mPointerPaint);
    }

    // ================= 公开方法 =================

    public void setValue(float value) {
        // The unclamped reading is kept for the text, which is why values above the maximum still
        // show "OL".
        mValue = value;

        // 限制值在有效范围内
        float targetValue = Math.max(mMinValue, Math.min(value, mMaxValue));
        // Starting from the current animated value lets a new reading arriving mid-animation
        // continue from where the pointer is now, not jump.
        float startValue = mAnimatedValue;

        // 创建属性动画
        if (mAnimator != null) {
            // Cancelling stops the old animator's updates, so only one animation writes
            // mAnimatedValue at a time.
            mAnimator.cancel();
        }
        // This method does not invalidate directly. The redraws come from the update listener on
        // each animation frame.
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        mAnimator = animator;
        animator.setDuration(600); // 600毫秒动画
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // 添加更新监听器
        animator.addUpdateListener(animation -> {
            // Each frame stores the interpolated value and requests a redraw, and onDraw reads it
            // for the arcs and pointer.
            mAnimatedValue = (float) animation.getAnimatedValue();
            invalidate(); // 触发重绘
        });

        // 开始动画
        animator.start();
    }

    /**
     * Changing the maximum also drops both the stored and animated values to zero without
     * animation, so the gauge shows zero until the next setValue.
     */
    public void setMaxValue(float max) {
        mMaxValue = max;
        mValue = 0f;
        mAnimatedValue = 0f;
        invalidate();
    }

    /**
     * Unlike setMaxValue, this keeps the current values and only redraws with the new lower bound.
     */
    public void setMinValue(float min) {
        mMinValue = min;
        invalidate();
    }

    /**
     * The unit is both drawn under the value and passed to PressureUnitUtil to format it, so it
     * changes the number's formatting too.
     */
    public void setUnit(String unit) {
        mUnit = unit;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // This does not call the superclass, so the view's own background is untouched. Only the
        // circular disc drawn in onDraw changes, and transparent hides it.
        mBackgroundColor = color;
        mBackgroundPaint.setColor(color);
        invalidate();
    }
}
