/*
 * Draws a two-state toggle as a filled rounded rectangle with a white circular knob, and flips its
 * state on each touch release. Styled attributes read at construction set the on and off colors
 * and the starting state. onSizeChanged stores the bounds and corner radius that drawSwitch reads,
 * so drawing relies on a size pass first. A touch release toggles the state, then calls
 * callOnClick, so click listeners already see the new state, and then redraws.
 */
package cn.peltevex.efish.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.peltevex.efish.R

/**
 * 开关按钮视图，用于展示和控制不同状态的开关
 */
class SwitchButtonView(context: Context, attributeSet: AttributeSet): View(context, attributeSet) {
    private val rect = RectF()
    private var switchStatus = ""

    // 最小位距
    private var knobMargin = 8f
    /**
     * Half the shorter side of the view, used as both the corner radius and the knob's center
     * offset.
     */
    private var rRectRadius = 0f

    private var mWidth = 0f
    private var mHeight = 0f

    // 开和关背景颜色
    private var switchOnColor = context.getColor(R.color.theme)
    private var switchOffColor = context.getColor(R.color.black)

    // 开关状态，默认关闭
    private var isSwitchOn: Boolean = false

    private var mPaint: Paint

    init {
        mPaint = Paint().apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.black)
            strokeCap = Paint.Cap.BUTT
            isAntiAlias = true
            isDither = true
        }

        // 解析自定义属性
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchButtonView)
        switchOnColor = typedArray.getColor(R.styleable.SwitchButtonView_switch_on_color, typedArray.resources.getColor(R.color.theme))
        switchOffColor = typedArray.getColor(R.styleable.SwitchButtonView_switch_off_color, typedArray.resources.getColor(R.color.black))
        isSwitchOn = typedArray.getBoolean(R.styleable.SwitchButtonView_status, false)


        switchStatus = if (isSwitchOn) "开" else "关"

        // Recycling must follow all attribute reads, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()

        rect.apply {
            left = 0f
            top = 0f
            right = mWidth
            bottom = mHeight
        }

        // Example: a 120x60 view gives radius 30, so the ends are semicircles and the knob has
        // radius 30 - 8 = 22.
        rRectRadius = mWidth.coerceAtMost(mHeight) / 2
    }

    // 重写 onDraw 方法进行绘制
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制圆角矩形背景和圆形滑块
        drawSwitch(canvas)
    }

    private fun drawSwitch(canvas: Canvas) {
        if (isSwitchOn) {
            mPaint.color = switchOnColor
            canvas.drawRoundRect(rect, rRectRadius, rRectRadius, mPaint)

            mPaint.color = context.getColor(R.color.white)
            // With the 120x60 example, the knob is centered at (90, 30) when on, against the right
            // end, and at (30, 30) when off.
            canvas.drawCircle(mWidth - rRectRadius, rRectRadius, rRectRadius - knobMargin, mPaint)
        } else {
            mPaint.color = switchOffColor
            canvas.drawRoundRect(rect, rRectRadius, rRectRadius, mPaint)

            mPaint.color = context.getColor(R.color.white)
            canvas.drawCircle(rRectRadius, rRectRadius, rRectRadius - knobMargin, mPaint)
        }
    }

    // 处理触摸事件以切换开关状态
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // 切换开关状态
                isSwitchOn = !isSwitchOn

                // 触发 onClick 事件
                callOnClick()

                // 更新开关状态文本
                updateSwitchText()

                // 刷新视图
                invalidate()
            }
        }
        // Returning true for every action consumes ACTION_DOWN, which is needed for this view to
        // receive the later ACTION_UP.
        return true
    }

    // 设置开关状态
    fun setSwitchStatus(isOn: Boolean) {
        isSwitchOn = isOn
        // Unlike a touch, this does not call callOnClick, so click listeners are not run.
        invalidate()
    }

    // 获取当前开关状态
    fun getSwitchStatus(): Boolean {
        return isSwitchOn
    }

    private fun updateSwitchText() {
        switchStatus = if (isSwitchOn) "开" else "关"
    }
}
