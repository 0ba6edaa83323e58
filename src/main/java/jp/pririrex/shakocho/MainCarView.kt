/*
 * Draws a car photo with draggable guides and renders an edited version in which the body is
 * shifted up or down over the tires, then exports that version at the photo's own resolution.
 * drawMode controls both what onDraw paints and how onTouchEvent reacts. In MODE_BODY_LEVEL a
 * marker sets a level line. In MODE_TIRE_POSITION two tire circles that share one radius are
 * dragged into place. In MODE_WHEEL_ADJUST one wheel is edited in a zoomed view. Guides live in
 * view coordinates tied to mainCarRect; the returnTrue helpers map them to photo pixels, and
 * returnBitmapForSave scales them to the saved bitmap. The calls must run in order:
 * setMainCarImage, then resetMarker for each mode, then makeOverlayImage, then setCarHeight and
 * the wheel setters, because later steps use !! on bitmaps and rects that the earlier steps
 * create.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.toRect

/**
 * Outside edit mode an Activity context is cast to MainActivity, so any other Activity class
 * throws; later calls on activity use !!.
 */
class MainCarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val bitmapPaint = Paint()
    private val blackPaint = Paint()
    private val levelMarkerBmp: Bitmap
    private var mainCarImage: Bitmap? = null
    private var liftUpImage: Bitmap? = null
    private var lowDownImage: Bitmap? = null
    private var tireImage: Bitmap? = null

    /**
     * Where the photo is drawn in view coordinates. Every guide is placed relative to it, and the
     * returnTrue helpers map back to photo pixels through its left, top and width.
     */
    private var mainCarRect = RectF(0f, 0f, 0f, 0f)
    /**
     * Same size as mainCarRect (copied in makeOverlayImage), but its top is moved by
     * carHeightPlus; the lift-up or low-down layer is drawn here.
     */
    private var overlayRect = RectF(0f, 0f, 0f, 0f)
    private var heightMarkerRect = RectF(0f, 0f, 0f, 0f)
    /**
     * Full-width band centred on the level marker. Its top bounds the black fill in the low-down
     * drawing, and its centre sets where the LOWDOWN_IMAGE mask band begins.
     */
    private var heightLineRect = RectF(0f, 0f, 0f, 0f)
    private val endLineBmp: Bitmap

    /**
     * Radius handles to the right of each tire centre; their horizontal distance from the centre
     * is tireRadius.
     */
    private var tireMarkerRect01 = RectF(0f, 0f, 0f, 0f)
    private var tireMarkerRect02 = RectF(0f, 0f, 0f, 0f)
    private val tireMarkerBmp: Bitmap

    private var tireCenterRect01 = RectF(0f, 0f, 0f, 0f)
    private var tireCenterRect02 = RectF(0f, 0f, 0f, 0f)
    private val tireCenterMarker : Bitmap

    /**
     * Squares of side 2 × tireRadius around tireCenter01/02, rebuilt by setTireGuideRect.
     */
    private var tireRect01 = RectF(0f, 0f, 0f, 0f)
    private var tireRect02 = RectF(0f, 0f, 0f, 0f)
    private var tireCenter01 = PointF(0f, 0f)
    private var tireCenter02 = PointF(0f, 0f)

    private val tireGuideBmp: Bitmap
    /**
     * One radius shared by both tires; moving either handle changes it for both.
     */
    private var tireRadius = 0f

    /**
     * Copies of mainCarRect and of each wheel rect, shifted so the wheel centre sits on the body
     * centre and then zoomed; used only in MODE_WHEEL_ADJUST.
     */
    private var zoomRect01 = RectF(0f, 0f, 0f, 0f)
    private var zoomRect02 = RectF(0f, 0f, 0f, 0f)
    private var zoomWheelRect01 = RectF(0f, 0f, 0f, 0f)
    private var zoomWheelRect02 = RectF(0f, 0f, 0f, 0f)
    private var zoomWheelMarkerRect01 = RectF(0f, 0f, 0f, 0f)
    private var zoomWheelMarkerRect02 = RectF(0f, 0f, 0f, 0f)

    private var wheelCenterRect01 = RectF(0f, 0f, 0f, 0f)
    private var wheelCenterRect02 = RectF(0f, 0f, 0f, 0f)

    private var wheelBmp : Bitmap? = null
    private var wheelRect01 = RectF(0f, 0f, 0f, 0f)
    private var wheelRect02 = RectF(0f, 0f, 0f, 0f)
    /**
     * Snapshot taken on entering MODE_WHEEL_INCHIUP; restoreWheelRect copies it back.
     */
    private var wheelRect01Temp = RectF(0f, 0f, 0f, 0f)
    private var wheelRect02Temp = RectF(0f, 0f, 0f, 0f)
    /**
     * Base radii that setWheelSize scales from. They change only in setWheelRadius, so repeated
     * setWheelSize calls do not compound.
     */
    private var wheelRadius01 = 0f
    private var wheelRadius02 = 0f
    private val wheelGuideBmp: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.wheel_guide)
    /**
     * True selects wheel 01 and false selects wheel 02 for MODE_WHEEL_ADJUST drawing, hit tests
     * and the write-back in setTrueWheelRect.
     */
    private var wheelAdjustFrontFlg = true

    /**
     * Vertical shift of the overlay in view pixels. A negative value selects the lift-up drawing;
     * zero or positive selects the low-down drawing.
     */
    private var carHeightPlus = 0f
    /**
     * Assigning drawMode directly skips the path, zoom and gesture setup that setMode performs for
     * each mode.
     */
    var drawMode : Byte = MODE_BODY_LEVEL

    /**
     * The rect grabbed on ACTION_DOWN, or null; while it is null, ACTION_MOVE does nothing.
     */
    private var touchedRect : RectF? = null
    /**
     * Offset from the finger to the grabbed centre, so a drag moves the item without its centre
     * jumping to the finger.
     */
    private var markerDif: PointF
    /**
     * Set only by resetMarker in MODE_BODY_LEVEL; until then it is 0 and every marker has zero
     * size.
     */
    private var markerRadius = 0f

    /**
     * Gates drawing of wheelBmp in the shifted modes and in the saved image.
     */
    private var tireDrawFlg = false
    /**
     * Makes the wheel rects derive from the tire rects only once after each makeOverlayImage.
     */
    private var tireInitializeFlg = false

    /**
     * Tire cut-out path in view coordinates, rebuilt by setMode(MODE_SHAKOCHO) from the current
     * tire rects.
     */
    private var path = Path()
    private var activity : MainActivity? = null
    /**
     * Created in makeMask from the view height; while it is null, the black paint draws without
     * blur.
     */
    private var tireBlur: BlurMaskFilter? = null
    /**
     * Horizontal offset subtracted when mapping view rects to the saved bitmap, and passed to
     * ImageUtil and zoom.
     */
    var leftInset: Float = 0f
    private var zoomUpRatio01 = 0f
    private var zoomUpRatio02 = 0f

    init {
        bitmapPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        blackPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.BLACK
        }
        levelMarkerBmp = BitmapFactory.decodeResource(context.resources, R.drawable.mark_level)
        endLineBmp = BitmapFactory.decodeResource(context.resources, R.drawable.end_line)

        tireMarkerBmp = BitmapFactory.decodeResource(context.resources, R.drawable.tire_marker)
        tireCenterMarker = BitmapFactory.decodeResource(context.resources, R.drawable.tire_center_marker)
        tireGuideBmp = BitmapFactory.decodeResource(context.resources, R.drawable.tire_c2)

        markerDif = PointF(0f, 0f)

        setInit()
    }

    private fun setInit(){
        // isInEditMode is true in the layout preview, where no activity is looked up.
        if (!isInEditMode && context is Activity){
            activity = context as MainActivity
        }
    }

    private fun unableGesture(rects: List<Rect>){
        // Replaces the whole system gesture exclusion list, so edge swipes that start on these
        // rects reach onTouchEvent; each call discards the rects set before.
        systemGestureExclusionRects = rects
    }

    private fun resetGestureExclusion(){
        systemGestureExclusionRects = emptyList()
    }

    /**
     * Paints back to front in each branch: later draws cover earlier ones, so reordering them
     * changes which layer is visible.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (drawMode) {
            MODE_BODY_LEVEL -> {
                mainCarImage?.let { canvas.drawBitmap(it, null, mainCarRect, bitmapPaint) }

                canvas.drawBitmap(endLineBmp, null, heightLineRect, bitmapPaint)
                canvas.drawBitmap(levelMarkerBmp, null, heightMarkerRect, bitmapPaint)
            }

            MODE_TIRE_POSITION -> {
                mainCarImage?.let { canvas.drawBitmap(it, null, mainCarRect, bitmapPaint) }

                // Centre markers are 2/3 of markerRadius; for example 45 gives 30. Their rects are
                // rebuilt every frame from the tire centres, so touch handling only has to move
                // tireCenter01/02.
                val markerRadius = markerRadius * 2 / 3
                setMarkerPosition(tireCenterRect01, tireCenter01.x, tireCenter01.y, markerRadius)
                setMarkerPosition(tireCenterRect02, tireCenter02.x, tireCenter02.y, markerRadius)
                canvas.drawBitmap(tireGuideBmp, null, tireRect01, bitmapPaint)
                canvas.drawBitmap(tireGuideBmp, null, tireRect02, bitmapPaint)

                canvas.drawBitmap(tireCenterMarker, null, tireCenterRect01, bitmapPaint)
                canvas.drawBitmap(tireCenterMarker, null, tireCenterRect02, bitmapPaint)

                canvas.drawBitmap(tireMarkerBmp, null, tireMarkerRect01, bitmapPaint)
                canvas.drawBitmap(tireMarkerBmp, null, tireMarkerRect02, bitmapPaint)
            }

            MODE_SHAKOCHO, MODE_WHEEL_INCHIUP -> {
                // These modes need makeOverlayImage to have run first; the !! on mainCarImage,
                // liftUpImage, tireImage and lowDownImage throw otherwise.
                canvas.drawBitmap(mainCarImage!!, null, mainCarRect, bitmapPaint)
                // Lift-up order: the blurred black tire path first, then the wheels, then
                // liftUpImage in overlayRect, which sits -carHeightPlus pixels above mainCarRect.
                if (carHeightPlus < 0f) {
                    blackPaint.maskFilter = tireBlur
                    canvas.drawPath(path, blackPaint)
                    if (tireDrawFlg) {
                        wheelBmp?.let { canvas.drawBitmap(it, null, wheelRect01, bitmapPaint) }
                        wheelBmp?.let { canvas.drawBitmap(it, null, wheelRect02, bitmapPaint) }
                    }
                    canvas.drawBitmap(liftUpImage!!, null, overlayRect, bitmapPaint)
                } else {
                    // Low-down order: the black fill runs from the view top to heightLineRect.top
                    // minus (mainCarRect.top - overlayRect.top), which is the level line moved
                    // down by the overlay's shift. For example, line top 600 and overlay 30 below
                    // the body give 630. Then tireImage at the unshifted body, the wheels, and
                    // lowDownImage shifted.
                    blackPaint.maskFilter = tireBlur
                    canvas.drawRect(
                        0f,
                        0f,
                        width.toFloat(),
                        heightLineRect.top - (mainCarRect.top - overlayRect.top),
                        blackPaint
                    )
                    canvas.drawBitmap(tireImage!!, null, mainCarRect, bitmapPaint)
                    if (tireDrawFlg) {
                        wheelBmp?.let { canvas.drawBitmap(it, null, wheelRect01, bitmapPaint) }
                        wheelBmp?.let { canvas.drawBitmap(it, null, wheelRect02, bitmapPaint) }
                    }
                    canvas.drawBitmap(lowDownImage!!, null, overlayRect, bitmapPaint)
                }
            }

            MODE_WHEEL_ADJUST -> {
                // Only the side chosen by wheelAdjustFrontFlg is drawn; its centre marker follows
                // the zoomed wheel rect's centre on every frame.
                val markerRadius = markerRadius * 2 / 3
                wheelCenterRect01.set(zoomWheelRect01.centerX() - markerRadius, zoomWheelRect01.centerY() - markerRadius,
                    zoomWheelRect01.centerX() + markerRadius, zoomWheelRect01.centerY() + markerRadius)
                wheelCenterRect02.set(zoomWheelRect02.centerX() - markerRadius, zoomWheelRect02.centerY() - markerRadius,
                    zoomWheelRect02.centerX() + markerRadius, zoomWheelRect02.centerY() + markerRadius)
                if (wheelAdjustFrontFlg) {
                    mainCarImage?.let { canvas.drawBitmap(it, null, zoomRect01, bitmapPaint) }
                    canvas.drawBitmap(wheelGuideBmp, null, zoomWheelRect01, bitmapPaint)
                    canvas.drawBitmap(tireCenterMarker, null, wheelCenterRect01, bitmapPaint)
                    canvas.drawBitmap(tireMarkerBmp, null, zoomWheelMarkerRect01, bitmapPaint)
                } else {
                    mainCarImage?.let { canvas.drawBitmap(it, null, zoomRect02, bitmapPaint) }
                    canvas.drawBitmap(wheelGuideBmp, null, zoomWheelRect02, bitmapPaint)
                    canvas.drawBitmap(tireCenterMarker, null, wheelCenterRect02, bitmapPaint)
                    canvas.drawBitmap(tireMarkerBmp, null, zoomWheelMarkerRect02, bitmapPaint)
                }
            }
        }
    }

    /**
     * Re-renders the edit at the photo's resolution, crops it to the body and hands it to the
     * activity. The scale uses whichever side of mainCarRect fills the view. For example, view
     * height 1000 equal to mainCarRect height, a 3000-pixel-tall photo, view width 2000 and
     * leftInset 100 give a 5700 × 3000 bitmap with magnification 3.
     */
    fun returnBitmapForSave() {
        var bitmapAfterMath: Bitmap
        val path = Path()

        val newHeight: Int
        val newWidth: Int
        if (height.toFloat() == mainCarRect.height()) {
            newHeight = (height.toFloat() * (mainCarImage!!.height / mainCarRect.height())).toInt()
            newWidth = ((width - leftInset) * (mainCarImage!!.height / mainCarRect.height())).toInt()
        } else {
            newWidth = ((width - leftInset) * (mainCarImage!!.width / mainCarRect.width())).toInt()
            newHeight = (height.toFloat() * (mainCarImage!!.width / mainCarRect.width())).toInt()
        }
        val magnification = newHeight.toFloat() / height

        val mutBitmap = mainCarImage!!.copy(Bitmap.Config.ARGB_8888, true)
        bitmapAfterMath = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapAfterMath)
        // Each rect is shifted left by leftInset and multiplied by magnification, matching a
        // bitmap whose width also excludes leftInset.
        val newMainCarRect = returnOpticalRect(mainCarRect, magnification)

        canvas.drawBitmap(mutBitmap, null, newMainCarRect, bitmapPaint)

        val newCarHeightPlus = carHeightPlus * magnification

        val newOverlayRect = returnOpticalRect(overlayRect, magnification)
        val newTireRect01 = returnOpticalRect(tireRect01, magnification)
        val newTireRect02 = returnOpticalRect(tireRect02, magnification)
        val newHeightLineRect = returnOpticalRect(heightLineRect, magnification)

        val newWheelRect01 = returnOpticalRect(wheelRect01, magnification)
        val newWheelRect02 = returnOpticalRect(wheelRect02, magnification)

        // Builds the same cut-out path as setMode, but from the scaled tire rects, because the
        // path field is in view coordinates.
        path.addRect(newTireRect01.left, 0f, newTireRect01.right, newTireRect01.centerY(), Path.Direction.CW)
        path.addCircle(newTireRect01.centerX(), newTireRect01.centerY(), newTireRect01.width() / 2, Path.Direction.CCW)
        path.addArc(newTireRect01, 0f, 180f)
        path.addRect(newTireRect02.left, 0f, newTireRect02.right, newTireRect02.centerY(), Path.Direction.CW)
        path.addCircle(newTireRect02.centerX(), newTireRect02.centerY(), newTireRect02.width() / 2, Path.Direction.CCW)
        path.addArc(newTireRect02, 0f, 180f)

        // height / 100 is integer division before scaling: height 1000 and magnification 3 give a
        // radius of 30, the on-screen blur of 10 scaled up.
        val tireBlur = BlurMaskFilter((this.height / 100 * magnification), BlurMaskFilter.Blur.NORMAL)
        val blackPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.BLACK
        }

        //新しいOverレイの位置を設定
        setTop(newOverlayRect , newMainCarRect.top + newCarHeightPlus)

        //以下描画処理
        if (newCarHeightPlus < 0f) {
            // Same layer order as the lift-up branch of onDraw.
            blackPaint.maskFilter = tireBlur
            canvas.drawPath(path, blackPaint)
            if (tireDrawFlg) {
                wheelBmp?.let{canvas.drawBitmap(it, null, newWheelRect01, bitmapPaint)}
                wheelBmp?.let{canvas.drawBitmap(it, null, newWheelRect02, bitmapPaint)}
            }
            canvas.drawBitmap(liftUpImage!!, null, newOverlayRect,
                bitmapPaint)

            // The raised overlay can start above the bitmap. Cropping from the higher of its top
            // and 0 down to the body bottom keeps createBitmap's y inside the bitmap.
            val top = if (newOverlayRect.top < 0f) 0f else newOverlayRect.top
            bitmapAfterMath = Bitmap.createBitmap(bitmapAfterMath, newMainCarRect.left.toInt(), top.toInt(),
                newMainCarRect.width().toInt(), (newMainCarRect.bottom - top).toInt(), null, true)
        } else {
            blackPaint.maskFilter = tireBlur
            // Same fill bound as onDraw, computed from the scaled level line and overlay offset.
            canvas.drawRect(0f, 0f, newWidth.toFloat(), newHeightLineRect.top - (newMainCarRect.top - newOverlayRect.top), blackPaint)
            canvas.drawBitmap(tireImage!!, null, newMainCarRect, bitmapPaint)

            if(tireDrawFlg) {
                wheelBmp?.let{canvas.drawBitmap(it, null, newWheelRect01, bitmapPaint)}
                wheelBmp?.let{canvas.drawBitmap(it, null, newWheelRect02, bitmapPaint)}
            }
            canvas.drawBitmap(lowDownImage!!, null, newOverlayRect,
                bitmapPaint)

            Log.d("shakoaa", "bitmap.height(): ${bitmapAfterMath.height}")
            Log.d("shakoaa", "y: $y")
            Log.d("shakoaa", "height: $height")
            Log.d("shakoaa", "newOverlayRect.top: ${newOverlayRect.top}")
            // Crops across the body width, from one pixel below the lowered overlay top down to
            // the body bottom; everything above the overlay is dropped.
            bitmapAfterMath = Bitmap.createBitmap(bitmapAfterMath, newMainCarRect.left.toInt(), newOverlayRect.top.toInt() + 1,
                newMainCarRect.width().toInt(), ((newMainCarRect.bottom - newOverlayRect.top).toInt() - 1), null, true)
        }

        val returnBitmap = bitmapAfterMath

        // The thread only posts. The block runs later on the main thread through the view's queue,
        // after this method returns, and activity must be non-null by then.
        Thread {
            post {
                activity!!.dismissDialog()
                activity!!.saveImage(returnBitmap)
            }
        }.start()
    }

    /**
     * For example, leftInset 100 and magnification 3 turn left 400 into 900 and top 50 into 150.
     */
    private fun returnOpticalRect(rect: RectF, magnification: Float): RectF {
        return RectF((rect.left - leftInset) * magnification, rect.top * magnification, (rect.right - leftInset) * magnification, rect.bottom * magnification)
    }

    /**
     * Returns true in every mode, consuming every event even in the modes that ignore touches.
     * Modes that handle touches dereference event with !!.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (drawMode) {
            MODE_BODY_LEVEL -> {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Grabs the level marker only if the touch hits it; markerDif.y keeps the
                        // finger's vertical offset from the marker centre.
                        if (isContainInCircle(heightMarkerRect, event.x, event.y, true)) {
                            touchedRect = heightMarkerRect
                            markerDif.y = heightMarkerRect.centerY() - event.y
                        } else {
                            touchedRect = null
                            markerDif = PointF(0f, 0f)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touchedRect == null) return true
                        // Clamps the marker centre to the body's vertical span: for a body from
                        // 200 to 900, finger plus offset at 950 gives 900. x stays at markerRadius
                        // × 3, as set in resetMarker.
                        val newYPosition = if (event.y + markerDif.y < mainCarRect.top) mainCarRect.top else if (event.y + markerDif.y > mainCarRect.bottom) mainCarRect.bottom else event.y + markerDif.y
                        touchedRect?.let { setMarkerPosition(it, markerRadius * 3, newYPosition, markerRadius) }
                        // The level line is rebuilt around the marker's new centre.
                        heightLineRect.set(0f, heightMarkerRect.centerY() - height / 100,
                            width.toFloat(), heightMarkerRect.centerY() + height / 100)
                        invalidate()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchedRect = null
                        markerDif = PointF(0f, 0f)
                        invalidate()
                    }
                }
            }

            MODE_TIRE_POSITION -> {
                when(event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Order sets priority: radius handles are tested before the tire circles,
                        // so a touch that hits both grabs the handle. Handles store only an x
                        // offset because they move only horizontally.
                        touchedRect = when {
                            isContainInCircle(tireMarkerRect01, event.x, event.y, false) -> {
                                markerDif.x = tireMarkerRect01.centerX() - event.x
                                tireMarkerRect01
                            }
                            isContainInCircle(tireMarkerRect02, event.x, event.y, false) -> {
                                markerDif.x = tireMarkerRect02.centerX() - event.x
                                tireMarkerRect02
                            }
                            isContainInCircle(tireRect01, event.x, event.y, false) -> {
                                markerDif.x = tireCenter01.x - event.x
                                markerDif.y = tireCenter01.y - event.y
                                tireRect01
                            }
                            isContainInCircle(tireRect02, event.x, event.y, false) -> {
                                markerDif.x = tireCenter02.x - event.x
                                markerDif.y = tireCenter02.y - event.y
                                tireRect02
                            }
                            else -> {
                                markerDif = PointF(0f, 0f)
                                null
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touchedRect == null) return true
                        val positionTempX = event.x + markerDif.x
                        val positionTempY = event.y + markerDif.y

                        when (touchedRect) {
                            tireMarkerRect01 -> {
                                var markerPositionTemp = positionTempX
                                // Keeps the handle at least markerRadius to the right of the
                                // centre. tireRadius is then read from the handle, and the other
                                // handle is moved to the same radius. For example, centre 250 and
                                // handle at 380 give 130 for both tires.
                                if (positionTempX - tireCenter01.x < markerRadius) markerPositionTemp = (tireRect01.centerX() + markerRadius)
                                setMarkerPosition(tireMarkerRect01, markerPositionTemp, tireMarkerRect01.centerY(), markerRadius)
                                tireRadius = tireMarkerRect01.centerX() - tireCenter01.x
                                setMarkerPosition(tireMarkerRect02, (tireRect02.centerX() + tireRadius), tireMarkerRect02.centerY(), markerRadius)
                                setTireGuideRect()
                            }
                            tireMarkerRect02 -> {
                                var markerPositionTemp = positionTempX
                                if (positionTempX -tireCenter02.x < markerRadius) markerPositionTemp = (tireCenter02.x + markerRadius)
                                setMarkerPosition(tireMarkerRect02, markerPositionTemp, tireMarkerRect02.centerY(), markerRadius)
                                tireRadius = tireMarkerRect02.centerX() - tireCenter02.x
                                setMarkerPosition(tireMarkerRect01, (tireCenter01.x + tireRadius), tireMarkerRect01.centerY(), markerRadius)
                                setTireGuideRect()
                            }
                            tireRect01 -> {
                                // Moving a tire carries its handle along, tireRadius to the right
                                // of the new centre and at its new y.
                                tireCenter01.x = positionTempX
                                tireCenter01.y = positionTempY
                                setMarkerPosition(tireMarkerRect01, (tireCenter01.x + tireRadius), tireCenter01.y, markerRadius)
                                setTireGuideRect()
                            }
                            tireRect02 -> {
                                tireCenter02.x = positionTempX
                                tireCenter02.y = positionTempY
                                setMarkerPosition(tireMarkerRect02, (tireCenter02.x + tireRadius), tireCenter02.y, markerRadius)
                                setTireGuideRect()
                            }
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchedRect = null
                        markerDif = PointF(0f, 0f)
                        // Excludes the final tire rects from system gestures so the next drag that
                        // starts on them reaches this view.
                        unableGesture(listOf(tireRect01.toRect(), tireRect02.toRect()))
                        invalidate()
                    }
                }
            }

            MODE_SHAKOCHO -> {

            }

            MODE_WHEEL_INCHIUP -> {

            }

            MODE_WHEEL_ADJUST -> {
                when(event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchedRect = when {
                            // Each candidate also needs the matching wheelAdjustFrontFlg, so only
                            // the visible side can be grabbed; handles are tested before the wheel
                            // body.
                            isContainInCircle(zoomWheelMarkerRect01, event.x, event.y, false) && wheelAdjustFrontFlg -> {
                                markerDif.x = zoomWheelMarkerRect01.centerX() - event.x
                                zoomWheelMarkerRect01
                            }
                            isContainInCircle(zoomWheelMarkerRect02, event.x, event.y, false) && !wheelAdjustFrontFlg -> {
                                markerDif.x = zoomWheelMarkerRect02.centerX() - event.x
                                zoomWheelMarkerRect02
                            }
                            isContainInCircle(zoomWheelRect01, event.x, event.y, false) && wheelAdjustFrontFlg -> {
                                markerDif.x = zoomWheelRect01.centerX() - event.x
                                markerDif.y = zoomWheelRect01.centerY() - event.y
                                zoomWheelRect01
                            }
                            isContainInCircle(zoomWheelRect02, event.x, event.y, false) && !wheelAdjustFrontFlg -> {
                                markerDif.x = zoomWheelRect02.centerX() - event.x
                                markerDif.y = zoomWheelRect02.centerY() - event.y
                                zoomWheelRect02
                            }
                            else -> {
                                markerDif = PointF(0f, 0f)
                                null
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touchedRect == null) return true
                        val positionTempX = event.x + markerDif.x
                        val positionTempY = event.y + markerDif.y

                        when (touchedRect) {
                            zoomWheelMarkerRect01 -> {
                                var markerPositionTemp = positionTempX
                                // The handle's distance from the wheel centre is half the square's
                                // side, so dragging it resizes the wheel about a fixed centre. For
                                // example, centre 500 and handle at 620 give 380..620. The clamp
                                // keeps that half-side at least markerRadius.
                                if (positionTempX - zoomWheelRect01.centerX() < markerRadius) markerPositionTemp = (zoomWheelRect01.centerX() + markerRadius)
                                setMarkerPosition(zoomWheelMarkerRect01, markerPositionTemp, zoomWheelMarkerRect01.centerY(), markerRadius)
                                val distance = zoomWheelMarkerRect01.centerX() - zoomWheelRect01.centerX()
                                zoomWheelRect01.set(zoomWheelRect01.centerX() - distance, zoomWheelRect01.centerY() - distance,
                                    zoomWheelRect01.centerX() + distance, zoomWheelRect01.centerY() + distance)
                            }
                            zoomWheelMarkerRect02 -> {
                                var markerPositionTemp = positionTempX
                                if (positionTempX - zoomWheelRect02.centerX() < markerRadius) markerPositionTemp = (zoomWheelRect02.centerX() + markerRadius)
                                setMarkerPosition(zoomWheelMarkerRect02, markerPositionTemp, zoomWheelMarkerRect02.centerY(), markerRadius)
                                val distance = zoomWheelMarkerRect02.centerX() - zoomWheelRect02.centerX()
                                zoomWheelRect02.set(zoomWheelRect02.centerX() - distance, zoomWheelRect02.centerY() - distance,
                                    zoomWheelRect02.centerX() + distance, zoomWheelRect02.centerY() + distance)
                            }
                            zoomWheelRect01 -> {
                                // Moving keeps the size: the half-side is read from the handle
                                // before the wheel and the handle move to the new centre.
                                val distance = zoomWheelMarkerRect01.centerX() - zoomWheelRect01.centerX()
                                setMarkerPosition(zoomWheelMarkerRect01,
                                    (positionTempX + distance), positionTempY, markerRadius)
                                zoomWheelRect01.set(positionTempX - distance, positionTempY- distance,
                                    (positionTempX + distance), positionTempY + distance)
                            }
                            zoomWheelRect02 -> {
                                val distance = zoomWheelMarkerRect02.centerX() - zoomWheelRect02.centerX()
                                setMarkerPosition(zoomWheelMarkerRect02,
                                    (positionTempX + distance), positionTempY, markerRadius)
                                zoomWheelRect02.set(positionTempX - distance, positionTempY - distance,
                                    positionTempX + distance, positionTempY + distance)
                            }
                        }
                        invalidate()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchedRect = null
                        markerDif = PointF(0f, 0f)
                        // Only the rect being edited is excluded from system gestures.
                        if (wheelAdjustFrontFlg) {
                            unableGesture(listOf(zoomWheelRect01.toRect()))
                        } else{
                            unableGesture(listOf(zoomWheelRect02.toRect()))
                        }
                        invalidate()
                    }
                }
            }
        }
        return true
    }

    /**
     * Maps the edited zoomed wheel back to screen coordinates from its position relative to the
     * zoomed body, placed onto mainCarRect. It then refreshes the base radii so later setWheelSize
     * calls scale from the new size.
     */
    fun setTrueWheelRect() {
        if (wheelAdjustFrontFlg) {
            wheelRect01 = returnWheelTrueRect(zoomWheelRect01, zoomRect01, mainCarRect)
        } else {
            wheelRect02 = returnWheelTrueRect(zoomWheelRect02, zoomRect02, mainCarRect)
        }
        setWheelRadius()
        invalidate()
    }

    fun setWheelAdjustFrontFlg(flg: Boolean) {
        // Switching sides also moves the gesture exclusion to the newly shown wheel.
        wheelAdjustFrontFlg = flg
        if (wheelAdjustFrontFlg) {
            unableGesture(listOf(zoomWheelRect01.toRect()))
        } else{
            unableGesture(listOf(zoomWheelRect02.toRect()))
        }
        invalidate()
    }

    /**
     * Both squares use the shared tireRadius, so the two tires always have equal size.
     */
    private fun setTireGuideRect() {
        tireRect01.set((tireCenter01.x - tireRadius), (tireCenter01.y - tireRadius),
            (tireCenter01.x + tireRadius), (tireCenter01.y + tireRadius))
        tireRect02.set((tireCenter02.x - tireRadius), (tireCenter02.y - tireRadius),
            (tireCenter02.x + tireRadius), (tireCenter02.y + tireRadius))
        invalidate()
    }

    /**
     * mainCarRect is recomputed with the current leftInset, so leftInset has to be set before this
     * call.
     */
    fun setMainCarImage(bmp: Bitmap?) {
        mainCarImage = bmp
        mainCarRect = ImageUtil.returnOpticalRectForView(mainCarImage!!, this, leftInset)
    }

    /**
     * Only MODE_BODY_LEVEL and MODE_TIRE_POSITION set anything; any other mode only redraws.
     */
    fun resetMarker() {
        when (drawMode) {
            MODE_BODY_LEVEL -> {
                // markerRadius is 4.5% of the view width: 1000 gives 45, which puts the marker
                // centre at x 135 and at the body's vertical centre.
                markerRadius = width * MARKER_RADIUS_RATIO
                setMarkerPosition(heightMarkerRect, markerRadius * 3, mainCarRect.centerY(), markerRadius)
                heightLineRect.set(0f, heightMarkerRect.centerY() - height / 100f,
                    width.toFloat(), heightMarkerRect.centerY() + height / 100f)
            }
            MODE_TIRE_POSITION -> {
                // The tire centers go at 1/4 and 3/4 of the body width and the markers at 3/8 and
                // 7/8, so the start radius is width/8. E.g. a body 1000 wide gives centers 250 and
                // 750, markers 375 and 875, and radius 125. This uses markerRadius and the height
                // marker, both set by the MODE_BODY_LEVEL branch.
                tireCenter01.x = mainCarRect.left + mainCarRect.width() / 4
                // Both tires start on the level marker's height.
                tireCenter01.y = heightMarkerRect.centerY()
                tireCenter02.x = mainCarRect.left + mainCarRect.width() / 4 * 3
                tireCenter02.y = heightMarkerRect.centerY()
                setMarkerPosition(tireMarkerRect01,(mainCarRect.left + mainCarRect.width() / 8 * 3), heightMarkerRect.centerY(), markerRadius)
                setMarkerPosition(tireMarkerRect02,(mainCarRect.left + mainCarRect.width() / 8 * 7), heightMarkerRect.centerY(), markerRadius)
                // The start radius is the handle's distance from the first centre, one eighth of
                // the body width.
                tireRadius = tireMarkerRect01.centerX() - tireCenter01.x
                setTireGuideRect()
            }
        }
        invalidate()
    }

    /**
     * Wheel rects start as the tire rects scaled by WHEEL_RATIO, but only on the first enabling
     * call after makeOverlayImage; later calls keep the user's edits and only swap wheelBmp.
     */
    fun setWheelDrawFlg(flg: Boolean, bmp: Bitmap) {
        tireDrawFlg = flg
        wheelBmp = bmp
        if (tireDrawFlg && !tireInitializeFlg) {
            wheelRect01= scale(tireRect01, WHEEL_RATIO)
            wheelRect02= scale(tireRect02, WHEEL_RATIO)
            setWheelRadius()
            tireInitializeFlg = true
        }

        invalidate()
    }

    /**
     * The copies keep the snapshot unchanged by later edits; the base radii are refreshed to
     * match.
     */
    fun restoreWheelRect() {
        wheelRect01 = RectF(wheelRect01Temp)
        wheelRect02 = RectF(wheelRect02Temp)
        setWheelRadius()
    }

    fun setWheelRadius() {
        wheelRadius01 = wheelRect01.width() / 2
        wheelRadius02 = wheelRect02.width() / 2
    }

    /**
     * Only toggles drawing; wheelBmp and the wheel rects stay as they are.
     */
    fun setWheelDrawFlg(flg: Boolean) {
        tireDrawFlg = flg
        invalidate()
    }

    /**
     * ratio = size / 360 + 0.5, so 0, 180 and 360 give 0.5, 1.0 and 1.5 times the base radius.
     * Each rect keeps its centre and is rebuilt from wheelRadius01/02, not from its current size.
     */
    fun setWheelSize(size: Float) {
        val ratio = size / 360f + 0.5f
        wheelRect01.set(wheelRect01.centerX() - wheelRadius01 * ratio, wheelRect01.centerY() - wheelRadius01 * ratio,
            wheelRect01.centerX() + wheelRadius01 * ratio, wheelRect01.centerY() + wheelRadius01 * ratio)
        wheelRect02.set(wheelRect02.centerX() - wheelRadius02 * ratio, wheelRect02.centerY() - wheelRadius02 * ratio,
            wheelRect02.centerX() + wheelRadius02 * ratio, wheelRect02.centerY() + wheelRadius02 * ratio)
        invalidate()
    }

    /**
     * Clears the gesture exclusion list, then sets up what the new mode's drawing and touch
     * handling rely on.
     */
    fun setMode(mode: Byte) {
        drawMode = mode
        resetGestureExclusion()
        when (drawMode) {
            MODE_TIRE_POSITION -> {
                unableGesture(listOf(tireRect01.toRect(), tireRect02.toRect()))
            }

            MODE_SHAKOCHO -> {
                // For each tire, a rectangle from the view top to the tire centre is wound
                // clockwise and the tire circle counter-clockwise. Under the path's default
                // non-zero fill, their overlap cancels, and the lower half arc is added after.
                path.reset()
                path.addRect(tireRect01.left, 0f, tireRect01.right, tireRect01.centerY(), Path.Direction.CW)
                path.addCircle(tireRect01.centerX(), tireRect01.centerY(), tireRect01.width() / 2, Path.Direction.CCW)
                path.addArc(tireRect01, 0f, 180f)
                path.addRect(tireRect02.left, 0f, tireRect02.right, tireRect02.centerY(), Path.Direction.CW)
                path.addCircle(tireRect02.centerX(), tireRect02.centerY(), tireRect02.width() / 2, Path.Direction.CCW)
                path.addArc(tireRect02, 0f, 180f)
            }

            MODE_WHEEL_ADJUST -> {
                // The margins shift the body and wheel together so the wheel centre lands on the
                // body centre before zooming. zoomUpRatio is body height / wheel height /
                // ZOOM_RATIO: a body of 1200 and a wheel of 200 give 5.
                val centerMarginX01 = mainCarRect.centerX() - wheelRect01.centerX()
                val centerMarginY01 = mainCarRect.centerY() - wheelRect01.centerY()
                val centerMarginX02 = mainCarRect.centerX() - wheelRect02.centerX()
                val centerMarginY02 = mainCarRect.centerY() - wheelRect02.centerY()
                zoomUpRatio01 = mainCarRect.height() / wheelRect01.height() / ZOOM_RATIO
                zoomUpRatio02 = mainCarRect.height() / wheelRect02.height() / ZOOM_RATIO

                zoomRect01.set(mainCarRect)
                zoomRect01.offset(centerMarginX01, centerMarginY01)
                zoomRect01 = zoom(zoomRect01, this, zoomUpRatio01, leftInset)
                zoomRect02.set(mainCarRect)
                zoomRect02.offset(centerMarginX02, centerMarginY02)
                zoomRect02 = zoom(zoomRect02, this, zoomUpRatio02, leftInset)

                zoomWheelRect01.set(wheelRect01)
                zoomWheelRect01.offset(centerMarginX01, centerMarginY01)
                zoomWheelRect01 = zoom(zoomWheelRect01, this, zoomUpRatio01, leftInset)
                zoomWheelRect02.set(wheelRect02)
                zoomWheelRect02.offset(centerMarginX02, centerMarginY02)
                zoomWheelRect02 = zoom(zoomWheelRect02, this, zoomUpRatio02, leftInset)

                // Each size handle starts on the right edge of its zoomed wheel, at the wheel's
                // vertical centre.
                setMarkerPosition(zoomWheelMarkerRect01,zoomWheelRect01.right,
                    zoomWheelRect01.centerY(), markerRadius)
                setMarkerPosition(zoomWheelMarkerRect02,zoomWheelRect02.right,
                    zoomWheelRect02.centerY(), markerRadius)

                invalidate()
            }

            MODE_WHEEL_INCHIUP -> {
                // RectF copies, so later edits to wheelRect01/02 leave the snapshot intact.
                wheelRect01Temp = RectF(wheelRect01)
                wheelRect02Temp = RectF(wheelRect02) //最初は同じ値
            }
        }

        invalidate()
    }

    fun setCarHeight(ratio: Float) {
        // The shift is half of tireRadius times ratio: radius 120 with ratio 0.5 gives 30
        // (low-down branch), and ratio -0.5 gives -30 (lift-up branch).
        carHeightPlus = (tireRadius * ratio / 2)
        val topPosition = mainCarRect.top + carHeightPlus
        setTop(overlayRect, topPosition)
        invalidate()
    }

    /**
     * Builds the three masked layers from the current tire and level guides, resets the overlay to
     * the body, and enters MODE_SHAKOCHO. Clearing tireInitializeFlg makes the next
     * setWheelDrawFlg(true, bmp) re-derive the wheels from the tires.
     */
    fun makeOverlayImage() {
        tireInitializeFlg = false

        // Inside apply, it is still the mask from let, so each mask bitmap is recycled once its
        // masked copy exists. Only the TIRE_IMAGE call passes true as the last argument.
        lowDownImage = makeMask(LOWDOWN_IMAGE).let { ImageUtil.createMaskedBmp(mainCarImage!!, it, false).apply { it.recycle() } }
        liftUpImage = makeMask(LIFT_UP_IMAGE).let { ImageUtil.createMaskedBmp(mainCarImage!!, it, false).apply { it.recycle() } }
        tireImage = makeMask(TIRE_IMAGE).let { ImageUtil.createMaskedBmp(mainCarImage!!, it, true).apply { it.recycle() } }

        overlayRect = RectF(mainCarRect.left, mainCarRect.top, mainCarRect.right, mainCarRect.bottom)
        // setMode builds the tire path from the final tire rects.
        setMode(MODE_SHAKOCHO)

        activity!!.dismissDialog()
        invalidate()

        // The posted block runs on the main thread after this method returns.
        Thread {
            post {
                invalidate()
                activity!!.setBtnForShakocho()
            }
        }.start()
    }

    // Builds a mask in image coordinates: tire circles, plus the area below the tires depending on the mode
    private fun makeMask(mode: Byte): Bitmap {
        val bitmap = Bitmap.createBitmap(mainCarImage!!.width, mainCarImage!!.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        val paint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        // tireBlur uses the view height and is used by onDraw; the mask blurs below use the photo
        // height.
        tireBlur = BlurMaskFilter((height / 100).toFloat(), BlurMaskFilter.Blur.NORMAL)
        // For a photo 3000 pixels tall this gives 11 for the tire edges, 101 for the lift-up band
        // and 21 for the low-down band. The +1 keeps each radius above zero for small photos,
        // which BlurMaskFilter requires.
        paint.maskFilter = BlurMaskFilter(((bitmap.height / 300) + 1).toFloat(), BlurMaskFilter.Blur.NORMAL)
        // The circles are drawn in photo pixels, converted from the tire rects.
        canvas.drawCircle(returnTrueRect(tireRect02).centerX(), returnTrueRect(tireRect02).centerY(), returnTrueRect(tireRect02).width() / 2, paint)
        canvas.drawCircle(returnTrueRect(tireRect01).centerX(), returnTrueRect(tireRect01).centerY(), returnTrueRect(tireRect01).width() / 2, paint)

        when (mode) {
            LIFT_UP_IMAGE -> {
                // Each tire's column from its centre line down to the photo bottom.
                canvas.drawRect(returnTrueRect(tireRect01).left, (returnTrueRect(tireRect01).top + returnTrueRect(tireRect01).bottom) / 2,
                    returnTrueRect(tireRect01).right, bitmap.height.toFloat(), paint)
                canvas.drawRect(returnTrueRect(tireRect02).left, (returnTrueRect(tireRect02).top + returnTrueRect(tireRect02).bottom) / 2,
                    returnTrueRect(tireRect02).right, bitmap.height.toFloat(), paint)
                paint.maskFilter = BlurMaskFilter(((bitmap.height / 30) + 1).toFloat(), BlurMaskFilter.Blur.NORMAL)
                // The band reaches 100 pixels past the left, right and bottom edges so that only
                // its top edge falls inside the bitmap and shows the blur.
                canvas.drawRect(-100f, returnTrueRect(tireRect02).bottom, (bitmap.width + 100).toFloat(), (bitmap.height + 100).toFloat(), paint)
            }
            LOWDOWN_IMAGE -> {
                canvas.drawRect(returnTrueRect(tireRect01).left, (returnTrueRect(tireRect01).top + returnTrueRect(tireRect01).bottom) / 2,
                    returnTrueRect(tireRect01).right, bitmap.height.toFloat(), paint)
                canvas.drawRect(returnTrueRect(tireRect02).left, (returnTrueRect(tireRect02).top + returnTrueRect(tireRect02).bottom) / 2,
                    returnTrueRect(tireRect02).right, bitmap.height.toFloat(), paint)
                paint.maskFilter = BlurMaskFilter(((bitmap.height / 150) + 1).toFloat(), BlurMaskFilter.Blur.NORMAL)
                // Low-down band starts at the level line mapped into photo pixels.
                canvas.drawRect(-100f, returnTruePointY(heightLineRect.centerY()), (bitmap.width + 100).toFloat(), (bitmap.height + 100).toFloat(), paint)
            }
        }

        return bitmap
    }

    /**
     * Each edge is converted separately, so each one is clamped on its own.
     */
    private fun returnTrueRect(rect: RectF): RectF {
        val trueRect = RectF()
        trueRect.set(returnTruePointX(rect.left), returnTruePointY(rect.top),
            returnTruePointX(rect.right), returnTruePointY(rect.bottom))
        return trueRect
    }

    private fun returnTruePointX(x: Float): Float {
        // For example, a photo 3000 wide in a mainCarRect 1000 wide at left 40 maps x 540 to 1500.
        // Results are clamped to 1..width - 1.
        val magnification = mainCarImage!!.width / mainCarRect.width()
        var trueX = (x - mainCarRect.left) * magnification
        if (trueX < 1f) trueX = 1f
        if (trueX > (mainCarImage!!.width - 1)) trueX = mainCarImage!!.width.toFloat() - 1
        return trueX
    }

    private fun returnTruePointY(y: Float): Float {
        // y also uses the width ratio, which matches only while mainCarRect keeps the photo's
        // aspect ratio. Results are clamped to 1..height - 1.
        val magnification = mainCarImage!!.width / mainCarRect.width()
        var trueY = (y - mainCarRect.top) * magnification
        if (trueY < 1f) trueY = 1f
        if (trueY > (mainCarImage!!.height - 1)) trueY = mainCarImage!!.height.toFloat() - 1
        return trueY
    }

    // Maps rect from its position relative to root onto the same relative position inside dst
    private fun returnWheelTrueRect(rect: RectF, root: RectF, dst: RectF): RectF {
        // For example, root left 0 and width 2000 with rect left 500 and width 400 give fractions
        // 0.25 and 0.2. With dst left 100 and width 1000, the result has left 350 and width 200.
        val newLeft = (rect.left - root.left) / root.width()
        val newTop = (rect.top - root.top) / root.height()
        val scaleX = (rect.width() / root.width())
        val scaleY = (rect.height() / root.height())

        return RectF(
            dst.left + dst.width() * newLeft,
            dst.top + dst.height() * newTop,
            dst.left + dst.width() * newLeft + dst.width() * scaleX,
            dst.top + dst.height() * newTop + dst.height() * scaleY)
    }

    /**
     * LOWDOWN_IMAGE, LIFT_UP_IMAGE and TIRE_IMAGE are the mask kinds that makeMask takes; the
     * MODE_ values are the drawMode values.
     */
    companion object {
        private const val WHEEL_RATIO = 0.75f
        const val LOWDOWN_IMAGE: Byte = 0x00
        const val LIFT_UP_IMAGE: Byte = 0x01
        const val TIRE_IMAGE: Byte = 0x02
        const val MODE_BODY_LEVEL: Byte = 0x00
        const val MODE_TIRE_POSITION: Byte = 0x01
        const val MODE_SHAKOCHO: Byte = 0x03
        const val MODE_WHEEL_ADJUST: Byte = 0x07
        const val MODE_WHEEL_INCHIUP: Byte = 0x08
        private const val MARKER_RADIUS_RATIO = 0.045f
        /**
         * setMode divides the body-to-wheel height ratio by this to get the zoom ratio.
         */
        private const val ZOOM_RATIO = 1.2f
    }
}
