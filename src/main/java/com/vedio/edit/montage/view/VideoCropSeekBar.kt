/*
 * Lets the user pick a start and end time within a video by dragging two handles along a
 * horizontal track. Times in milliseconds map linearly to x positions between two handle-width
 * margins through xOf and its inverse msAt. On touch-down onTouchEvent picks the nearer handle,
 * and moveTo then updates that bound, reports the pair through onSectionChange and redraws. onDraw
 * paints the whole track, the chosen span over it and a handle just outside each end.
 */
package com.vedio.edit.montage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Two-handle range picker over 0..cropMaxInterval ms of a video.
 */
class VideoCropSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 12 dp in pixels; the track is inset by this on both sides so the left handle can sit left of
     * its bound and the right handle right of it.
     */
    private val handleWidth = 12 * resources.displayMetrics.density
    private var videoUri: Uri? = null
    /** 0 none, 1 left handle, 2 right handle. */
    private var dragging = 0

    /** Setting it resets the range to the whole span. */
    var cropMaxInterval: Long = 0
        set(value) {
            field = value
            leftSlideSecond = 0
            rightSlideSecond = value
            invalidate()
        }
    var leftSlideSecond: Long = 0
        private set
    var rightSlideSecond: Long = 0
        private set
    /** (start, end) in ms while a handle moves. */
    var onSectionChange: ((Float, Float) -> Unit)? = null

    fun setVideoUri(uri: Uri) {
        videoUri = uri
    }

    /**
     * Kept at least 1 px so msAt never divides by zero before layout or on a view narrower than
     * two handles.
     */
    private val trackWidth get() = (width - 2 * handleWidth).coerceAtLeast(1f)

    /**
     * Example: width 324 px at density 2 gives handleWidth 24 and track 276; with cropMaxInterval
     * 2000, 1000 ms maps to 24 + 138 = 162. A zero interval puts both handles on the left margin.
     */
    private fun xOf(ms: Long) =
        handleWidth + if (cropMaxInterval > 0) trackWidth * ms / cropMaxInterval else 0f

    /**
     * Truncates to whole ms and clamps, so touches in the margins or beyond the view snap to 0 or
     * cropMaxInterval.
     */
    private fun msAt(x: Float) =
        ((x - handleWidth) / trackWidth * cropMaxInterval).toLong().coerceIn(0, cropMaxInterval)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val dl = abs(event.x - xOf(leftSlideSecond))
                val dr = abs(event.x - xOf(rightSlideSecond))
                // On a tie (handles together) the side of the finger decides.
                dragging = if (dl < dr || (dl == dr && event.x < xOf(rightSlideSecond))) 1 else 2
                // Stops a scrolling parent from taking the gesture once a handle is grabbed.
                parent?.requestDisallowInterceptTouchEvent(true)
                moveTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }

    private fun moveTo(x: Float) {
        val ms = msAt(x)
        when (dragging) {
            // Each handle stops at the other, so left never passes right; with dragging 0 nothing
            // changes and no callback fires.
            1 -> leftSlideSecond = minOf(ms, rightSlideSecond)
            2 -> rightSlideSecond = maxOf(ms, leftSlideSecond)
            else -> return
        }
        onSectionChange?.invoke(leftSlideSecond.toFloat(), rightSlideSecond.toFloat())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val xl = xOf(leftSlideSecond)
        val xr = xOf(rightSlideSecond)
        paint.color = 0x66FFFFFF
        canvas.drawRect(handleWidth, h / 3, width - handleWidth, h * 2 / 3, paint)
        paint.color = 0xFFFF5A5A.toInt()
        canvas.drawRect(xl, h / 3, xr, h * 2 / 3, paint)
        paint.color = Color.WHITE
        canvas.drawRoundRect(xl - handleWidth, 0f, xl, h, 4f, 4f, paint)
        canvas.drawRoundRect(xr, 0f, xr + handleWidth, h, 4f, 4f, paint)
    }
}
