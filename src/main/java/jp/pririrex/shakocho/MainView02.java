/*
 * Shows a car bitmap inside mainCarRect and lets the user edit it through touch handles, with the
 * behaviour picked by drawMode. In tire-position mode, a draggable centre and a radius marker to
 * its right define a circle. In cut mode, four corner markers define a crop rectangle, and
 * everything outside it is shaded. In rotate mode, the image is previewed at rotateAngle over a
 * quarter grid. setHeightWidthMarker should run first because markerRadius sizes every handle, and
 * setMode(MODE_EDIT_CUT) must run before cut-mode drawing or touches because it creates the cut
 * rectangles and path. The commit methods convert screen rectangles into bitmap pixels through
 * returnTrueRect and then replace mainCarBmp or derive a wheel image from it.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class MainView02 extends View {

	/**
	 * Set in the constructor from the context; nothing else in this view reads it.
	 */
	WheelEditActivity activity;

	// 編集用のマーカー
	private Bitmap cutMarkerBmp01, cutMarkerBmp02;

	// 横幅に対するマーカーの横幅の割合
	private static final double MARKER_RATIO = 0.045;

	// タッチのゆとり
	private static final float MARKER_TOUCH_PLAY = 1.2f;

	// 車のBMP
	private Bitmap mainCarBmp;
	// 車のBMPの現時点での座標
	private RectF mainCarRect = new RectF(0, 0, 0, 0);

	/**
	 * View size as passed to setHeightWidthMarker; width sets the marker size and the crop
	 * spacing, and both set the output size in rotateCarBmp.
	 */
	private float height = 0;
	private float width = 0;

	// マーカーのサイズ
	private float markerRadius = 0;

	// 描画モード
	public static final byte MODE_TIRE_POSITION = 1;
	/**
	 * drawMode holds one of these values, and onDraw, onTouchEvent and setMode switch on it. Any
	 * other value draws only the black background and ignores touches.
	 */
	public static final byte MODE_EDIT_IMAGE = 2;
	public static final byte MODE_EDIT_CUT = 4;
	public static final byte MODE_EDIT_ROTATE = 5;
	public static final byte MODE_EDIT_MIRROR = 6;

	// ペイント
	private Paint bitmapPaint, blackPaint, rotateGuidePaint, tireCirclePaint;
	/**
	 * Black at alpha 150, used to shade the frame outside the crop rectangle.
	 */
	private Paint halfBlackPaint;

	// 切り取りに使う
	Path path;

	// キャンバス回転用
	private float rotateAngle = 0;

	// 描画モードの保持
	private byte drawMode = MODE_TIRE_POSITION;

	/**
	 * Image Cutting（画像切り取り）のために使う長方形たち
	 */

	// 4つのマーカーの長方形
	private RectF cutMarkerRectLU, cutMarkerRectLD, cutMarkerRectRU,
			cutMarkerRectRD;

	// マーカー四角形で囲まれたRectF
	private RectF cutRect;
	// cutRectで作ったPath
	private Path cutPath;

	/**
	 * タイヤの位置指定のために使う長方形たち
	 */

	private Bitmap tireMarkerBmp, tireMarkerBmp2, wheelGuideBmp;

	/**
	 * tireMarkerRect_01 is the radius handle and always sits on the horizontal line through
	 * tireCenter_01. tireRect_01 is the square that bounds the tire circle, kept in step by
	 * setTireGuideRect.
	 */
	private RectF tireMarkerRect_01, tireRect_01;

	/**
	 * Rebuilt on every tire-mode draw around tireCenter_01, so it never needs updating elsewhere.
	 */
	private RectF wheelCenterRect01;

	/**
	 * Horizontal, signed distance from the tire centre to the radius handle's centre; the drag
	 * rules keep it at least markerRadius.
	 */
	private float tireRaduis = 0;

	private PointF tireCenter_01;

	// タッチの判定に使う
	private float touchXdif = 0;
	/**
	 * Offset from the finger to the grabbed handle's centre, taken on ACTION_DOWN, so the handle
	 * does not jump to sit under the finger.
	 */
	private float touchYdif = 0;

	/**
	 * True only between a DOWN that hit a handle and the next UP; MOVE events are ignored while it
	 * is false.
	 */
	private boolean touchFlg = false;

	/**
	 * Compared by reference (==) against the handle fields to decide which handle a MOVE drags.
	 */
	private RectF touchedRect;

	// タイヤの位置編集の余裕
	public float WHEEL_EDIT_PLAY = 10.0f;

	public MainView02(Context context) {
		// The cast below throws ClassCastException unless the view is created with a
		// WheelEditActivity as its context.
		super(context);
		// 親のアクティビティを取得
		activity = (WheelEditActivity) context;

		// ペイントの設定
		tireCirclePaint = new Paint();
		tireCirclePaint.setAntiAlias(true);
		tireCirclePaint.setColor(Color.RED);

		tireCirclePaint.setStyle(Paint.Style.STROKE);
		tireCirclePaint.setStrokeWidth(5);

		tireMarkerRect_01 = new RectF();
		tireRect_01 = new RectF();
		tireCenter_01 = new PointF();

		wheelCenterRect01 = new RectF();
		
		// Resource bitmaps are decoded once per view and released only by destroyAllBmp.
		tireMarkerBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tire_marker);
		tireMarkerBmp2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tire_marker2);
		wheelGuideBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wheel_guide);

		// ビットマップ描画用ペイント
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		// 黒のペイント
		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setColor(Color.BLACK);

		rotateGuidePaint = new Paint();
		rotateGuidePaint.setColor(Color.CYAN);
		rotateGuidePaint.setStyle(Paint.Style.STROKE);
		rotateGuidePaint.setStrokeWidth(2);

		// 薄い黒ペイント
		halfBlackPaint = new Paint();
		halfBlackPaint.setColor(Color.BLACK);
		halfBlackPaint.setAlpha(150);

		// 黒ペイント
		blackPaint.setStyle(Style.FILL);
		blackPaint.setAntiAlias(true);

		// 切り抜き用
		path = new Path();

		// マーカーbmpの設定
		cutMarkerBmp01 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.slider_btn1);
		cutMarkerBmp02 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.slider_btn2);

	}

	/**
	 * 車のBMPをセットします。
	 * 
	 * @param bmp
	 */
	public void setBmp(Bitmap bmp) {
		// The previous bitmap is not recycled here; whoever supplied it keeps ownership.
		mainCarBmp = bmp;
		invalidate();
	}

	/**
	 * mainCarRectをセットします。
	 * 
	 * @param rect
	 */
	public void setMainCarRect(RectF rect) {
		// Stores the caller's RectF itself rather than a copy, then re-centres the tire handles,
		// which resetMarker does only in tire mode.
		mainCarRect = rect;
		resetMarker();
		invalidate();
	}

	/**
	 * 縦と横の長さをセットし、横の長さからマーカーのサイズを決めます。
	 * 
	 * @param heightP
	 * @param widthP
	 */
	public void setHeightWidthMarker(float heightP, float widthP) {
		this.width = widthP;
		this.height = heightP;
		// For example, width 1080 gives a marker radius of 48.6, so each handle is a 97.2-pixel
		// square.
		markerRadius = (float) (width * MARKER_RATIO);
		invalidate();
	}

	/**
	 * Clears to black and then draws only what the current mode needs; the handles are drawn after
	 * the image so they stay on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// キャンバスのクリア（背景を黒に）
		canvas.drawColor(Color.BLACK);

		// 表示されるタイヤのBmp
		switch (drawMode) {

		// タイヤの位置の場合
		case MODE_TIRE_POSITION:

			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			// The centre mark is 2/3 of a marker radius in half-size; with markerRadius 48.6 it
			// spans 64.8 pixels.
			float distance = markerRadius * 2.0f / 3.0f;
			wheelCenterRect01.set(tireCenter_01.x - distance,
					tireCenter_01.y - distance, tireCenter_01.x + distance,
					tireCenter_01.y + distance);
			// The guide goes first so the centre mark and the radius handle are painted over it.
			canvas.drawBitmap(wheelGuideBmp, null, tireRect_01, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp2, null, wheelCenterRect01,
					bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp, null, tireMarkerRect_01,
					bitmapPaint);
			break;

		// 車の画像だけを表示する
		case MODE_EDIT_IMAGE:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			break;

		case MODE_EDIT_MIRROR:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			break;

		// 切り取りの場合
		case MODE_EDIT_CUT:
			// 車の画像と4つのマーカーを表示する

			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}

			// cutPath is the car rectangle clockwise plus the crop rectangle counter-clockwise.
			// Under Path's default non-zero winding the inner area cancels out, so only the frame
			// around the crop is shaded.
			canvas.drawPath(cutPath, halfBlackPaint);

			// 4つのスライダーの描画
			canvas.drawBitmap(cutMarkerBmp02, null, cutMarkerRectLD,
					bitmapPaint);
			canvas.drawBitmap(cutMarkerBmp01, null, cutMarkerRectLU,
					bitmapPaint);
			canvas.drawBitmap(cutMarkerBmp01, null, cutMarkerRectRD,
					bitmapPaint);
			canvas.drawBitmap(cutMarkerBmp02, null, cutMarkerRectRU,
					bitmapPaint);

			break;

		case MODE_EDIT_ROTATE:
			if (mainCarBmp != null) {
				// save/restore confines the rotation to the car image; the grid lines drawn
				// afterwards stay axis-aligned.
				canvas.save();
				// キャンバスの回転
				canvas.rotate(rotateAngle, mainCarRect.centerX(),
						mainCarRect.centerY());
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
				canvas.restore();
				// Integer division places the lines at quarters of the view, e.g. height 1001
				// gives lines at 250, 500 and 750.
				canvas.drawLine(0, getHeight() / 4, getWidth(), getHeight() / 4,
						rotateGuidePaint);
				canvas.drawLine(0, getHeight() / 4 * 2, getWidth(),
						getHeight() / 4 * 2, rotateGuidePaint);
				canvas.drawLine(0, getHeight() / 4 * 3, getWidth(),
						getHeight() / 4 * 3, rotateGuidePaint);
				canvas.drawLine(getWidth() / 4, 0, getWidth() / 4, getHeight(),
						rotateGuidePaint);
				canvas.drawLine(getWidth() / 4 * 2, 0, getWidth() / 4 * 2,
						getHeight(), rotateGuidePaint);
				canvas.drawLine(getWidth() / 4 * 3, 0, getWidth() / 4 * 3,
						getHeight(), rotateGuidePaint);
			}
			break;
		}
	}

	/**
	 * Always returns true so the view keeps receiving MOVE and UP for a gesture. Multi-pointer
	 * action values carry index bits, so they match no case and are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float tx = event.getX();
		float ty = event.getY();

		// 描画モードごとのタッチ処理
		switch (drawMode) {

		case MODE_EDIT_CUT:
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				// Corners are tested in the order LU, LD, RU, RD, so when hit areas overlap the
				// first match wins.
				if (isTouched(tx, ty, cutMarkerRectLU, true)) {
					touchedRect = cutMarkerRectLU;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchYdif = returnRectCenterY(touchedRect) - ty;
					touchFlg = true;
				} else if (isTouched(tx, ty, cutMarkerRectLD, true)) {
					touchedRect = cutMarkerRectLD;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchYdif = returnRectCenterY(touchedRect) - ty;
					touchFlg = true;
				} else if (isTouched(tx, ty, cutMarkerRectRU, true)) {
					touchedRect = cutMarkerRectRU;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchYdif = returnRectCenterY(touchedRect) - ty;
					touchFlg = true;
				} else if (isTouched(tx, ty, cutMarkerRectRD, true)) {
					touchedRect = cutMarkerRectRD;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchYdif = returnRectCenterY(touchedRect) - ty;
					touchFlg = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				touchFlg = false;
				touchedRect = null;
				break;

			case MotionEvent.ACTION_MOVE:

				// スライダーが出てからactiondownが起きていたらの処理
				if (touchFlg) {

					// 移動後の座標の算出
					float tx2 = tx + touchXdif;
					float ty2 = ty + touchYdif;

					// 車の範囲外にはみ出さないようにする
					if (tx2 < mainCarRect.left) {
						tx2 = mainCarRect.left;
					}

					if (ty2 < mainCarRect.top) {
						ty2 = mainCarRect.top;
					}

					if (tx2 > mainCarRect.right) {
						tx2 = mainCarRect.right;
					}

					if (ty2 > mainCarRect.bottom) {
						ty2 = mainCarRect.bottom;
					}

					// 間隔を空ける
					float intervalLength = (float) (width * MARKER_RATIO * 3);

					// intervalLength is three marker radii (e.g. 145.8 for width 1080), and the
					// dragged corner is pushed back until it is at least that far from its two
					// neighbours.
					if (this.touchedRect == this.cutMarkerRectLU) {
						if (this.cutMarkerRectRU.centerX() - tx2 < intervalLength) {
							tx2 = this.cutMarkerRectRU.centerX()
									- intervalLength;
						}

						if (this.cutMarkerRectLD.centerY() - ty2 < intervalLength) {
							ty2 = this.cutMarkerRectLD.centerY()
									- intervalLength;
						}

						// After the dragged corner moves, its two neighbours are realigned to
						// share its x or y, so the four centres still form a rectangle; the
						// opposite corner does not move.
						setMarkerposition(tx2, ty2, this.touchedRect);
						setMarkerposition(this.cutMarkerRectLU.centerX(),
								this.cutMarkerRectLD.centerY(),
								this.cutMarkerRectLD);
						setMarkerposition(this.cutMarkerRectRU.centerX(),
								this.cutMarkerRectLU.centerY(),
								this.cutMarkerRectRU);

					} else if (this.touchedRect == this.cutMarkerRectLD) {

						if (this.cutMarkerRectRD.centerX() - tx2 < intervalLength) {
							tx2 = this.cutMarkerRectRD.centerX()
									- intervalLength;
						}

						if (ty2 - this.cutMarkerRectLU.centerY() < intervalLength) {
							ty2 = this.cutMarkerRectLU.centerY()
									+ intervalLength;
						}

						setMarkerposition(tx2, ty2, this.touchedRect);
						setMarkerposition(this.cutMarkerRectLD.centerX(),
								this.cutMarkerRectLU.centerY(),
								this.cutMarkerRectLU);
						setMarkerposition(this.cutMarkerRectRD.centerX(),
								this.cutMarkerRectLD.centerY(),
								this.cutMarkerRectRD);

					} else if (this.touchedRect == this.cutMarkerRectRU) {

						if (tx2 - this.cutMarkerRectLU.centerX() < intervalLength) {
							tx2 = this.cutMarkerRectLU.centerX()
									+ intervalLength;
						}

						if (this.cutMarkerRectRD.centerY() - ty2 < intervalLength) {
							ty2 = this.cutMarkerRectRD.centerY()
									- intervalLength;
						}

						setMarkerposition(tx2, ty2, this.touchedRect);
						setMarkerposition(this.cutMarkerRectRU.centerX(),
								this.cutMarkerRectRD.centerY(),
								this.cutMarkerRectRD);
						setMarkerposition(this.cutMarkerRectLU.centerX(),
								this.cutMarkerRectRU.centerY(),
								this.cutMarkerRectLU);

					} else if (this.touchedRect == this.cutMarkerRectRD) {

						if (tx2 - this.cutMarkerRectLD.centerX() < intervalLength) {
							tx2 = this.cutMarkerRectLD.centerX()
									+ intervalLength;
						}

						if (ty2 - this.cutMarkerRectRU.centerY() < intervalLength) {
							ty2 = this.cutMarkerRectRU.centerY()
									+ intervalLength;
						}

						setMarkerposition(tx2, ty2, this.touchedRect);
						setMarkerposition(this.cutMarkerRectRD.centerX(),
								this.cutMarkerRectRU.centerY(),
								this.cutMarkerRectRU);
						setMarkerposition(this.cutMarkerRectLD.centerX(),
								this.cutMarkerRectRD.centerY(),
								this.cutMarkerRectLD);
					}

					// The crop rectangle runs from the LU centre to the RD centre, and the shading
					// path is rebuilt to match. The redraw comes from the invalidate inside
					// setMarkerposition.
					cutRect.set(this.cutMarkerRectLU.centerX(),
							this.cutMarkerRectLU.centerY(),
							this.cutMarkerRectRD.centerX(),
							this.cutMarkerRectRD.centerY());

					cutPath.reset();
					cutPath.addRect(mainCarRect, Direction.CW);
					cutPath.addRect(cutRect, Direction.CCW);

				}

				break;
			}

			break;

		// タイヤの位置指定をするとき
		case MODE_TIRE_POSITION:

			switch (action) {

			case MotionEvent.ACTION_DOWN:

				// マーカーを選択した時
				if (isTouched(tx, ty, tireMarkerRect_01, true)) {
					touchedRect = tireMarkerRect_01;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchFlg = true;
				} else if (isTouched(tx, ty, tireRect_01, false)) {
					touchedRect = tireRect_01;
					touchXdif = returnRectCenterX(touchedRect) - tx;
					touchYdif = returnRectCenterY(touchedRect) - ty;
					touchFlg = true;
				}

				break;

			case MotionEvent.ACTION_UP:
				touchFlg = false;
				touchedRect = null;
				break;

			case MotionEvent.ACTION_MOVE:

				if (touchFlg) {

					// タッチされた場所に移動する、タイヤセンターを一番左にしてえん周上にあるようにする
					float movedX = tx + touchXdif;

					// The radius handle stays at least markerRadius right of the centre. Each cap
					// then keeps the circle inside mainCarRect with a WHEEL_EDIT_PLAY margin on
					// the left, right, top and bottom. For a car rect of 0..1000 by 0..600, centre
					// (500,300) and play 10, the caps are 990, 990, 790 and 790, so movedX is at
					// most 790 and the radius at most 290.
					if (touchedRect == tireMarkerRect_01) {

						// マーカー移動
						if (markerRadius > movedX - tireCenter_01.x) {
							movedX = tireCenter_01.x + markerRadius;
						}

						// 端ギリギリになったら動かないようにする
						if (movedX > (tireCenter_01.x - mainCarRect.left) * 2
								+ mainCarRect.left - WHEEL_EDIT_PLAY) {
							movedX = (tireCenter_01.x - mainCarRect.left) * 2
									+ mainCarRect.left - WHEEL_EDIT_PLAY;
						}

						// 右のはみ出し
						if (movedX > mainCarRect.right - WHEEL_EDIT_PLAY) {
							movedX = mainCarRect.right - WHEEL_EDIT_PLAY;
						}

						// 上のはみ出し
						if (movedX > tireCenter_01.x + (tireCenter_01.y - mainCarRect.top) - WHEEL_EDIT_PLAY) {
							movedX = tireCenter_01.x
									+ (tireCenter_01.y - mainCarRect.top)
									- WHEEL_EDIT_PLAY;

						}

						// 下のはみ出し
						if (movedX > tireCenter_01.x
								+ (mainCarRect.bottom - tireCenter_01.y)
								- WHEEL_EDIT_PLAY) {
							movedX = tireCenter_01.x
									+ (mainCarRect.bottom - tireCenter_01.y)
									- WHEEL_EDIT_PLAY;
						}

						// タイヤを動かす
						setMarkerposition(movedX,
								returnRectCenterY(tireMarkerRect_01),
								tireMarkerRect_01);
						// タイヤの間の距離
						tireRaduis = returnDistance(tireMarkerRect_01,
								tireCenter_01);
						// タイヤガイドを動かす
						setTireGuideRect();

					} else if (touchedRect == tireRect_01) {

						// Dragging the circle moves its centre, clamped so the whole circle plus
						// margin stays inside mainCarRect. For radius 200 on a 0..1000 wide rect,
						// x stays in 210..790. The handle is then re-placed at centre+radius, so
						// the radius is unchanged.
						tireCenter_01.x = movedX;
						tireCenter_01.y = ty + touchYdif;

						// y軸の制限
						if (tireCenter_01.y < mainCarRect.top + tireRaduis
								+ WHEEL_EDIT_PLAY) {
							tireCenter_01.y = mainCarRect.top + tireRaduis
									+ WHEEL_EDIT_PLAY;
						}

						if (tireCenter_01.y > mainCarRect.bottom - tireRaduis
								- WHEEL_EDIT_PLAY) {
							tireCenter_01.y = mainCarRect.bottom - tireRaduis
									- WHEEL_EDIT_PLAY;
						}

						if (tireCenter_01.x < mainCarRect.left + tireRaduis
								+ WHEEL_EDIT_PLAY) {
							tireCenter_01.x = mainCarRect.left + tireRaduis
									+ WHEEL_EDIT_PLAY;
						}

						if (tireCenter_01.x > mainCarRect.right - tireRaduis
								- WHEEL_EDIT_PLAY) {
							tireCenter_01.x = mainCarRect.right - tireRaduis
									- WHEEL_EDIT_PLAY;
						}

						// TIREMARKERの位置も動かす
						setMarkerposition(tireCenter_01.x + tireRaduis,
								tireCenter_01.y, tireMarkerRect_01);

						setTireGuideRect();

					}

					// ガイドの描き直し
					invalidate();
				}

				break;

			}

			break;

		}
		return true;
	}

	// 矩形の中心と点とのx方向の距離を返す
	private float returnDistance(RectF rect1, PointF rect2) {
		return returnRectCenterX(rect1) - rect2.x;
	}

	/**
	 * 位置リセットボタンの処理
	 */
	public void resetMarker() {

		// Only acts in tire mode. It centres the tire in mainCarRect with a radius of one third of
		// the shorter side, e.g. a 900×600 rect gives radius 200.
		if (drawMode == MODE_TIRE_POSITION) {

			// 次のマーカーセットを編集するとき用のマーカースタート位置の記憶
			tireCenter_01.x = mainCarRect.centerX();
			tireCenter_01.y = mainCarRect.centerY();

			float smallerHeight = 0;
			if (mainCarRect.width() > mainCarRect.height()) {
				smallerHeight = (float) mainCarRect.height();
			} else {
				smallerHeight = (float) mainCarRect.width();
			}
			setMarkerposition(tireCenter_01.x + smallerHeight / 3,
					(float) mainCarRect.centerY(), tireMarkerRect_01);

			tireRaduis = returnDistance(tireMarkerRect_01, tireCenter_01);

			setTireGuideRect();

			invalidate();

		}

	}

	/**
	 * 2点の位置を引数に入れたら、距離を出す
	 * 
	 * @param ax
	 * @param ay
	 * @param bx
	 * @param by
	 * @return
	 */
	public static float getDistance(float ax, float ay, float bx, float by) {

		// Plain Euclidean distance between the two points.
		Double diX = (double) Math.abs(ax - bx);
		Double diY = (double) Math.abs(ay - by);

		float distance = (float) Math.sqrt(diX * diX + diY * diY);
		return distance;
	}

	/**
	 * 指定の座標と対象のrectFなどの半径を取得して引数として渡し 対象のrectFに触ったかどうかを判定する
	 * 
	 * @param tx
	 * @param ty
	 * @param rect
	 * @param useTouchPlay
	 * @return
	 */
	private boolean isTouched(float tx, float ty, RectF rect,
			boolean useTouchPlay) {
		// The rectangle is treated as a circle with half its width as the radius. With play, the
		// hit radius is 1.2 times that, e.g. 58.32 for markerRadius 48.6.
		float centerX = (rect.right + rect.left) / 2;
		float centerY = (rect.top + rect.bottom) / 2;
		float radius = (rect.right - rect.left) / 2;
		if (useTouchPlay) {
			return getDistance(tx, ty, centerX, centerY) < radius
					* MARKER_TOUCH_PLAY ? true : false;
		} else {
			return getDistance(tx, ty, centerX, centerY) < radius ? true
					: false;
		}
	}

	/**
	 * 引数の半径とxy位置に合わせるようにrectのマーカーの位置を変更します
	 * 
	 * @param touchX
	 * @param touchY
	 * @param rect
	 * @return
	 */
	private RectF setMarkerposition(float touchX, float touchY, RectF rect) {
		// Mutates and returns the same rect as a square of side 2×markerRadius centred on the
		// point. If markerRadius is still 0, it collapses to a point.
		rect.set(touchX - markerRadius, touchY - markerRadius, touchX
				+ markerRadius, touchY + markerRadius);
		invalidate();
		return rect;
	}

	/**
	 * RectFの中心Xを返します
	 * 
	 * @param rect
	 * @return
	 */
	private float returnRectCenterX(RectF rect) {
		return (rect.right + rect.left) / 2;
	}

	/**
	 * RectFの中心Yを返します
	 * 
	 * @param rect
	 * @return
	 */
	private float returnRectCenterY(RectF rect) {
		return (rect.top + rect.bottom) / 2;
	}

	// タイヤ切り抜きボタンガイドを動かす
	private void setTireGuideRect() {
		// Square bounding the circle of radius tireRaduis around tireCenter_01; it is what the
		// guide is drawn into and what the wheel is cut from.
		tireRect_01.set(tireCenter_01.x - tireRaduis, tireCenter_01.y
				- tireRaduis, tireCenter_01.x + tireRaduis, tireCenter_01.y
				+ tireRaduis);

		invalidate();
	}

	/**
	 * Switching to cut mode creates fresh rectangles every time, discarding any earlier crop. The
	 * markers start at 1/6 and 5/6 of each side, e.g. a 0,0,600,300 rect puts LU at (100,50) and
	 * RD at (500,250).
	 */
	public void setMode(byte mode) {
		drawMode = mode;
		switch (drawMode) {
		// The same centring as resetMarker; the invalidate comes from setMarkerposition and
		// setTireGuideRect.
		case MODE_TIRE_POSITION:

			tireCenter_01.x = mainCarRect.centerX();
			tireCenter_01.y = mainCarRect.centerY();

			float smallerHeight = 0;
			if (mainCarRect.width() > mainCarRect.height()) {
				smallerHeight = (float) mainCarRect.height();
			} else {
				smallerHeight = (float) mainCarRect.width();
			}
			setMarkerposition(tireCenter_01.x + smallerHeight / 3,
					(float) mainCarRect.centerY(), tireMarkerRect_01);

			tireRaduis = returnDistance(tireMarkerRect_01, tireCenter_01);

			setTireGuideRect();

			break;

		case MODE_EDIT_CUT:

			cutMarkerRectLU = new RectF();
			cutMarkerRectLD = new RectF();
			cutMarkerRectRU = new RectF();
			cutMarkerRectRD = new RectF();

			cutRect = new RectF();

			cutPath = new Path();

			setMarkerposition(mainCarRect.left + (mainCarRect.width()) / 6,
					mainCarRect.top + mainCarRect.height() / 6,
					cutMarkerRectLU);
			setMarkerposition(mainCarRect.left + (mainCarRect.width()) / 6,
					mainCarRect.top + mainCarRect.height() * 5 / 6,
					cutMarkerRectLD);
			setMarkerposition(mainCarRect.left + (mainCarRect.width()) * 5 / 6,
					mainCarRect.top + mainCarRect.height() / 6, cutMarkerRectRU);
			setMarkerposition(mainCarRect.left + (mainCarRect.width()) * 5 / 6,
					mainCarRect.top + mainCarRect.height() * 5 / 6,
					cutMarkerRectRD);

			cutRect.set(cutMarkerRectLU.centerX(), cutMarkerRectLU.centerY(),
					cutMarkerRectRD.centerX(), cutMarkerRectRD.centerY());

			cutPath.reset();
			cutPath.addRect(mainCarRect, Direction.CW);
			cutPath.addRect(cutRect, Direction.CCW);

			break;

		// Each entry to rotate mode starts the preview from zero degrees.
		case MODE_EDIT_ROTATE:
			// キャンバスの回す角をリセット
			rotateAngle = 0;

			break;

		case MODE_EDIT_IMAGE:
			break;

		case MODE_EDIT_MIRROR:
			break;

		}
	}

	/**
	 * 画像のセットした範囲を切り抜いて表示する
	 */
	public void cutMainCarBmp() {

		// Relies on cutRect from cut mode. The crop is converted to bitmap pixels, and mainCarBmp
		// is replaced by the cropped copy.
		RectF trueRect = returnTrueRect(cutRect);

		mainCarBmp = Bitmap.createBitmap(mainCarBmp, (int) trueRect.left,
				(int) trueRect.top, (int) trueRect.width(),
				(int) trueRect.height(), null, true);

		invalidate();
	}

	/**
	 * 画像の反転（trueで左右、falseで上下）
	 */
	public void mirrorCarBmp(boolean isHorizontal) {

		// A scale of -1 on one axis flips the image along that axis at the same size. Filtering is
		// off, so pixels are copied unblended.
		if (isHorizontal) {
			Matrix matrixYScale = new Matrix();
			matrixYScale.setScale(-1, 1);
			mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0,
					mainCarBmp.getWidth(), mainCarBmp.getHeight(),
					matrixYScale, false);
		} else {
			Matrix matrixXScale = new Matrix();
			matrixXScale.setScale(1, -1);
			mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0,
					mainCarBmp.getWidth(), mainCarBmp.getHeight(),
					matrixXScale, false);
		}

		invalidate();

	}

	/**
	 * 画像の回転の実体化
	 */
	public void rotateCarBmp() {

		// 回転後画像の髙さと幅
		int rHeight = 0;
		int rWidth = 0;

		// The output keeps the view's aspect at the bitmap's resolution, with the limiting side
		// chosen by whether the image fills the view height. For a 1000×600 view, a 450×600 car
		// rect and a 900×1200 bitmap, rHeight is 1200 and rWidth is 2000.
		if (height == mainCarRect.height()) {
			rHeight = (int) (height * (mainCarBmp.getHeight() / mainCarRect
					.height()));
			rWidth = (int) (width * ((float) rHeight / (float) height));
		} else {
			rWidth = (int) (width * (mainCarBmp.getWidth() / mainCarRect.width()));
			rHeight = (int) (height * ((float) rWidth / (float) width));
		}

		// 回転後の画像を描くビットマップ
		Bitmap bmp = Bitmap.createBitmap(rWidth, rHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		RectF rotateRect = ImageUtil
				.returnOpticalRectForContainter(mainCarBmp.getHeight(),
						mainCarBmp.getWidth(), canvas.getHeight(),
						canvas.getWidth());
		// Rotation is about the centre of the rectangle ImageUtil returns, matching the on-screen
		// preview that rotates about mainCarRect's centre.
		canvas.rotate(rotateAngle, rotateRect.centerX(), rotateRect.centerY());
		canvas.drawBitmap(mainCarBmp, null, rotateRect, bitmapPaint);

		// The old bitmap is recycled, so any reference obtained earlier from returnmainBmp must
		// not be drawn again.
		mainCarBmp.recycle();
		mainCarBmp = bmp;
	}

	/**
	 * Changes only the preview; rotateCarBmp bakes the angle into the bitmap.
	 */
	public void rotateCanvas(float angle) {
		rotateAngle = angle;
		invalidate();
	}

	public Bitmap returnmainBmp() {

		return mainCarBmp;
	}

	public byte returnMode() {
		return drawMode;
	}

	/**
	 * Masks the car image with the tire circle, crops the tire square in bitmap pixels, and scales
	 * it into a fixed 325×325 ARGB bitmap.
	 */
	public Bitmap makeWheelImage() {
		// マスク画像の作成
		Bitmap mask = makeMask();

		Bitmap maskedBMp = ImageUtil.createMaskedBmp(mainCarBmp, mask);

		RectF trueRect = returnTrueRect(tireRect_01);

		// マスクした画像からホイール部分を切り出す
		Bitmap wheelBmp = Bitmap.createBitmap(maskedBMp, (int) trueRect.left,
				(int) trueRect.top, (int) trueRect.width(),
				(int) trueRect.height());

		Bitmap saveBmp = Bitmap.createBitmap(325, 325, Bitmap.Config.ARGB_8888);
		Canvas saveCanvas = new Canvas(saveBmp);
		// Starts from fully transparent pixels, so any area not covered by the drawn wheel stays
		// transparent.
		saveCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Paint drawPaint = new Paint();
		drawPaint.setFilterBitmap(true);

		RectF drawRect = new RectF(0, 0, saveCanvas.getWidth(),
				saveCanvas.getHeight());

		saveCanvas.drawBitmap(wheelBmp, null, drawRect, drawPaint);

		// The intermediate crop is recycled once it has been drawn into saveBmp.
		wheelBmp.recycle();

		return saveBmp;
	}

	/**
	 * The mask matches the bitmap size: a red background with a filled black circle at the tire
	 * position, converted to bitmap pixels.
	 */
	public Bitmap makeMask() {
		Bitmap bmp = Bitmap.createBitmap(mainCarBmp.getWidth(),
				mainCarBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmp);
		tempCanvas.drawColor(Color.RED);

		Paint tempPaint = new Paint();
		tempPaint.setColor(Color.BLACK);
		tempPaint.setAntiAlias(true);
		tempPaint.setStyle(Paint.Style.FILL);

		// タイヤの範囲に円を描く
		tempCanvas.drawCircle(
				returnRectCenterX(returnTrueRect(tireRect_01)),
				returnRectCenterY(returnTrueRect(tireRect_01)),
				returnTrueRect(tireRect_01).width() / 2, tempPaint);

		return bmp;
	}

	/**
	 * メモリ解放用
	 */
	public void safeRekease(Bitmap bmp) {
		// Tolerates null so that destroyAllBmp can pass fields that were never set.
		if (bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * Maps a screen x to a bitmap column using bitmap width / rect width, clamped to 1..width. For
	 * example, a 2000-pixel bitmap in a 1000-wide rect at left 40 maps x 540 to 1000.
	 */
	private float returnTruePointX(float tx) {

		float ratio = (float) mainCarBmp.getWidth() / (float) mainCarRect.width();

		float modopX = (tx - mainCarRect.left) * ratio;

		if (modopX < 1) {
			modopX = 1;
		}

		if (modopX > mainCarBmp.getWidth()) {
			modopX = mainCarBmp.getWidth();
		}

		return modopX;
	}

	/**
	 * Clamps the mapped y to 1..bitmap height.
	 */
	private float returnTruePointY(float ty) {

		float ratio = (float) mainCarBmp.getWidth() / (float) mainCarRect.width();

		float modopY = (ty - mainCarRect.top) * ratio;

		if (modopY < 1) {
			modopY = 1;
		}

		if (modopY > mainCarBmp.getHeight()) {
			modopY = mainCarBmp.getHeight();
		}

		return modopY;
	}

	/**
	 * Converts each edge separately, so a rect partly outside mainCarRect is clipped to the
	 * bitmap's bounds.
	 */
	private RectF returnTrueRect(RectF rect) {
		RectF returnRect = new RectF();
		returnRect.set(returnTruePointX(rect.left),
				returnTruePointY(rect.top), returnTruePointX(rect.right),
				returnTruePointY(rect.bottom));
		return returnRect;
	}

	/**
	 * Recycles the resource bitmaps and the current car bitmap; drawing this view afterwards would
	 * use recycled bitmaps.
	 */
	public void destroyAllBmp() {
		safeRekease(cutMarkerBmp01);
		safeRekease(cutMarkerBmp02);

		safeRekease(wheelGuideBmp);

		safeRekease(tireMarkerBmp);
		safeRekease(tireMarkerBmp2);

		safeRekease(mainCarBmp);
	}

}
