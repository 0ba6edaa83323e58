/*
 * Draws a vertical track bitmap with a round marker bitmap on it and lets the user drag the marker
 * up and down. setHeightWidth sizes both rectangles and centres the marker. Touch events then move
 * markerRect and report a normalised car height to the hosting MainActivity on every drag step.
 * The geometry fields stay zero until setHeightWidth is called, so the marker cannot be grabbed
 * before that.
 */
package jp.pririrex.shakocho

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

// 車高を調整する縦スライダのクラス
//  カスタムViewクラス
class MyVerticalSlider
    (context: Context) : View(context) {

    // 円のBitmap：スライダ部分
    private var markerBmp: Bitmap? = null

    // 長方形のBitmap：車高範囲
    private var backgroundBmp: Bitmap? = null

    // The view must be created with a MainActivity context; any other context makes this cast
    // throw during construction.
    private val activity: MainActivity = context as MainActivity

    // 長方形
    private var markerRect: RectF = RectF()
    private var backgroundRect: RectF = RectF()

    // Bitmap用のペン
    private val bmpPen = Paint()

    // 領域
    private var height = 0f
    private var width = 0f

    // 中心位置
    private var centerX = 0f
    // Y coordinate of the marker centre in view pixels; markerRect is rebuilt around it.
    private var position = 0f
    private var markerRadius = 0f

    // フラグ
    private var markerTouchedFlg = false

    // タッチ位置
    private var diffY = 0f

    companion object {

        // 円の半径の設定
        private const val MARKER_RATIO = 0.3f // 領域に対する円の半径の比

        // 上下の待ち位置
        private const val UP_DOWN_PLAY = 0.1f // パーセンテージ

        // マーカータッチ
        private const val MARKER_TOUCH_PLAY = 1.5f // 半径の比率

        // 4点の座標から2点間の距離を求める
        fun getDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
            return sqrt(
                abs(x1 - x2).toDouble().pow(2.0) + abs(y1 - y2).toDouble().pow(2.0)
            ).toFloat()
        }
    }

    init {
        val resources: Resources =
            context.resources

        // 円形のビットマップを取得します。
        markerBmp = BitmapFactory.decodeResource(resources, R.drawable.slider_btn)
        backgroundBmp = BitmapFactory.decodeResource(resources, R.drawable.slider_back)
        bmpPen.isFilterBitmap = true
    }

    private fun setMarkerPosition(position: Float) {
        markerRect.set(centerX - markerRadius, position - markerRadius, centerX + markerRadius, position + markerRadius)

        invalidate()
    }

    fun setHeightWidth(
        w: Float,
        h: Float,
        marker: Float
    ) {
        this.height = h
        this.width = w

        // マーカー半径 設定
        markerRadius = marker * MARKER_RATIO

        // マーカーの表示位置
        this.position = this.height / 2
        this.centerX = this.width / 2

        setMarkerPosition(position)

        // The track width is a ninth of the height, centred horizontally: h=900 and w=400 give a
        // 100 px track from x=150 to x=250.
        val backgroundWidth = this.height / 9
        backgroundRect.set((this.width - backgroundWidth) / 2, 0f, (this.width + backgroundWidth) / 2, this.height)

        invalidate()


    }

    // キャンバスに描写を行う
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 背景を表示する
        if (backgroundBmp != null) {
            canvas.drawBitmap(backgroundBmp!!, null, backgroundRect, bmpPen)
        }

        // マーカーを表示する
        if (markerBmp != null) {
            canvas.drawBitmap(markerBmp!!, null, markerRect, bmpPen)
        }

    }

    // クリック・タッチ時のイベント
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // 1つのタッチイベントの中で、複数のアクションが発生する。
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isTouched(
                        event.x,
                        event.y,
                        markerRect
                    )
                ) {
                    markerTouchedFlg = true
                    // Keeps the offset between the finger and the marker centre so the marker does
                    // not jump under the finger when dragging starts.
                    diffY = markerRect.centerY() - event.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                markerTouchedFlg = false
                diffY = 0.0f
            }
            MotionEvent.ACTION_MOVE -> {
                if (markerTouchedFlg) {
                    position = event.y + diffY

                    // 上下の移動範囲に制限をかける
                    if (position < this.height * UP_DOWN_PLAY) position = this.height * UP_DOWN_PLAY
                    if (position > this.height * (1 - UP_DOWN_PLAY)) position =
                        this.height * (1 - UP_DOWN_PLAY)

                    setMarkerPosition(position)
                    invalidate()

                    // Maps the clamped range to -1..1, positive downward: h=1000 and position=900
                    // give (900-500)/800*2 = 1.0, position 100 gives -1.0, and the centre gives 0.
                    activity.setCarHeight(
                        ((position - this.height / 2) / (this.height * (1 - UP_DOWN_PLAY * 2))) * 2,
                    )

                }

            }
        }
        // Returning true for every action keeps this view receiving the MOVE and UP events of the
        // gesture.
        return true
    }

    // 円の重なり判定
    private fun isTouched(x: Float, y: Float, rect: RectF): Boolean {
        val centerXY = floatArrayOf((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2)
        val radius = (rect.right - rect.left) / 2

        // The hit circle is 1.5 times the marker radius, so a touch slightly outside the drawn
        // marker still grabs it.
        return getDistance(x, y, centerXY[0], centerXY[1]) < radius * MARKER_TOUCH_PLAY
    }

}
