/*
 * Shows one bitmap and lets the user crop, mirror or rotate it. drawMode decides what onDraw
 * paints and which touches onTouchEvent handles. setMainImage keeps a mutable copy of the bitmap
 * and fits it into mainImageRect. setMode(MODE_CROP) then places four corner markers inside that
 * rectangle; dragging one moves its two neighbours so the four stay a rectangle, and setCropRect
 * rebuilds cropRect and the dimming paths from them. Mirror and rotate modes only change the
 * canvas at draw time, and cropImage and rotateImage turn the on-screen state into new bitmaps by
 * mapping view coordinates back to image pixels.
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
import kotlin.math.sqrt

/**
 * resetMarker reads width, and onDraw's crop branch uses paints built in onSizeChanged, so crop
 * mode should only be entered after the view has been laid out.
 */
class ImageEditView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {


    /**
     * Set only when the context is an Activity and the view is not in the layout editor preview.
     */
    private var activity: ImageEditActivity? = null

    /**
     * Horizontal space left out of the visible area. setMainImage reads it when fitting the image
     * and rotateImage reads it when sizing the output, so set it before setMainImage.
     */
    var leftInset = 0f
    /**
     * The view's own copy, never the caller's bitmap, and null until setMainImage receives one.
     * cropImage, rotateImage and the coordinate helpers dereference it with !!, so they need it
     * set.
     */
    private var mainImage: Bitmap? = null
    /**
     * Assigning this directly skips setMode, so entering crop mode that way would not reset the
     * markers.
     */
    var drawMode: Byte = MODE_IMAGE_EDIT
    /**
     * Wide blurred stroke drawn under linePaint02 around the crop area. Both paints stay null
     * until onSizeChanged runs.
     */
    private var linePaint01: Paint? = null
    private var linePaint02: Paint? = null
    private var lineBlur: BlurMaskFilter? = null
    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val halfBlackPaint = Paint().apply {
        color = Color.BLACK
        alpha = 150
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * Holds mainImageRect minus the crop area and is filled with halfBlackPaint to dim what will
     * be cut away; cutPath2 holds only the crop outline.
     */
    private val cutPath = Path()
    private val cutPath2 = Path()
    /**
     * Where the bitmap is drawn, in view coordinates. Every mapping back to image pixels divides
     * by its size.
     */
    private var mainImageRect = RectF(0f, 0f, 0f, 0f)
    /**
     * Square markers, each centred on the crop corner whose coordinates resetMarker gives it.
     * While dragging, their centres are what cropRect is rebuilt from.
     */
    private var cropMarkerURRect = RectF(0f, 0f, 0f, 0f)
    private var cropMarkerULRect = RectF(0f, 0f, 0f, 0f)
    private var cropMarkerDRRect = RectF(0f, 0f, 0f, 0f)
    private var cropMarkerDLRect = RectF(0f, 0f, 0f, 0f)

    /**
     * Half of a marker's side. The drag code keeps facing marker centres at least 2 × markerRadius
     * apart.
     */
    private var markerRadius = 0f


    /**
     * Crop area in view coordinates. Only resetMarker and marker drags set it, both through
     * setCropRect.
     */
    private var cropRect = RectF(0f, 0f, 0f, 0f)
    private val cropMarker01Bmp =
        BitmapFactory.decodeResource(context.resources, R.drawable.slider_btn1)
    private val cropMarker02Bmp =
        BitmapFactory.decodeResource(context.resources, R.drawable.slider_btn2)
    /**
     * Offset from the finger to the grabbed marker's centre, taken at ACTION_DOWN. It is added
     * back on every move, so the marker keeps its place under the finger instead of jumping to it.
     */
    private var markerDif = PointF(0f, 0f)
    /**
     * Marker being dragged, or null when the touch began outside every marker.
     */
    private var touchedRect: RectF? = null
    private var horizontalFlg = false
    private var verticalFlg = false
    /**
     * Degrees, applied around the image centre by both onDraw and rotateImage.
     */
    var rotateAngle = 0f


    init {
        setInit()
    }

    private fun setInit() {
        if (!isInEditMode) {
            if (context is Activity) {
                // Any Activity context is cast to ImageEditActivity, so the hosting activity must
                // be that class.
                activity = context as ImageEditActivity
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.d("shakochoo", "onSizeChanged")
        // Sizes scale with view height. For h = 1920 the blur radius is 19 (integer division),
        // linePaint01's stroke is 19.2 and linePaint02's is 9.6.
        lineBlur =
            BlurMaskFilter((h / 100).toFloat(), BlurMaskFilter.Blur.NORMAL)


        linePaint01 = Paint().apply {
            color = Color.parseColor("#0069ff")
            strokeWidth = h.toFloat() / 100
            style = Paint.Style.STROKE
            maskFilter = lineBlur
        }
        linePaint02 = Paint().apply {
            color = Color.WHITE
            strokeWidth = h.toFloat() / 200
            style = Paint.Style.STROKE
        }
    }

    /**
     * Edge swipes that start inside these rects reach this view instead of being taken as system
     * gestures, so markers near a screen edge stay draggable.
     */
    private fun unableGesture(list: List<Rect>) {
        setSystemGestureExclusionRects(list)
    }

    fun setMainImage(bmp: Bitmap?) {
        if (bmp != null) {
            // Hardware bitmaps can't be copied as mutable, so they become ARGB_8888. Other bitmaps
            // keep their config, and ARGB_8888 is used when the config is null.
            mainImage = if (bmp.config == Bitmap.Config.HARDWARE) {
                bmp.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, true)
            }
            // Computed from this view and the current leftInset.
            mainImageRect = ImageUtil.returnOpticalRectForView(mainImage!!, this, leftInset)
        } else {
            mainImage = null
            mainImageRect = RectF()
        }
    }


    //マーカーとrectをリセットする
    private fun resetMarker() {
        // Starts the crop at 75% of the image in each dimension, keeping the centre. An 800 × 600
        // rect at (0,0) becomes (100,75)-(700,525).
        cropRect = createShrunkenRectF(mainImageRect, 0.75f)
        // Radius follows view width. A width of 1080 gives 48.6, so markers are 97.2 px squares
        // whose facing centres must stay 97.2 px apart.
        markerRadius = width * MARKER_RADIUS_RATIO
        val left = cropRect.left
        val top = cropRect.top
        val right = cropRect.right
        val bottom = cropRect.bottom
        cropMarkerURRect.set(
            right - markerRadius, top - markerRadius,
            right + markerRadius, top + markerRadius
        )
        cropMarkerULRect.set(
            left - markerRadius, top - markerRadius,
            left + markerRadius, top + markerRadius
        )
        cropMarkerDRRect.set(
            right - markerRadius, bottom - markerRadius,
            right + markerRadius, bottom + markerRadius
        )
        cropMarkerDLRect.set(
            left - markerRadius, bottom - markerRadius,
            left + markerRadius, bottom + markerRadius
        )
        // The marker centres equal the corners just set, so cropRect comes back unchanged while
        // the paths get rebuilt.
        setCropRect()
        invalidate()
    }

    //モードを決める
    fun setMode(mode: Byte) {
        // Only crop mode needs setup, and entering it again discards the previous crop. The mirror
        // flags and rotateAngle survive mode changes.
        drawMode = mode

        when (drawMode) {
            MODE_IMAGE_EDIT -> {
                //何もしない
            }
            MODE_CROP -> {
                //マーカーとrectをリセットする
                resetMarker()
            }
            MODE_MIRROR -> {


            }
            MODE_ROTATE -> {
            }
        }
        invalidate()
    }

    private fun setCropRect() {
        // Each edge is read from one marker: left from cropMarkerDLRect's x, top from
        // cropMarkerULRect's y, right from cropMarkerURRect's x and bottom from cropMarkerDRRect's
        // y. The drag code keeps paired markers aligned, so either marker of a pair gives the same
        // value.
        cropRect.set(
            cropMarkerDLRect.centerX(),
            cropMarkerULRect.centerY(),
            cropMarkerURRect.centerX(),
            cropMarkerDRRect.centerY()
        )
        cutPath.reset()
        // The two rects run in opposite directions, so under the default winding fill the crop
        // area becomes a hole and only the image outside it gets dimmed.
        cutPath.addRect(mainImageRect, Path.Direction.CW)
        cutPath.addRect(cropRect, Path.Direction.CCW)
        cutPath2.reset()
        cutPath2.addRect(cropRect, Path.Direction.CW)
        invalidate()
    }


    //描画メソッド
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Any drawMode other than the four constants draws nothing.
        when (drawMode) {
            MODE_IMAGE_EDIT -> {

                if (mainImage != null) {
                    canvas.drawBitmap(
                        mainImage!!,
                        null,
                        mainImageRect,
                        bitmapPaint
                    )
                }

            }
            MODE_CROP -> {

                if (mainImage != null) {
                    canvas.drawBitmap(
                        mainImage!!,
                        null,
                        mainImageRect,
                        bitmapPaint
                    )
                }
                // Draw order matters: the dim overlay first, then the blurred blue outline, then
                // the thin white line over it, and the markers last on top.
                canvas.drawPath(cutPath, halfBlackPaint)
                canvas.drawPath(cutPath2, linePaint01!!)
                canvas.drawPath(cutPath2, linePaint02!!)

                // Left-side markers use slider_btn1 and right-side markers use slider_btn2.
                canvas.drawBitmap(
                    cropMarker01Bmp, null,
                    cropMarkerULRect, bitmapPaint
                )
                canvas.drawBitmap(
                    cropMarker02Bmp, null,
                    cropMarkerURRect, bitmapPaint
                )
                canvas.drawBitmap(
                    cropMarker01Bmp, null,
                    cropMarkerDLRect, bitmapPaint
                )
                canvas.drawBitmap(
                    cropMarker02Bmp, null,
                    cropMarkerDRRect, bitmapPaint
                )
            }

            MODE_MIRROR -> {

                if (mainImage != null) {

                    // The flips change only this frame's canvas. restoreToCount in finally resets
                    // the matrix even if drawing throws, so later draws start unflipped.
                    val checkPoint = canvas.save()
                    try {
                        if (verticalFlg) {
                            //上下反転
                            canvas.scale(
                                1f, -1f,
                                mainImageRect.centerX(), mainImageRect.centerY()
                            )
                        }
                        // Both flips scale about the same centre, so with both set the image
                        // appears turned by 180°.
                        if (horizontalFlg) {
                            //左右反転
                            canvas.scale(
                                -1f, 1f,
                                mainImageRect.centerX(), mainImageRect.centerY()
                            )
                        }
                        canvas.drawBitmap(mainImage!!, null, mainImageRect, bitmapPaint)

                    } finally {
                        canvas.restoreToCount(checkPoint)
                    }


                }
            }

            MODE_ROTATE -> {

                val checkPoint = canvas.save()
                try {
                    val px = mainImageRect.centerX()
                    val py = mainImageRect.centerY()
                    //画像の中心を軸にcanvasを回転
                    canvas.translate(px, py)
                    canvas.rotate(rotateAngle)
                    canvas.translate(-px, -py)
                    mainImage?.let { canvas.drawBitmap(it, null, mainImageRect, bitmapPaint) }

                } finally {
                    canvas.restoreToCount(checkPoint)
                }
            }
        }

    }

    //タッチの検出
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only crop mode reacts to touches. Every mode returns true, so this view consumes every
        // touch stream it receives.
        when (drawMode) {

            MODE_IMAGE_EDIT -> {
                //何もしない
            }
            MODE_MIRROR -> {
                //何もしない
            }
            //クロップの時
            MODE_CROP -> {

                when (event.action) {
                    //押された時
                    MotionEvent.ACTION_DOWN -> {
                        // Markers are tested in the order DR, DL, UR, UL, so if two overlap the
                        // first match wins. The last argument to isContainInCircle is true for DR
                        // and UL and false for the other two.
                        if (isContainInCircle(cropMarkerDRRect, event.x, event.y, true)) {
                            // 押された場所が右下マーカーの場合
                            touchedRect = cropMarkerDRRect
                            markerDif.x = cropMarkerDRRect.centerX() - event.x
                            markerDif.y = cropMarkerDRRect.centerY() - event.y

                        } else if (
                            isContainInCircle(
                                cropMarkerDLRect, event.x, event.y,
                                false
                            )
                        ) {
                            // 押された場所が左下マーカーの場合
                            touchedRect = cropMarkerDLRect
                            markerDif.x = cropMarkerDLRect.centerX() - event.x
                            markerDif.y = cropMarkerDLRect.centerY() - event.y
                        } else if (
                            isContainInCircle(
                                cropMarkerURRect, event.x,
                                event.y, false
                            )
                        ) {
                            // 押された場所が右上マーカーの場合
                            touchedRect = cropMarkerURRect
                            markerDif.x = cropMarkerURRect.centerX() - event.x
                            markerDif.y = cropMarkerURRect.centerY() - event.y
                        } else if (
                            isContainInCircle(
                                cropMarkerULRect, event.x,
                                event.y, true
                            )
                        ) {
                            // 押された場所が左上マーカーの場合
                            touchedRect = cropMarkerULRect
                            markerDif.x = cropMarkerULRect.centerX() - event.x
                            markerDif.y = cropMarkerULRect.centerY() - event.y
                        } else {
                            // A touch that starts outside all markers leaves nothing to drag, so
                            // the moves that follow are ignored.
                            touchedRect = null
                            markerDif = PointF(0f, 0f)
                        }
                    }
                    //動いた時
                    MotionEvent.ACTION_MOVE -> {
                        if (touchedRect != null) {
                            // Finger position plus the stored offset gives the intended marker
                            // centre.
                            var posX = event.x + markerDif.x
                            var posY = event.y + markerDif.y
                            // Each branch first clamps the position to the image edges, then
                            // enforces the minimum gap to the markers across the crop. The gap
                            // check runs last, so it wins when the two conflict. Example: with
                            // cropMarkerDLRect's centre at x 200 and a radius of 48.6, a move to x
                            // 250 gives posX 297.2.
                            if (touchedRect == cropMarkerDRRect) {
                                //imageRectからはみ出さないようにする
                                if (posX > mainImageRect.right) {
                                    posX = mainImageRect.right
                                }
                                if (posY > mainImageRect.bottom) {
                                    posY = mainImageRect.bottom
                                }
                                //マーカー同士が近すぎないようにする
                                if (posX - cropMarkerDLRect.centerX() < markerRadius * 2f) {
                                    posX = cropMarkerDLRect.centerX() + markerRadius * 2f
                                }
                                if (posY - cropMarkerURRect.centerY() < markerRadius * 2f) {
                                    posY = cropMarkerURRect.centerY() + markerRadius * 2f
                                }
                                // The dragged marker moves on both axes. The marker sharing its
                                // vertical edge takes only the new x and the one sharing its
                                // horizontal edge only the new y, which keeps the four markers a
                                // rectangle.
                                setMarkerPosition(cropMarkerDRRect, posX, posY, markerRadius)
                                setMarkerPositionX(cropMarkerURRect, posX, markerRadius)
                                setMarkerPositionY(cropMarkerDLRect, posY, markerRadius)
                                setCropRect()

                            } else if (touchedRect == cropMarkerDLRect) {
                                //imageRectからはみ出さないようにする
                                if (posX < mainImageRect.left) {
                                    posX = mainImageRect.left
                                }
                                if (posY > mainImageRect.bottom) {
                                    posY = mainImageRect.bottom
                                }
                                //マーカー同士が近すぎないようにする
                                if (cropMarkerDRRect.centerX() - posX < markerRadius * 2f) {
                                    posX = cropMarkerDRRect.centerX() - markerRadius * 2f
                                }
                                if (posY - cropMarkerURRect.centerY() < markerRadius * 2f) {
                                    posY = cropMarkerURRect.centerY() + markerRadius * 2f
                                }
                                // Same pattern: cropMarkerULRect follows the new x and
                                // cropMarkerDRRect the new y.
                                setMarkerPosition(cropMarkerDLRect, posX, posY, markerRadius)
                                setMarkerPositionX(cropMarkerULRect, posX, markerRadius)
                                setMarkerPositionY(cropMarkerDRRect, posY, markerRadius)
                                setCropRect()
                            } else if (touchedRect == cropMarkerURRect) {
                                //imageRectからはみ出さないようにする
                                if (posX > mainImageRect.right) {
                                    posX = mainImageRect.right
                                }
                                if (posY < mainImageRect.top) {
                                    posY = mainImageRect.top
                                }
                                //マーカー同士が近すぎないようにする
                                if (posX - cropMarkerDLRect.centerX() < markerRadius * 2f) {
                                    posX = cropMarkerDLRect.centerX() + markerRadius * 2f
                                }
                                if (cropMarkerDRRect.centerY() - posY < markerRadius * 2f) {
                                    posY = cropMarkerDRRect.centerY() - markerRadius * 2f
                                }
                                // cropMarkerDRRect follows the new x and cropMarkerULRect the new
                                // y.
                                setMarkerPosition(cropMarkerURRect, posX, posY, markerRadius)
                                setMarkerPositionX(cropMarkerDRRect, posX, markerRadius)
                                setMarkerPositionY(cropMarkerULRect, posY, markerRadius)
                                setCropRect()
                            } else if (touchedRect == cropMarkerULRect) {
                                //imageRectからはみ出さないようにする
                                if (posX < mainImageRect.left) {
                                    posX = mainImageRect.left
                                }
                                if (posY < mainImageRect.top) {
                                    posY = mainImageRect.top
                                }
                                Log.d("shakochoo", "aaa:" + (cropMarkerDLRect.centerX() - posX))
                                Log.d("shakochoo", "bbb:" + (cropMarkerDRRect.centerY() - posY))
                                //マーカー同士が近すぎないようにする
                                if (cropMarkerURRect.centerX() - posX < markerRadius * 2f) {
                                    posX = cropMarkerURRect.centerX() - markerRadius * 2f
                                }
                                if (cropMarkerDLRect.centerY() - posY < markerRadius * 2f) {
                                    posY = cropMarkerDLRect.centerY() - markerRadius * 2f
                                }
                                // cropMarkerDLRect follows the new x and cropMarkerURRect the new
                                // y.
                                setMarkerPosition(cropMarkerULRect, posX, posY, markerRadius)
                                setMarkerPositionX(cropMarkerDLRect, posX, markerRadius)
                                setMarkerPositionY(cropMarkerURRect, posY, markerRadius)
                                setCropRect()
                            }
                        }
                    }
                    //離した時
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Ends the drag. The gesture exclusion rects are refreshed only here, from
                        // the markers' final bounds rounded outward to whole pixels.
                        touchedRect = null
                        markerDif = PointF(0f, 0f)
                        unableGesture(
                            listOf(
                                cropMarkerDRRect.run { Rect().apply { roundOut(this) } },
                                cropMarkerULRect.run { Rect().apply { roundOut(this) } },
                                cropMarkerURRect.run { Rect().apply { roundOut(this) } },
                                cropMarkerDLRect.run { Rect().apply { roundOut(this) } },
                            )
                        )

                        invalidate()
                    }
                }
            }
        }
        return true
    }//onTouchの終わり


    //左右や上下のレイヤー反転
    fun setMirror(v: Boolean, h: Boolean) {
        // Takes vertical before horizontal. Only onDraw's mirror branch reads these flags;
        // cropImage and rotateImage ignore them.
        horizontalFlg = h
        verticalFlg = v
        invalidate()
    }

    fun resetMirror() {
        horizontalFlg = false
        verticalFlg = false
        invalidate()
    }

    fun setRotate(angle: Int) {
        // Replaces the angle rather than adding to it.
        rotateAngle = angle.toFloat()
        invalidate()
    }

    //クロップする
    fun cropImage(): Bitmap {
        // cropRect is in view coordinates, so it is first mapped to bitmap pixels. The values are
        // truncated by toInt, and neither the mirror flags nor rotateAngle are applied.
        val trueRect = returnTrueRect(cropRect)
        return Bitmap.createBitmap(
            mainImage!!,
            trueRect.left.toInt(),
            trueRect.top.toInt(),
            trueRect.width().toInt(),
            trueRect.height().toInt()
        )
    }

    //回転する
    fun rotateImage(): Bitmap {

        Log.d("shakochoaa", "編集前width:" + mainImage!!.width)
        Log.d("shakochoaa", "編集前height:" + mainImage!!.height)
        // The output keeps the aspect of the visible area (view width minus leftInset by view
        // height), scaled by the ratio of the image size to its on-screen size. Both branches end
        // with realWidth:h equal to w:height.
        val w = width - leftInset
        val h: Int
        val realWidth: Int
        // The first branch scales by the height ratio of bitmap to mainImageRect, the second by
        // the width ratio.
        if (height == mainImage!!.height) {
            h = (height * (mainImage!!.height / mainImageRect.height())).toInt()
            val rate = h.toFloat() / height
            realWidth = (w * rate).toInt()
        } else {
            realWidth = (w * (mainImage!!.width / mainImageRect.width())).toInt()
            h = (height * (realWidth / w)).toInt()
        }

        //画像の面積を計算
        val mainImageArea = mainImage!!.height.toFloat() * mainImage!!.width.toFloat()
        val realImageArea = h.toFloat() * realWidth
        //画像の面積の比較
        val rate = sqrt(((mainImageArea) / realImageArea).toDouble())

        //写真の大きさの生成
        val bitmap = Bitmap.createBitmap(
            (realWidth * rate).toInt(),
            (h * rate).toInt(), Bitmap.Config.ARGB_8888
        )
        //キャンバスの生成
        val canvas = Canvas(bitmap)
        //黒色のバックグランドを作成
        canvas.drawColor(Color.BLACK)
        // The image is fitted into the new bitmap, with height passed before width, and then
        // rotated about its own centre, the same pivot the preview uses.
        val imageRectForRotate = ImageUtil.returnOpticalRectForContainter(
            mainImage!!,
            canvas.height, canvas.width
        )
        canvas.rotate(rotateAngle, imageRectForRotate.centerX(), imageRectForRotate.centerY())
        // A temporary ARGB_8888 copy is drawn and recycled right away; mainImage itself is not
        // changed.
        val bmp = mainImage!!.copy(Bitmap.Config.ARGB_8888, false)
        canvas.drawBitmap(bmp, null, imageRectForRotate, bitmapPaint)
        bmp.recycle()
        Log.d("shakochoaa", "編集後width:" + bitmap.width)
        Log.d("shakochoaa", "編集後height:" + bitmap.height)


        return bitmap
    }

    //セーブ用Rect取得
    private fun returnTrueRect(rect: RectF): RectF {
        // Maps the rect's corners through the per-axis helpers, so the result is in bitmap pixels.
        val trueRect = RectF()
        val left = returnTruePointX(rect.left)
        val top = returnTruePointY(rect.top)
        val right = returnTruePointX(rect.right)
        val bottom = returnTruePointY(rect.bottom)
        trueRect.set(left, top, right, bottom)
        return trueRect
    }

    private fun returnTruePointX(posX: Float): Float {
        //mainImageのwidthとrectのwidthの比率
        val rate = mainImage!!.width / mainImageRect.width()
        //比率をposXにかける
        var truePos = (posX - mainImageRect.left) * rate
        // Clamped to the range 1 to width − 1, so a crop never includes the outermost column on
        // either side.
        if (truePos < 1) truePos = 1f
        if (truePos > mainImage!!.width - 1) truePos = mainImage!!.width.toFloat() - 1
        return truePos
    }

    private fun returnTruePointY(posY: Float): Float {
        // Uses the width ratio for y as well, so the vertical mapping follows mainImageRect's
        // horizontal scale.
        val rate = mainImage!!.width / mainImageRect.width()
        //比率をposYにかける
        var truePos = (posY - mainImageRect.top) * rate
        // Clamped to the range 1 to height − 1, which leaves out the top and bottom pixel rows.
        if (truePos < 1) truePos = 1f
        if (truePos > mainImage!!.height - 1) truePos = mainImage!!.height.toFloat() - 1
        return truePos
    }

    private fun createShrunkenRectF(srcRect: RectF, scaleRatio: Float): RectF {
        // 元の矩形の中心点の座標
        val centerX = srcRect.centerX()
        val centerY = srcRect.centerY()

        // 現在の幅と高さの半分に、スケールを掛ける
        val halfWidth = srcRect.width() * scaleRatio / 2.0f
        // Keeps the centre and scales each side by scaleRatio; a ratio above 1 would grow the rect
        // instead.
        val halfHeight = srcRect.height() * scaleRatio / 2.0f


        return RectF(
            centerX - halfWidth, centerY - halfHeight,
            centerX + halfWidth, centerY + halfHeight
        )
    }

    companion object {
        /**
         * Values that setMode, onDraw and onTouchEvent act on. Any other value draws nothing and
         * ignores touches.
         */
        const val MODE_IMAGE_EDIT: Byte = 0x00
        const val MODE_CROP: Byte = 0x01
        const val MODE_MIRROR: Byte = 0x02
        const val MODE_ROTATE: Byte = 0x03
        /**
         * Fraction of the view width used as markerRadius.
         */
        private const val MARKER_RADIUS_RATIO = 0.045f
    }


}
