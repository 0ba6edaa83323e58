/*
 * Shows a wheel photo with a draggable circular guide, lets the user fit that circle to the wheel,
 * then cuts the circled area out as a square bitmap. setMainWheelImage fixes the on-screen image
 * rect, and resetMarker seeds the circle from it. The ACTION_MOVE handler in onTouchEvent then
 * moves or resizes the circle, keeping it inside that rect. makeWheelImage maps the circle back
 * into bitmap pixels, masks and crops the photo there, and scales the result. The image must be
 * set before resetMarker or makeWheelImage run, since later steps dereference it with !!.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class WheelEditView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Horizontal offset passed to ImageUtil when the image rect is computed; set it before
     * setMainWheelImage, because later changes are not applied to an existing rect.
     */
    var leftInset = 0f
    private var activity: WheelEditActivity? = null

    init {
        setInit()
    }

    private fun setInit() {
        // Layout previews skip the Activity lookup.
        if (isInEditMode)
            return
        if (context is Activity)
            activity = context as WheelEditActivity
    }

    private fun unableGesture(listRect:List<Rect>){
        setSystemGestureExclusionRects(listRect)
    }

    // ***********************MemberVariable*****************************************
    private var mainWheelImage:Bitmap? = null
    /**
     * bmp must be non-null despite the nullable type, because it is dereferenced with !! at once
     * to compute mainWheelRect.
     */
    fun setMainWheelImage(bmp:Bitmap?){
        mainWheelImage = bmp
        mainWheelRect = ImageUtil.returnOpticalRectForView(mainWheelImage!!, this,leftInset)
    }
    private var mainWheelRect = RectF(0f,0f,0f,0f)

    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val tireMarkerBmp:Bitmap
    private var tireMarkerRect = RectF(0f,0f,0f,0f)
    private val tireCenterMarker:Bitmap
    private var tireCenterRect = RectF(0f,0f,0f,0f)
    private val tireGuideBmp:Bitmap
    private var tireRect = RectF(0f,0f,0f,0f)

    /**
     * Drawn size of the drag marker, and also the smallest tire radius the drag code allows.
     */
    private var markerRadius = 0f
    private var tireCenter = PointF(0f,0f)
    private var tireRadius = 0f

    init {
        tireMarkerBmp = BitmapFactory.decodeResource(context.resources,R.drawable.tire_marker)
        tireCenterMarker = BitmapFactory.decodeResource(context.resources,R.drawable.tire_center_marker)
        tireGuideBmp = BitmapFactory.decodeResource(context.resources,R.drawable.wheel_guide)
    }

    /**
     * Only rebuilds geometry in MODE_WHEEL_POSITION. The marker radius is 0.045 of the view width,
     * so a 1080 px wide view gives 48.6. The circle is centred on the image rect, and the marker
     * sits to the right of the centre by a third of shortSide's value; that offset becomes
     * tireRadius.
     */
    fun resetMarker(){
        if (drawMode == MODE_WHEEL_POSITION){
            markerRadius = width * MARKER_RADIUS_RATIO
            tireCenter = centerPoint(mainWheelRect)
            setMarkerPosition(tireMarkerRect,mainWheelRect.centerX() + shortSide(mainWheelRect)/3,mainWheelRect.centerY(), markerRadius)
            tireRadius = tireMarkerRect.centerX() - tireCenter.x
            setTireGuideRect()
        }

        invalidate()
    }

    private var drawMode = MODE_WHEEL_POSITION

    fun setMode(mode:Byte){
        drawMode = mode
        invalidate()
    }


    //*******************外周表示の位置決定と描画******************************************
    private fun setTireGuideRect() {
        // The guide bitmap is stretched into the square that bounds the circle.
        tireRect.set(tireCenter.x - tireRadius,tireCenter.y - tireRadius,tireCenter.x + tireRadius,tireCenter.y + tireRadius)
        invalidate()
    }

    //***********onDraw***********
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (drawMode == MODE_WHEEL_POSITION){
            if (mainWheelImage != null)
                canvas.drawBitmap(mainWheelImage!!,null,mainWheelRect,bitmapPaint)
            // The centre marker rect is rebuilt on every draw at two thirds of the marker radius,
            // so it follows tireCenter without extra bookkeeping.
            setMarkerPosition(tireCenterRect,tireCenter.x,tireCenter.y,markerRadius*2/3)
            // Draw order puts the guide over the photo and the two markers on top.
            canvas.drawBitmap(tireGuideBmp, null, tireRect, bitmapPaint)
            canvas.drawBitmap(tireCenterMarker,null,tireCenterRect,bitmapPaint)
            canvas.drawBitmap(tireMarkerBmp,null,tireMarkerRect,bitmapPaint)
        }
    }
    //***************touch event 判別後処理**************************************
    private var touchedRect:RectF? = null
    private var markerDif = PointF(0f,0f)

    /**
     * Returns true in every mode, so the view keeps all touch streams even when it draws nothing.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (drawMode == MODE_WHEEL_POSITION) {
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The marker is tested first, so a touch over both marker and circle resizes
                    // rather than moves. Only the x offset is stored, because resizing keeps the
                    // marker's y.
                    if (isContainInCircle(tireMarkerRect, event.x, event.y, true)) {
                        touchedRect = tireMarkerRect
                        markerDif.x = tireMarkerRect.centerX() - event.x
                    } else if (isContainInCircle(tireRect, event.x, event.y, false)) {
                        touchedRect = tireRect
                        markerDif.x = tireCenter.x - event.x
                        markerDif.y = tireCenter.y - event.y
                    } else {
                        touchedRect = null
                        markerDif = PointF(0f, 0f)
                    }
                }
                // The offsets from ACTION_DOWN keep the grabbed point under the finger instead of
                // snapping the centre to it.
                MotionEvent.ACTION_MOVE -> {
                    if (touchedRect != null) {
                        var touchX = event.x + markerDif.x
                        var touchY = event.y + markerDif.y

                        when (touchedRect) {
                            tireMarkerRect -> {
                                // Resize clamps give a radius of at least markerRadius and at most
                                // the centre's distance to each rect edge minus WHEEL_EDIT_PLAY.
                                // With a 0,0,1000,800 rect and centre 500,400, the left, right,
                                // top and bottom limits are 990, 990, 890 and 890, so touchX stops
                                // at 890 and the radius at 390.
                                if (markerRadius > touchX - tireCenter.x) touchX = tireCenter.x + markerRadius
                                if (touchX > (tireCenter.x - mainWheelRect.left) * 2 + mainWheelRect.left - WHEEL_EDIT_PLAY) touchX = (tireCenter.x - mainWheelRect.left) * 2 + mainWheelRect.left - WHEEL_EDIT_PLAY
                                if (touchX > mainWheelRect.right - WHEEL_EDIT_PLAY) touchX = mainWheelRect.right - WHEEL_EDIT_PLAY
                                if (touchX > (tireCenter.y - mainWheelRect.top) + tireCenter.x - WHEEL_EDIT_PLAY) touchX = (tireCenter.y - mainWheelRect.top) + tireCenter.x - WHEEL_EDIT_PLAY
                                if (touchX > (mainWheelRect.bottom - tireCenter.y) + tireCenter.x - WHEEL_EDIT_PLAY) touchX = (mainWheelRect.bottom - tireCenter.y) + tireCenter.x - WHEEL_EDIT_PLAY
                                setMarkerPosition(tireMarkerRect, touchX, tireMarkerRect.centerY(), markerRadius)
                                tireRadius = tireMarkerRect.centerX() - tireCenter.x
                                setTireGuideRect()
                            }
                            tireRect -> {
                                tireCenter.x = touchX
                                tireCenter.y = touchY
                                // Move clamps keep the whole circle inside the image rect with a
                                // WHEEL_EDIT_PLAY margin. The radius is unchanged, so the marker
                                // is re-placed at the circle's right edge.
                                if (tireCenter.y < mainWheelRect.top + tireRadius + WHEEL_EDIT_PLAY) tireCenter.y = mainWheelRect.top + tireRadius + WHEEL_EDIT_PLAY
                                if (tireCenter.y > mainWheelRect.bottom - tireRadius - WHEEL_EDIT_PLAY) tireCenter.y = mainWheelRect.bottom - tireRadius - WHEEL_EDIT_PLAY
                                if (tireCenter.x < mainWheelRect.left + tireRadius + WHEEL_EDIT_PLAY) tireCenter.x = mainWheelRect.left + tireRadius + WHEEL_EDIT_PLAY
                                if (tireCenter.x > mainWheelRect.right - tireRadius - WHEEL_EDIT_PLAY) tireCenter.x = mainWheelRect.right - tireRadius - WHEEL_EDIT_PLAY
                                setMarkerPosition(tireMarkerRect, tireCenter.x + tireRadius, tireCenter.y, markerRadius)
                                setTireGuideRect()
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    touchedRect = null
                    markerDif = PointF(0f, 0f)
                    // After a drag, the circle's rounded-out bounds are excluded from system
                    // gestures so edge swipes there reach this view.
                    unableGesture(listOf(Rect().also { tireRect.roundOut(it) }))
                    invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchedRect = null
                    markerDif = PointF(0f, 0f)
                    unableGesture(listOf(Rect().also { tireRect.roundOut(it) }))
                    invalidate()
                }
            }
        }
        return true
    }

    /**
     * The circle rect is first converted to bitmap pixels. The photo is masked with a filled
     * circle, and the circle's bounding box is cut out. That crop is stretched into a fixed 500 by
     * 500 ARGB bitmap, so it loses its aspect ratio if the box is not square.
     */
    fun makeWheelImage():Bitmap{

        val maskBmp = makeMask()
        val maskedMainWheelBmp = ImageUtil.createMaskedBmp(mainWheelImage!!,maskBmp,false)
        val tireRect = returnTrueRect(tireRect)
        // Float bounds truncate to Int; returnTrueRect keeps them within 1 and size minus 1, so
        // the crop stays inside the bitmap.
        val cutWheelImage = Bitmap.createBitmap(maskedMainWheelBmp!!,tireRect.left.toInt(),tireRect.top.toInt(),tireRect.width().toInt(),tireRect.height().toInt())
        val dstBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(cutWheelImage,null,RectF(0f,0f,canvas.width.toFloat(),canvas.height.toFloat()),paint)
        cutWheelImage.recycle()

        return dstBitmap
    }

    /**
     * Mask matches the photo's pixel size: red background with a black anti-aliased circle at 98
     * percent of the tire radius, which trims the rim edge.
     */
    private fun makeMask():Bitmap{
        val width = mainWheelImage!!.width
        val bmp = Bitmap.createBitmap(width,mainWheelImage!!.height,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        canvas.drawColor(Color.RED)
        val paint = Paint()
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        canvas.drawCircle(returnTrueRect(tireRect).centerX(),returnTrueRect(tireRect).centerY(),(returnTrueRect(tireRect).width()/2 * .98).toFloat(),paint)

        return bmp
    }

    /**
     * Converts each edge of a view-space rect to bitmap pixels with the two point helpers.
     */
    private fun returnTrueRect(r:RectF):RectF{
        val rect = RectF()
        rect.set(returnTruePointX(r.left),returnTruePointY(r.top),returnTruePointX(r.right),returnTruePointY(r.bottom))
        return rect
    }

    private fun returnTruePointX(pointF:Float):Float{
        // The scale is bitmap width over rect width, so an image 2000 px wide shown 1000 px wide
        // at left 40 maps view x 540 to (540 - 40) times 2 = 1000. The result is clamped to the
        // range 1 to width minus 1.
        val ratio = mainWheelImage!!.width / mainWheelRect.width()
        var x = (pointF - mainWheelRect.left) * ratio
        if (x < 1f) x = 1f
        if (x > mainWheelImage!!.width -1) x = mainWheelImage!!.width.toFloat() - 1
        return x
    }

    private fun returnTruePointY(pointF: Float):Float{
        // The y scale also uses widths, which holds only while the image is shown at one uniform
        // scale. The result is clamped to the range 1 to height minus 1.
        val ratio = mainWheelImage!!.width / mainWheelRect.width()
        var y = (pointF - mainWheelRect.top)*ratio
        if (y < 1f) y = 1f
        if (y > mainWheelImage!!.height - 1) y = mainWheelImage!!.height.toFloat() - 1
        return y
    }

    //*********Setting**********
    companion object {
        private const val MARKER_RADIUS_RATIO = 0.045f


        const val MODE_WHEEL_POSITION:Byte = 1

        /**
         * Margin in view pixels that the circle must keep from every edge of the image rect.
         */
        const val WHEEL_EDIT_PLAY = 10f
    }
}
