/*
 * Shows a car photo in a custom view and lets the user work on it in one of several modes: set a
 * horizontal body line, place two tire circles, adjust a zoomed wheel, crop, rotate, mirror, and
 * preview the body moved up or down against the tires. drawMode decides both what onDraw paints
 * and how onTouchEvent reads drags, and setMode sets up that mode's geometry when it is entered.
 * The tire centres, the shared tire radius and the tire rectangles set in one mode feed the later
 * ones: wheel placement, the masks, the overlay and the saved image. setHeightWidthMarker and
 * setMainCarRect should come before setMode. makeOverlayImage creates the overlay bitmaps and
 * overlayRect that the MODE_SHAKOCHO drawing, setCarHeight, lowDown and returnBitmapForSave read.
 * returnBitmapForSave redraws the same composite at the photo's own resolution.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Geometry fields hold view pixels. Only returnTruePointX/Y and the returnTrueRect methods convert
 * to photo pixels, and returnOpticalRect scales to output pixels.
 */
public class MainView01 extends View {

	/**
	 * Multiplier on a marker's radius in isTouched. A 45 px marker accepts touches closer than 54
	 * px to its centre.
	 */
	private static final float MARKER_TOUCH_PLAY = 1.2f;
	/**
	 * Marker radius as a fraction of view width. A width of 1000 gives a 45 px radius, and the
	 * crop corners stay at least 3 × 45 = 135 px apart.
	 */
	private static final double MARKER_RATIO = 0.045;

	/**
	 * Tire cut-out path. setMode(MODE_SHAKOCHO) rebuilds it, and makeOverlayImage paints it into
	 * tirePathBmp.
	 */
	Path path;
	private Paint bitmapPaint;
	private Paint rotateGuidePaint;
	private Paint blackPaint;
	private Paint halfBlackPaint;
	/**
	 * Chooses which wheel MODE_WHEEL_ADJUST shows and edits: true selects the _01 rectangles,
	 * false the _02 ones. Only setWheelAjustFrontFlg flips it.
	 */
	private boolean wheelAjustFrontFlg = true;
	/**
	 * Masked copies of the photo made by makeOverlayImage and drawn in overlayRect: upBmp when
	 * carHeightPlus is negative, lowBmp otherwise.
	 */
	private Bitmap upBmp;
	private Bitmap lowBmp;
	/**
	 * Vertical overlay offset in view pixels, set by setCarHeight. Its sign picks which overlay
	 * bitmap onDraw and returnBitmapForSave use.
	 */
	private float carHeightPlus = 0f;

	/**
	 * Scale factors computed on entering MODE_WHEEL_ADJUST; changeZoomRectTo divides by them to
	 * map the zoomed wheels back.
	 */
	private float zoomUpRatio01;
	private float zoomUpRatio02;
	/**
	 * Half the side of every square marker. It stays 0 until setHeightWidthMarker runs, so markers
	 * placed earlier collapse to points.
	 */
	private float markerRadius = 0;
	/**
	 * Where the photo is drawn in the view. setMainCarRect stores the caller's instance, not a
	 * copy.
	 */
	private RectF mainCarRect = new RectF(0, 0, 0, 0);
	/**
	 * Whole-view bounds, used as the destination for tirePathBmp.
	 */
	private RectF mainViewRect = new RectF(0, 0, 0, 0);
	private float height = 0, width = 0;

	/**
	 * Destination of the overlay bitmap, created by makeOverlayImage. setCarHeight and lowDown
	 * move it.
	 */
	private RectF overlayRect;
	/**
	 * Crop area running between the centres of the top-left and bottom-right crop markers. cutPath
	 * is the photo rectangle with this area as a hole.
	 */
	private RectF cutRect;
	private Path cutPath;

	private float rotateAngle = 0;
	/**
	 * Current mode, one of the MODE_ constants below. onDraw and onTouchEvent both switch on it.
	 */
	private byte drawMode = 0;

	/**
	 * Values for setMode and returnMode. changeZoomRectTo writes 3 (MODE_SHAKOCHO) into drawMode
	 * directly.
	 */
	public static final byte MODE_BODY_LEVEL = 0;
	public static final byte MODE_TIRE_POSITION = 1;
	public static final byte MODE_EDIT_IMAGE = 2;
	public static final byte MODE_SHAKOCHO = 3;
	public static final byte MODE_EDIT_CUT = 4;
	public static final byte MODE_EDIT_ROTATE = 5;
	public static final byte MODE_EDIT_MIRROR = 6;
	public static final byte MODE_WHEEL_ADJUST = 7;

	/**
	 * Offset from the finger to the centre of the touched shape, taken on ACTION_DOWN. Adding it
	 * during ACTION_MOVE keeps the shape from jumping so its centre sits under the finger.
	 */
	private float touchXdif = 0f;
	private float touchYdif = 0f;
	private boolean touchFlg = false;

	/**
	 * Set by casting the constructor's context, so this view can only be created with a
	 * MainActivity.
	 */
	MainActivity activity;

	/**
	 * Replaces the displayed photo without recycling the previous one.
	 */
	public void setBmp(Bitmap mainCarBmp) {
		this.mainCarBmp = mainCarBmp;
		invalidate();
	}

	/**
	 * Base wheel radii. setWheelSize scales from these, and setWheelRadius refreshes them from the
	 * current wheel rectangles.
	 */
	private float wheelRadius01;
	private float wheelRadius02;

	private RectF markerRect_01;
	private RectF cutMarkerRectLU;
	private RectF cutMarkerRectLD;
	private RectF cutMarkerRectRU;
	private RectF cutMarkerRectRD;

	private Bitmap levelMarker;
	private Bitmap tireMarkerBmp;
	private Bitmap tireMarkerBmp2;
	private Bitmap wheelBmp;
	private Bitmap wheelGuideBmp;
	private Bitmap cutMarker01;
	private Bitmap cutMarker02;

	/**
	 * Set once setTireDrawFlg(boolean, Bitmap) has sized the wheel rectangles, so later calls keep
	 * the user's wheel size and position.
	 */
	private boolean tireInitializeFlg;

	/**
	 * Drag handles on the right of each tire circle. The horizontal distance from a tire centre to
	 * its handle sets tireRaduis.
	 */
	private RectF tireMarkerRect_01;
	private RectF tireMarkerRect_02;

	/**
	 * Small centre dots. onDraw recomputes them from tireRect_01/02 on every frame.
	 */
	private RectF tireCenterRect01;
	private RectF tireCenterRect02;

	/**
	 * Tire circle bounds, derived from tireCenter_01/02 and tireRaduis by setTireGuideRect.
	 */
	private RectF tireRect_01;
	private RectF tireRect_02;
	private PointF tireCenter_01;
	private PointF tireCenter_02;

	private Bitmap tireGuideBmp;
	private Bitmap endLineBmp;
	private Bitmap tirePathBmp;
	private Canvas tirePathCanvas;

	private RectF lineRect;

	/**
	 * Wheel image bounds in view pixels. setTireDrawFlg sizes them first, changeZoomRectTo
	 * replaces them after a wheel adjustment, and setWheelSize scales them.
	 */
	private RectF wheelRect01;
	private RectF wheelRect02;

	private RectF zoomRect01;
	private RectF zoomRect02;

	private RectF zoomWheelRect01;
	private RectF zoomWheelRect02;

	private RectF zoomWheelMarker01;
	private RectF zoomWheelMarker02;

	private RectF wheelCenterRect01;
	private RectF wheelCenterRect02;

	/**
	 * The rectangle chosen on ACTION_DOWN. ACTION_MOVE compares it by reference (==) against the
	 * fields to decide what moves.
	 */
	private RectF touchedRect;
	private boolean tireDrawFlg;
	/**
	 * Blur used for the tire path. makeMask creates it with radius height / 100, so it is null
	 * until makeMask has run.
	 */
	BlurMaskFilter tireBlur;

	/**
	 * Single radius shared by both tire circles.
	 */
	private float tireRaduis = 0;
	/**
	 * Y of the body line in view pixels. makeMask converts it to photo pixels for the
	 * LOWDOWN_IMAGE mask.
	 */
	private float bodyEndLine = 0;
	private Bitmap mainCarBmp;

	/**
	 * Decodes the marker images once and allocates every rectangle up front. Later code calls set
	 * on these objects and never reallocates them.
	 */
	public MainView01(Context context) {
		super(context);
		activity = (MainActivity) context;

		markerRect_01 = new RectF();
		Resources r = context.getResources();
		levelMarker = BitmapFactory.decodeResource(r, R.drawable.slider_btn);
		tireMarkerBmp = BitmapFactory.decodeResource(r, R.drawable.tire_marker);
		tireMarkerBmp2 = BitmapFactory.decodeResource(r, R.drawable.tire_marker2);
		wheelGuideBmp = BitmapFactory.decodeResource(r, R.drawable.wheel_guide);
		cutMarker01 = BitmapFactory.decodeResource(r, R.drawable.slider_btn1);
		cutMarker02 = BitmapFactory.decodeResource(r, R.drawable.slider_btn2);
		tireMarkerRect_01 = new RectF();
		tireMarkerRect_02 = new RectF();
		tireCenterRect01 = new RectF();
		tireCenterRect02 = new RectF();
		tireRect_01 = new RectF();
		tireRect_02 = new RectF();
		tireCenter_01 = new PointF();
		tireCenter_02 = new PointF();
		tireGuideBmp = BitmapFactory.decodeResource(r, R.drawable.tire_c2);
		endLineBmp = BitmapFactory.decodeResource(r, R.drawable.line);
		lineRect = new RectF();
		wheelRect01 = new RectF();
		wheelRect02 = new RectF();
		zoomRect01 = new RectF();
		zoomRect02 = new RectF();
		zoomWheelRect01 = new RectF();
		zoomWheelRect02 = new RectF();
		zoomWheelMarker01 = new RectF();
		zoomWheelMarker02 = new RectF();
		wheelCenterRect01 = new RectF();
		wheelCenterRect02 = new RectF();

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setStyle(Style.FILL);
		blackPaint.setColor(Color.BLACK);

		rotateGuidePaint = new Paint();
		rotateGuidePaint.setColor(Color.CYAN);
		rotateGuidePaint.setStyle(Style.STROKE);
		rotateGuidePaint.setStrokeWidth(2f);

		halfBlackPaint = new Paint();
		halfBlackPaint.setColor(Color.BLACK);
		halfBlackPaint.setAlpha(150);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setAntiAlias(true);

		path = new Path();
	}

	public void setMainCarRect(RectF mainCarRect) {
		this.mainCarRect = mainCarRect;
		invalidate();
	}

	/**
	 * The argument order is height, then width. Width 1000 and height 800 give markerRadius 45 and
	 * put the level marker at (135, 400).
	 */
	public void setHeightWidthMarker(float height, float width) {
		this.width = width;
		this.height = height;
		mainViewRect.set(0, 0, this.width, this.height);
		markerRadius = (float) (width * MARKER_RATIO);
		setMarkerposition(markerRadius * 3, this.height / 2, markerRect_01);
		// The body line starts at mid-height, where the marker was just placed.
		bodyEndLine = this.height / 2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each frame starts from black, so areas outside mainCarRect and the blacked-out strips
		// show black.
		canvas.drawColor(Color.BLACK);
		switch (drawMode) {
		case MODE_BODY_LEVEL:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			if (markerRect_01 != null && tireMarkerBmp != null) {
				// The line image is stretched across the full width in a band height / 50 thick,
				// centred on the marker. A height of 800 gives a 16 px band from y−8 to y+8.
				lineRect.set(0, returnRectCenterY(markerRect_01) - height / 100, width,
						returnRectCenterY(markerRect_01) + height / 100);
				canvas.drawBitmap(endLineBmp, null, lineRect, bitmapPaint);
				canvas.drawBitmap(levelMarker, null, markerRect_01, bitmapPaint);
			}
			break;
		case MODE_TIRE_POSITION:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			// The centre dots are two-thirds of a marker radius in half-size: markerRadius 45
			// gives a 60 px square.
			float centerRectDif = markerRadius * 2 / 3;
			tireCenterRect01.set(tireRect_01.centerX() - centerRectDif, tireRect_01.centerY() - centerRectDif,
					tireRect_01.centerX() + centerRectDif, tireRect_01.centerY() + centerRectDif);
			tireCenterRect02.set(tireRect_02.centerX() - centerRectDif, tireRect_02.centerY() - centerRectDif,
					tireRect_02.centerX() + centerRectDif, tireRect_02.centerY() + centerRectDif);
			// Draw order is guide circles, then centre dots, then handles, so the handles stay on
			// top where they overlap.
			canvas.drawBitmap(tireGuideBmp, null, tireRect_01, bitmapPaint);
			canvas.drawBitmap(tireGuideBmp, null, tireRect_02, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp2, null, tireCenterRect01, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp2, null, tireCenterRect02, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp, null, tireMarkerRect_01, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp, null, tireMarkerRect_02, bitmapPaint);
			break;
		case MODE_EDIT_IMAGE:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			break;
		case MODE_SHAKOCHO:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			// Wheels are painted over the photo before the overlay, so the overlay covers any part
			// of a wheel beneath it.
			if (tireDrawFlg) {
				if (wheelBmp != null) {
					canvas.drawBitmap(wheelBmp, null, wheelRect01, bitmapPaint);
				}
				if (wheelBmp != null) {
					canvas.drawBitmap(wheelBmp, null, wheelRect02, bitmapPaint);
				}
			}
			// A negative offset means the body is raised. The blurred tire path is painted first,
			// then upBmp at its moved position.
			if (carHeightPlus < 0) {
				blackPaint.setMaskFilter(tireBlur);
				canvas.drawBitmap(tirePathBmp, null, mainViewRect, bitmapPaint);
				canvas.drawBitmap(upBmp, null, overlayRect, bitmapPaint);
			} else {
				blackPaint.setMaskFilter(null);
				// When the body is lowered or unmoved, everything above a line markerRadius above
				// the tire circle tops is blacked out before lowBmp is drawn. A tire top of 300
				// and a radius of 45 black out y 0 to 255.
				canvas.drawRect(0, 0, width, tireRect_01.top - markerRadius, blackPaint);
				blackPaint.setMaskFilter(tireBlur);
				canvas.drawBitmap(lowBmp, null, overlayRect, bitmapPaint);
			}

			break;
		case MODE_EDIT_CUT:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			// cutPath is the photo rectangle (clockwise) plus the crop rectangle
			// (counter-clockwise). Under the default winding fill the crop area is left undimmed
			// and everything around it is shaded.
			canvas.drawPath(cutPath, halfBlackPaint);
			canvas.drawBitmap(cutMarker02, null, cutMarkerRectLD, bitmapPaint);
			canvas.drawBitmap(cutMarker01, null, cutMarkerRectLU, bitmapPaint);
			canvas.drawBitmap(cutMarker01, null, cutMarkerRectRD, bitmapPaint);
			canvas.drawBitmap(cutMarker02, null, cutMarkerRectRU, bitmapPaint);
			break;
		case MODE_EDIT_ROTATE:
			if (mainCarBmp != null) {
				// save and restore limit the rotation to the photo, so the guide grid drawn next
				// stays level.
				canvas.save();
				canvas.rotate(rotateAngle, mainCarRect.centerX(), mainCarRect.centerY());
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
				canvas.restore();

				// The grid lines sit at the quarter, half and three-quarter points of the view.
				// getHeight() / 4 is integer division.
				canvas.drawLine(0f, getHeight() / 4, getWidth(), getHeight() / 4, rotateGuidePaint);
				canvas.drawLine(0f, ((getHeight() / 4) * 2), getWidth(), ((getHeight() / 4) * 2), rotateGuidePaint);
				canvas.drawLine(0f, ((getHeight() / 4) * 3), getWidth(), ((getHeight() / 4) * 3), rotateGuidePaint);
				canvas.drawLine((getWidth() / 4), 0f, (getWidth() / 4), getHeight(), rotateGuidePaint);
				canvas.drawLine(((getWidth() / 4) * 2), 0f, ((getWidth() / 4) * 2), getHeight(), rotateGuidePaint);
				canvas.drawLine(((getWidth() / 4) * 3), 0f, ((getWidth() / 4) * 3), getHeight(), rotateGuidePaint);
			}
			break;
		case MODE_EDIT_MIRROR:
			if (mainCarBmp != null) {
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}
			break;
		case MODE_WHEEL_ADJUST:
			// Same dot size as in MODE_TIRE_POSITION. Only the wheel chosen by wheelAjustFrontFlg
			// is drawn, over its own zoomed photo.
			float wheelAdjustRadius = markerRadius * 2 / 3;
			wheelCenterRect01.set(zoomWheelRect01.centerX() - wheelAdjustRadius, zoomWheelRect01.centerY()
					- wheelAdjustRadius, zoomWheelRect01.centerX() + wheelAdjustRadius, zoomWheelRect01.centerY()
					+ wheelAdjustRadius);
			wheelCenterRect02.set(zoomWheelRect02.centerX() - wheelAdjustRadius, zoomWheelRect02.centerY()
					- wheelAdjustRadius, zoomWheelRect02.centerX() + wheelAdjustRadius, zoomWheelRect02.centerY()
					+ wheelAdjustRadius);
			if (wheelAjustFrontFlg) {
				if (mainCarBmp != null) {
					canvas.drawBitmap(mainCarBmp, null, zoomRect01, bitmapPaint);
				}
				canvas.drawBitmap(wheelGuideBmp, null, zoomWheelRect01, bitmapPaint);
				canvas.drawBitmap(tireMarkerBmp2, null, wheelCenterRect01, bitmapPaint);
				canvas.drawBitmap(tireMarkerBmp, null, zoomWheelMarker01, bitmapPaint);
			} else {
				if (mainCarBmp != null) {
					canvas.drawBitmap(mainCarBmp, null, zoomRect02, bitmapPaint);
				}
				canvas.drawBitmap(wheelGuideBmp, null, zoomWheelRect02, bitmapPaint);
				canvas.drawBitmap(tireMarkerBmp2, null, wheelCenterRect02, bitmapPaint);
				canvas.drawBitmap(tireMarkerBmp, null, zoomWheelMarker02, bitmapPaint);
			}
			break;
		}
	}

	/**
	 * タッチ
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Modes without a case here ignore touches, but every event is still consumed by the final
		// return true.
		switch (drawMode) {
		case MODE_BODY_LEVEL:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The level marker is tested with the enlarged radius. Only a touch that hits it
				// starts a drag.
				if (isTouched(x, y, markerRect_01, true)) {
					touchedRect = markerRect_01;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchFlg = false;
				touchedRect = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchFlg) {
					// The marker's centre is kept within the photo's vertical bounds. With top 100
					// and bottom 700, a finger at 720 with offset −5 gives 715, which is clamped
					// to 700.
					y = y + touchYdif;
					if (y < mainCarRect.top) {
						y = mainCarRect.top;
					}
					if (y > mainCarRect.bottom) {
						y = mainCarRect.bottom;
					}
					bodyEndLine = y;
					// The marker keeps x = 3 × markerRadius and only moves vertically. bodyEndLine
					// follows it.
					setMarkerposition(markerRadius * 3, y, touchedRect);
				}
				break;
			}
			break;
		case MODE_TIRE_POSITION:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Handles are tested before circles with the enlarged radius, so a handle wins
				// where it overlaps a tire circle. The circles use their exact radius.
				if (isTouched(x, y, tireMarkerRect_01, true)) {
					touchedRect = tireMarkerRect_01;
					// Handles record only an X offset because they move only horizontally.
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchFlg = true;
				} else if (isTouched(x, y, tireMarkerRect_02, true)) {
					touchedRect = tireMarkerRect_02;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchFlg = true;
				} else if (isTouched(x, y, tireRect_01, false)) {
					touchedRect = tireRect_01;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				} else if (isTouched(x, y, tireRect_02, false)) {
					touchedRect = tireRect_02;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchFlg = false;
				touchedRect = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchFlg) {
					x = x + touchXdif;
					if (touchedRect == tireMarkerRect_01) {
						// A handle cannot come closer than markerRadius to the right of its tire
						// centre. With centre 200, radius 45 and x 220, x becomes 245, giving
						// tireRaduis 45.
						if (markerRadius > (x - tireCenter_01.x)) {
							x = tireCenter_01.x + markerRadius;
						}
						setMarkerposition(x, returnRectCenterY(tireMarkerRect_01), tireMarkerRect_01);
						tireRaduis = returnDistance(tireMarkerRect_01, tireCenter_01);
						// The other handle is moved to match the new radius, so both tires always
						// share tireRaduis.
						setMarkerposition(tireCenter_02.x + tireRaduis, returnRectCenterY(tireMarkerRect_02),
								tireMarkerRect_02);
						setTireGuideRect();
					} else if (touchedRect == tireMarkerRect_02) {
						if (markerRadius > (x - tireCenter_02.x)) {
							x = tireCenter_02.x + markerRadius;
						}
						setMarkerposition(x, returnRectCenterY(tireMarkerRect_02), tireMarkerRect_02);
						tireRaduis = returnDistance(tireMarkerRect_02, tireCenter_02);
						setMarkerposition(tireCenter_01.x + tireRaduis, returnRectCenterY(tireMarkerRect_01),
								tireMarkerRect_01);
						setTireGuideRect();
					} else if (touchedRect == tireRect_01) {
						tireCenter_01.x = x;
						// Only X has had its offset added so far, so the Y offset is added here.
						// The handle is then put back at centre + tireRaduis on the new centre
						// line.
						tireCenter_01.y = y + touchYdif;
						setMarkerposition(tireCenter_01.x + tireRaduis, tireCenter_01.y, tireMarkerRect_01);
						setTireGuideRect();
					} else if (touchedRect == tireRect_02) {
						tireCenter_02.x = x;
						tireCenter_02.y = y + touchYdif;
						setMarkerposition(tireCenter_02.x + tireRaduis, tireCenter_02.y, tireMarkerRect_02);
						setTireGuideRect();
					}
					invalidate();
				}
				break;
			}
			break;
		case MODE_SHAKOCHO:
			break;
		case MODE_WHEEL_ADJUST:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the wheel currently shown can be grabbed. Its handle is tested before its
				// circle.
				if (wheelAjustFrontFlg) {
					if (isTouched(x, y, zoomWheelMarker01, true)) {
						touchedRect = zoomWheelMarker01;
						touchXdif = returnRectCenterX(touchedRect) - x;
						touchFlg = true;
					} else if (isTouched(x, y, zoomWheelRect01, false)) {
						touchedRect = zoomWheelRect01;
						touchXdif = returnRectCenterX(touchedRect) - x;
						touchYdif = returnRectCenterY(touchedRect) - y;
						touchFlg = true;
					}
				} else {
					if (isTouched(x, y, zoomWheelMarker02, true)) {
						touchedRect = zoomWheelMarker02;
						touchXdif = returnRectCenterX(touchedRect) - x;
						touchFlg = true;
					} else if (isTouched(x, y, zoomWheelRect02, false)) {
						touchedRect = zoomWheelRect02;
						touchXdif = returnRectCenterX(touchedRect) - x;
						touchYdif = returnRectCenterY(touchedRect) - y;
						touchFlg = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (wheelAjustFrontFlg) {
					touchFlg = false;
					touchedRect = null;
				} else {
					touchFlg = false;
					touchedRect = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (wheelAjustFrontFlg) {
					if (touchFlg) {
						// The Y offset matters only for a circle drag: a handle drag keeps the
						// handle's own centre Y.
						x = x + touchXdif;
						y = y + touchYdif;
						if (touchedRect == zoomWheelMarker01) {
							// A zoomed wheel's radius is held at markerRadius or more, measured
							// from its centre to the handle.
							if ((x - zoomWheelRect01.centerX()) < markerRadius) {
								x = zoomWheelRect01.centerX() + markerRadius;
							}
							setMarkerposition(x, returnRectCenterY(zoomWheelMarker01), zoomWheelMarker01);
							// setWheelGuideRect resizes the circle around its unchanged centre so
							// it reaches the handle.
							setWheelGuideRect();
							setTireGuideRect();
						} else if (touchedRect == zoomWheelRect01) {
							// A circle drag keeps the radius, recentres the circle at the offset
							// finger point and puts the handle back on its right edge.
							float radius = zoomWheelRect01.width() / 2;
							zoomWheelRect01.set(x - radius, y - radius, x + radius, y + radius);
							setMarkerposition(zoomWheelRect01.right, zoomWheelRect01.centerY(), zoomWheelMarker01);
						}
						invalidate();
					}
				} else {
					if (touchFlg) {
						x = x + touchXdif;

						if (touchedRect == zoomWheelMarker02) {
							if ((x - zoomWheelRect02.centerX()) < markerRadius) {
								x = zoomWheelRect02.centerX() + markerRadius;
							}
							setMarkerposition(x, returnRectCenterY(zoomWheelMarker02), zoomWheelMarker02);
							setWheelGuideRect();
							setTireGuideRect();
						} else if (touchedRect == zoomWheelRect02) {
							// In this branch the Y offset is applied only for the circle drag,
							// which gives the same result as the front branch.
							y = y + touchYdif;
							float radius = zoomWheelRect02.width() / 2;
							zoomWheelRect02.set(x - radius, y - radius, x + radius, y + radius);
							setMarkerposition(zoomWheelRect02.right, zoomWheelRect02.centerY(), zoomWheelMarker02);
						}
						invalidate();
					}
				}
			}
			break;
		case MODE_EDIT_IMAGE:
			break;
		case MODE_EDIT_CUT:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isTouched(x, y, cutMarkerRectLU, true)) {
					touchedRect = cutMarkerRectLU;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				} else if (isTouched(x, y, cutMarkerRectLD, true)) {
					touchedRect = cutMarkerRectLD;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				} else if (isTouched(x, y, cutMarkerRectRU, true)) {
					touchedRect = cutMarkerRectRU;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				} else if (isTouched(x, y, cutMarkerRectRD, true)) {
					touchedRect = cutMarkerRectRD;
					touchXdif = returnRectCenterX(touchedRect) - x;
					touchYdif = returnRectCenterY(touchedRect) - y;
					touchFlg = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchFlg = false;
				touchedRect = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchFlg) {
					x = x + touchXdif;
					y = y + touchYdif;
					// The dragged corner is first clamped inside the photo.
					if (x < mainCarRect.left) {
						x = mainCarRect.left;
					}
					if (y < mainCarRect.top) {
						y = mainCarRect.top;
					}
					if (x > (mainCarRect.right)) {
						x = mainCarRect.right;
					}
					if (y > (mainCarRect.bottom)) {
						y = mainCarRect.bottom;
					}
					// Minimum spacing between adjacent corners, equal to three marker radii. A
					// width of 1000 gives 135 px.
					float markerDistance = (float) ((width * MARKER_RATIO) * 3);
					// Each corner keeps its distance from the two corners beside it, then those
					// two take its x or y so the four stay a rectangle. After moving the top-left
					// corner, the bottom-left one takes its x and the top-right one its y.
					if (touchedRect == cutMarkerRectLU) {
						if ((cutMarkerRectRU.centerX() - x) < markerDistance) {
							x = cutMarkerRectRU.centerX() - markerDistance;
						}
						if ((cutMarkerRectLD.centerY() - y) < markerDistance) {
							y = cutMarkerRectLD.centerY() - markerDistance;
						}
						setMarkerposition(x, y, touchedRect);
						setMarkerposition(cutMarkerRectLU.centerX(), cutMarkerRectLD.centerY(), cutMarkerRectLD);
						setMarkerposition(cutMarkerRectRU.centerX(), cutMarkerRectLU.centerY(), cutMarkerRectRU);
					} else if (touchedRect == cutMarkerRectLD) {
						if ((cutMarkerRectRD.centerX() - x) < markerDistance) {
							x = cutMarkerRectRD.centerX() - markerDistance;
						}
						if ((y - cutMarkerRectLU.centerY()) < markerDistance) {
							y = cutMarkerRectLU.centerY() + markerDistance;
						}
						setMarkerposition(x, y, touchedRect);
						setMarkerposition(cutMarkerRectLD.centerX(), cutMarkerRectLU.centerY(), cutMarkerRectLU);
						setMarkerposition(cutMarkerRectRD.centerX(), cutMarkerRectLD.centerY(), cutMarkerRectRD);
					} else if (touchedRect == cutMarkerRectRU) {
						if ((x - cutMarkerRectLU.centerX()) < markerDistance) {
							x = cutMarkerRectLU.centerX() + markerDistance;
						}
						if ((cutMarkerRectRD.centerY() - y) < markerDistance) {
							y = cutMarkerRectRD.centerY() - markerDistance;
						}
						setMarkerposition(x, y, touchedRect);
						setMarkerposition(cutMarkerRectRU.centerX(), cutMarkerRectRD.centerY(), cutMarkerRectRD);
						setMarkerposition(cutMarkerRectLU.centerX(), cutMarkerRectRU.centerY(), cutMarkerRectLU);
					} else if (touchedRect == cutMarkerRectRD) {
						if ((x - cutMarkerRectLD.centerX()) < markerDistance) {
							x = cutMarkerRectLD.centerX() + markerDistance;
						}
						if ((y - cutMarkerRectRU.centerY()) < markerDistance) {
							y = cutMarkerRectRU.centerY() + markerDistance;
						}
						setMarkerposition(x, y, touchedRect);
						setMarkerposition(cutMarkerRectRD.centerX(), cutMarkerRectRU.centerY(), cutMarkerRectRU);
						setMarkerposition(cutMarkerRectLD.centerX(), cutMarkerRectRD.centerY(), cutMarkerRectLD);
					}
					// cutRect and cutPath are rebuilt from the corner centres on every move, so
					// onDraw and cutMainCarBmp always see the current crop.
					cutRect.set(cutMarkerRectLU.centerX(), cutMarkerRectLU.centerY(), cutMarkerRectRD.centerX(),
							cutMarkerRectRD.centerY());
					cutPath.reset();
					cutPath.addRect(mainCarRect, Path.Direction.CW);
					cutPath.addRect(cutRect, Path.Direction.CCW);
				}
				break;
			}
			break;
		case MODE_EDIT_ROTATE:
			break;
		case MODE_EDIT_MIRROR:
			break;
		}
		return true;
	}

	/**
	 * Returns a signed horizontal offset, not a straight-line distance. A rect centred at x 260
	 * and a point at x 200 give 60; a rect left of the point gives a negative value.
	 */
	private float returnDistance(RectF rect01, PointF point02) {
		return returnRectCenterX(rect01) - point02.x;
	}

	/**
	 * Puts the markers back where setMode first places them for the same mode. Other modes do
	 * nothing.
	 */
	public void resetMarker() {
		switch (drawMode) {
		case MODE_BODY_LEVEL:
			setMarkerposition(markerRadius * 3, height / 2, markerRect_01);
			invalidate();
			break;
		case MODE_TIRE_POSITION:
			tireCenter_01.x = mainCarRect.left + mainCarRect.width() / 4;
			tireCenter_01.y = height / 2;
			tireCenter_02.x = mainCarRect.left + mainCarRect.width() / 4 * 3;
			tireCenter_02.y = height / 2;
			setMarkerposition(mainCarRect.left + mainCarRect.width() / 3, height / 2, tireMarkerRect_01);
			setMarkerposition((float) (mainCarRect.left + mainCarRect.width() * 0.83), height / 2, tireMarkerRect_02);
			// The radius comes from the first tire only. A photo at left 0, 1200 wide, puts the
			// centres at 300 and 900 and the handles at 400 and 996, which gives tireRaduis 100.
			tireRaduis = returnDistance(tireMarkerRect_01, tireCenter_01);
			setTireGuideRect();
			invalidate();
			break;
		case MODE_SHAKOCHO:
			break;
		case MODE_EDIT_IMAGE:
			break;
		}
	}

	/**
	 * Straight-line distance, computed in double and returned as float. (0,0) and (3,4) give 5.
	 */
	public static float getDistance(float x1, float y1, float x2, float y2) {
		Double x;
		x1 = Math.abs(x1 - x2);
		y1 = Math.abs(y1 - y2);
		x = (double) (x1);
		Double y = (double) (y1);
		Double distanceD = Math.sqrt((x * x) + (y * y));
		return (float) (distanceD.doubleValue());
	}

	/**
	 * Treats target as a circle with radius half its width. markerFlg widens the hit area by
	 * MARKER_TOUCH_PLAY, so a 90 px wide marker accepts distances under 54. A touch exactly on the
	 * edge misses.
	 */
	private boolean isTouched(float f, float g, RectF target, boolean markerFlg) {
		float x = (target.right + target.left) / 2;
		float y = (target.top + target.bottom) / 2;
		float r, d;
		r = ((target.right - target.left) / 2);
		d = getDistance(f, g, x, y);

		if (markerFlg) {
			if (d < r * MARKER_TOUCH_PLAY) {
				return true;
			} else {
				return false;
			}
		} else {
			if (d < r) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets target in place to a square of side 2 × markerRadius centred on (x, y), schedules a
	 * redraw and returns the same instance.
	 */
	private RectF setMarkerposition(float x, float y, RectF target) {
		target.set(x - markerRadius, y - markerRadius, x + markerRadius, y + markerRadius);
		invalidate();
		return target;
	}

	/**
	 * Same value as RectF.centerX(). The next method matches centerY().
	 */
	private float returnRectCenterX(RectF target) {
		return ((target.right + target.left) / 2);
	}

	private float returnRectCenterY(RectF target) {
		return ((target.top + target.bottom) / 2);
	}

	/**
	 * Both circles use the one shared radius. Centre (300, 400) with radius 100 gives (200, 300,
	 * 400, 500).
	 */
	private void setTireGuideRect() {
		tireRect_01.set(tireCenter_01.x - tireRaduis, tireCenter_01.y - tireRaduis, tireCenter_01.x + tireRaduis,
				tireCenter_01.y + tireRaduis);
		tireRect_02.set(tireCenter_02.x - tireRaduis, tireCenter_02.y - tireRaduis, tireCenter_02.x + tireRaduis,
				tireCenter_02.y + tireRaduis);
		invalidate();
	}

	/**
	 * The new radius is the horizontal distance from the circle centre to the handle centre, and
	 * the centre stays where it is. No redraw is scheduled here; the touch handler does that.
	 */
	private void setWheelGuideRect() {
		float r;
		if (wheelAjustFrontFlg) {
			r = zoomWheelMarker01.centerX() - zoomWheelRect01.centerX();
			zoomWheelRect01.set(zoomWheelRect01.centerX() - r, zoomWheelRect01.centerY() - r, zoomWheelRect01.centerX()
					+ r, zoomWheelRect01.centerY() + r);
		} else {
			r = zoomWheelMarker02.centerX() - zoomWheelRect02.centerX();
			zoomWheelRect02.set(zoomWheelRect02.centerX() - r, zoomWheelRect02.centerY() - r, zoomWheelRect02.centerX()
					+ r, zoomWheelRect02.centerY() + r);
		}
	}

	/**
	 * Converts both zoomed wheels back to view scale. Each wheel's displacement from the view
	 * centre, divided by its zoom ratio, is added to its tire centre. With ratio 4, a centre 40 px
	 * right of the view centre moves the tire centre 10 px right, and a zoomed width of 400 gives
	 * radius 50.
	 */
	public void changeZoomRectTo() {
		float r, x, y;

		r = zoomWheelRect01.width() / zoomUpRatio01 / 2;
		x = (zoomWheelRect01.centerX() - (width / 2)) / zoomUpRatio01;
		y = (zoomWheelRect01.centerY() - (height / 2)) / zoomUpRatio01;
		tireCenter_01.x += x;
		tireCenter_01.y += y;
		wheelRect01.set(tireCenter_01.x - r, tireCenter_01.y - r, tireCenter_01.x + r, tireCenter_01.y + r);

		r = zoomWheelRect02.width() / zoomUpRatio02 / 2;
		x = (zoomWheelRect02.centerX() - (width / 2)) / zoomUpRatio02;
		y = (zoomWheelRect02.centerY() - (height / 2)) / zoomUpRatio02;
		tireCenter_02.x += x;
		tireCenter_02.y += y;
		wheelRect02.set(tireCenter_02.x - r, tireCenter_02.y - r, tireCenter_02.x + r, tireCenter_02.y + r);
		// drawMode is assigned directly, so the path rebuild in setMode(MODE_SHAKOCHO) does not
		// run here.
		drawMode = 3;
		invalidate();
	}

	/**
	 * Maps a view x to a photo pixel x using bitmap width ÷ drawn width, clamped to [1, width−1].
	 * A 2000 px photo drawn 500 wide from left 100 gives ratio 4, so view x 350 maps to 1000.
	 */
	private float returnTruePointX(float x) {
		float ratio = (mainCarBmp.getWidth() / mainCarRect.width());
		x = (x - mainCarRect.left) * ratio;
		if (x < 1) {
			x = 1;
		}
		if (x > (mainCarBmp.getWidth() - 1)) {
			x = mainCarBmp.getWidth() - 1;
		}
		return x;
	}

	/**
	 * Uses the same width-based ratio as the x mapping and clamps to [1, height−1].
	 */
	private float returnTruePointY(float y) {
		float ratio = (mainCarBmp.getWidth() / mainCarRect.width());
		y = (y - mainCarRect.top) * ratio;
		if (y < 1) {
			y = 1;
		}
		if (y > (mainCarBmp.getHeight() - 1)) {
			y = mainCarBmp.getHeight() - 1;
		}
		return y;
	}

	/**
	 * Converts each edge separately with the clamped mappings, so a rectangle that runs off the
	 * photo is cut back to its interior.
	 */
	private RectF returnTrueRect(RectF rect) {
		RectF returnRect = new RectF();
		returnRect.set(returnTruePointX(rect.left), returnTruePointY(rect.top), returnTruePointX(rect.right),
				returnTruePointY(rect.bottom));
		return returnRect;
	}

	/**
	 * Same conversion as returnTrueRect, truncated to whole pixels.
	 */
	private Rect returnTrueRect2(RectF rect) {
		Rect returnRect = new Rect();
		returnRect.set((int) returnTruePointX(rect.left), (int) returnTruePointY(rect.top),
				(int) returnTruePointX(rect.right), (int) returnTruePointY(rect.bottom));
		return returnRect;
	}

	/**
	 * drawMode changes before the per-mode setup. Setup that calls setMarkerposition or
	 * setTireGuideRect also schedules a redraw.
	 */
	public void setMode(byte m) {
		drawMode = m;
		switch (drawMode) {
		case MODE_BODY_LEVEL:
			bodyEndLine = height / 2;
			setMarkerposition(markerRadius * 3, height / 2, markerRect_01);
			break;
		case MODE_TIRE_POSITION:
			tireCenter_01.x = mainCarRect.left + mainCarRect.width() / 4;
			tireCenter_01.y = height / 2;
			tireCenter_02.x = mainCarRect.left + mainCarRect.width() / 4 * 3;
			tireCenter_02.y = height / 2;
			setMarkerposition(mainCarRect.left + mainCarRect.width() / 3, height / 2, tireMarkerRect_01);
			setMarkerposition((float) (mainCarRect.left + mainCarRect.width() * 0.83), height / 2, tireMarkerRect_02);
			tireRaduis = returnDistance(tireMarkerRect_01, tireCenter_01);
			setTireGuideRect();
			break;
		case MODE_SHAKOCHO:
			// For each tire, adds a column from the top of the view to the tire centre, combined
			// with the tire circle and its lower arc. makeOverlayImage draws it into tirePathBmp.
			path.reset();
			path.addRect(tireRect_01.left, 0, tireRect_01.right, returnRectCenterY(tireRect_01), Path.Direction.CW);
			path.addCircle(returnRectCenterX(tireRect_01), returnRectCenterY(tireRect_01), tireRect_01.width() / 2,
					Path.Direction.CCW);
			path.addArc(tireRect_01, 0, 180);
			path.addRect(tireRect_02.left, 0, tireRect_02.right, returnRectCenterY(tireRect_02), Path.Direction.CW);
			path.addCircle(returnRectCenterX(tireRect_02), returnRectCenterY(tireRect_02), tireRect_02.width() / 2,
					Direction.CCW);
			path.addArc(tireRect_02, 0, 180);
			break;
		case MODE_EDIT_IMAGE:
			break;
		case MODE_EDIT_CUT:
			// Fresh crop objects are made on each entry. The corners start at 1/6 and 5/6 of the
			// photo, so a 600×300 photo at the origin gets the top-left corner at (100, 50) and
			// the bottom-right at (500, 250).
			cutMarkerRectLU = new RectF();
			cutMarkerRectLD = new RectF();
			cutMarkerRectRU = new RectF();
			cutMarkerRectRD = new RectF();
			cutRect = new RectF();
			cutPath = new Path();
			setMarkerposition(mainCarRect.left + mainCarRect.width() / 6, mainCarRect.top + mainCarRect.height() / 6,
					cutMarkerRectLU);
			setMarkerposition(mainCarRect.left + mainCarRect.width() / 6, mainCarRect.top + mainCarRect.height() * 5
					/ 6, cutMarkerRectLD);
			setMarkerposition(mainCarRect.left + mainCarRect.width() * 5 / 6, mainCarRect.top + mainCarRect.height()
					/ 6, cutMarkerRectRU);
			setMarkerposition(mainCarRect.left + mainCarRect.width() * 5 / 6, mainCarRect.top + mainCarRect.height()
					* 5 / 6, cutMarkerRectRD);
			cutRect.set(cutMarkerRectLU.centerX(), cutMarkerRectLU.centerY(), cutMarkerRectRD.centerX(),
					cutMarkerRectRD.centerY());
			cutPath.reset();
			cutPath.addRect(mainCarRect, Path.Direction.CW);
			cutPath.addRect(cutRect, Path.Direction.CCW);
			break;
		case MODE_EDIT_ROTATE:
			rotateAngle = 0;
			break;
		case MODE_EDIT_MIRROR:
			break;
		case MODE_WHEEL_ADJUST:
			// The offsets move each wheel's centre onto the photo's centre before scaling about
			// the view centre.
			float xDif01 = mainCarRect.centerX() - wheelRect01.centerX();
			float yDif01 = mainCarRect.centerY() - wheelRect01.centerY();
			float xDif02 = mainCarRect.centerX() - wheelRect02.centerX();
			float yDif02 = mainCarRect.centerY() - wheelRect02.centerY();
			// The ratio makes a wheel 1/1.5 of the photo's height once zoomed. Photo height 600
			// and wheel height 100 give ratio 4, so the zoomed wheel is 400 tall.
			zoomUpRatio01 = (float) ((mainCarRect.height() / wheelRect01.height()) / 1.5);
			zoomUpRatio02 = (float) ((mainCarRect.height() / wheelRect02.height()) / 1.5);
			zoomRect01.set(mainCarRect);
			zoomRect01.offset(xDif01, yDif01);
			// zoomRect changes its argument and returns it, so these reassignments keep the same
			// objects.
			zoomRect01 = zoomRect(zoomRect01, zoomUpRatio01);
			zoomRect02.set(mainCarRect);
			zoomRect02.offset(xDif02, yDif02);
			zoomRect02 = zoomRect(zoomRect02, zoomUpRatio02);
			zoomWheelRect01.set(wheelRect01);
			zoomWheelRect01.offset(xDif01, yDif01);
			zoomWheelRect01 = zoomRect(zoomWheelRect01, zoomUpRatio01);
			zoomWheelRect02.set(wheelRect02);
			zoomWheelRect02.offset(xDif02, yDif02);
			zoomWheelRect02 = zoomRect(zoomWheelRect02, zoomUpRatio02);
			// Each zoomed wheel gets its handle at its right edge, on its centre line.
			setMarkerposition(zoomWheelRect01.right, zoomWheelRect01.centerY(), zoomWheelMarker01);
			setMarkerposition(zoomWheelRect02.right, zoomWheelRect02.centerY(), zoomWheelMarker02);
			invalidate();
			break;
		}
	}

	/**
	 * Toggles rather than sets, so two calls return to the starting wheel.
	 */
	public void setWheelAjustFrontFlg() {
		wheelAjustFrontFlg = !wheelAjustFrontFlg;
		invalidate();
	}

	/**
	 * Scales a rectangle in place about the view centre. With a 1000×800 view and ratio 2, a left
	 * edge at 400 becomes (400 − 500) × 2 + 500 = 300. The local width and height shadow the
	 * fields and hold half their values.
	 */
	private RectF zoomRect(RectF target, float zoomRatio) {
		float baseX, baseY, width, height;
		width = this.width / 2;
		height = this.height / 2;
		baseX = (target.left - width) * zoomRatio + width;
		baseY = (target.top - height) * zoomRatio + height;
		target.set(baseX, baseY, (target.right - width) * zoomRatio + width, (target.bottom - height) * zoomRatio
				+ height);
		return target;
	}

	public void makeOverlayImage() {
		// makeMask also creates tireBlur, which must exist before it is set on blackPaint below.
		// Each mask is recycled right after its createMaskedBmp call.
		Bitmap mask = makeMask(LOWDOWN_IMAGE);
		lowBmp = ImageUtil.createMaskedBmp(mainCarBmp, mask);
		mask.recycle();
		mask = makeMask(LIFTUP_IMAGE);
		upBmp = ImageUtil.createMaskedBmp(mainCarBmp, mask);
		mask.recycle();

		// The overlay starts exactly over the photo, with no vertical offset.
		overlayRect = new RectF(mainCarRect.left, mainCarRect.top, mainCarRect.right, mainCarRect.bottom);
		// Rebuilds the tire path from the current tire rectangles before it is painted into the
		// view-sized alpha bitmap.
		setMode(MODE_SHAKOCHO);
		tirePathBmp = Bitmap.createBitmap((int) width, (int) height, Config.ALPHA_8);
		tirePathCanvas = new Canvas(tirePathBmp);
		blackPaint.setMaskFilter(tireBlur);
		tirePathCanvas.drawPath(path, blackPaint);
		activity.dismissDialog();

		// The thread does no work of its own. It only posts the redraw and the button update back
		// to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				post(new Runnable() {

					@Override
					public void run() {
						invalidate();
						activity.setBtnForShakocho();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns a photo-sized ARGB mask, black with the shapes painted red: both tire circles and
	 * the columns from each tire centre down to the bottom. LOWDOWN_IMAGE adds everything below
	 * bodyEndLine; LIFTUP_IMAGE adds everything below the bottom of tireRect_02. The caller owns the
	 * result.
	 */
	public Bitmap makeMask(byte topLow) {
		Bitmap mask = Bitmap.createBitmap(mainCarBmp.getWidth(), mainCarBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(mask);
		tmpCanvas.drawColor(Color.BLACK);
		Paint tmpPaint;
		tmpPaint = new Paint();
		tmpPaint.setColor(Color.RED);
		tmpPaint.setAntiAlias(true);
		tmpPaint.setStyle(Paint.Style.FILL);
		// tireBlur is sized from the view height, not the mask, because it is used for view-space
		// drawing.
		tireBlur = new BlurMaskFilter(height / 100, Blur.NORMAL);
		// Blur radius from the photo height using integer division, plus one so it is never zero.
		// A 3000 px photo gives 11.
		tmpPaint.setMaskFilter(new BlurMaskFilter((mask.getHeight() / 300) + 1, Blur.NORMAL));
		tmpCanvas.drawCircle(returnRectCenterX(returnTrueRect(tireRect_02)),
				returnRectCenterY(returnTrueRect(tireRect_02)), (returnTrueRect(tireRect_02).width()) / 2, tmpPaint);
		tmpCanvas.drawCircle(returnRectCenterX(returnTrueRect(tireRect_01)),
				returnRectCenterY(returnTrueRect(tireRect_01)), (returnTrueRect(tireRect_01).width()) / 2, tmpPaint);
		// Columns run from each tire centre down to the bottom of the mask, in photo pixels.
		tmpCanvas.drawRect(returnTrueRect(tireRect_01).left, (returnTrueRect(tireRect_01).top + returnTrueRect(
				tireRect_01).bottom) / 2, returnTrueRect(tireRect_01).right, mask.getHeight(), tmpPaint);
		tmpCanvas.drawRect(returnTrueRect(tireRect_02).left, (returnTrueRect(tireRect_02).top + returnTrueRect(
				tireRect_02).bottom) / 2, returnTrueRect(tireRect_02).right, mask.getHeight(), tmpPaint);
		if (topLow == LOWDOWN_IMAGE) {
			tmpPaint.setMaskFilter(new BlurMaskFilter((mask.getHeight() / 150) + 1, Blur.NORMAL));
			// The fill runs 100 px past the left, right and bottom edges, so the blurred border
			// falls outside the mask there. A 3000 px photo gives blur 21 here and 101 in the
			// LIFTUP_IMAGE branch.
			tmpCanvas.drawRect(-100, returnTruePointY(bodyEndLine), mask.getWidth() + 100, mask.getHeight() + 100,
					tmpPaint);
		} else if (topLow == LIFTUP_IMAGE) {
			tmpPaint.setMaskFilter(new BlurMaskFilter((mask.getHeight() / 30) + 1, Blur.NORMAL));
			tmpCanvas.drawRect(-100, returnTrueRect(tireRect_02).bottom, mask.getWidth() + 100,
					mask.getHeight() + 100, tmpPaint);
		}
		return mask;
	}

	/**
	 * Selectors for makeMask. Any other value adds neither lower rectangle.
	 */
	public final static byte LOWDOWN_IMAGE = 0;
	public final static byte LIFTUP_IMAGE = 1;

	/**
	 * Shifts the overlay by dif on top of its current position, unlike setCarHeight, which always
	 * measures from mainCarRect.
	 */
	public void lowDown(float dif) {
		overlayRect.set(overlayRect.left, overlayRect.top + dif, overlayRect.right, overlayRect.bottom + dif);
		invalidate();
	}

	/**
	 * Sets the overlay offset relative to mainCarRect, not cumulatively. Example: radius 80 and
	 * progress 0.5 gives 20 px down. Negative progress raises the body. Requires makeOverlayImage
	 * to have created overlayRect.
	 */
	public void setCarHeight(float progress) {
		carHeightPlus = (tireRaduis * progress) / 2;
		overlayRect.set(mainCarRect.left, mainCarRect.top + carHeightPlus, mainCarRect.right, mainCarRect.bottom
				+ carHeightPlus);
		invalidate();
	}

	/**
	 * Crops the photo to cutRect converted to photo pixels. cutRect exists only after
	 * setMode(MODE_EDIT_CUT). A 2000 px photo drawn 500 wide with cutRect (150, 50, 350, 200) and
	 * left 100, top 0 crops from (200, 200), 800×600.
	 */
	public void cutMainCarBmp() {
		RectF target = returnTrueRect(cutRect);
		mainCarBmp = Bitmap.createBitmap(mainCarBmp, (int) target.left, (int) target.top, (int) target.width(),
				(int) target.height(), null, true);
		invalidate();
	}

	/**
	 * true mirrors left to right (x scale −1); false flips top to bottom (y scale −1).
	 */
	public void mirrorCarBmp(boolean hor) {
		Matrix matrix = new Matrix();
		if (hor) {
			matrix.setScale(-1f, 1f);
			mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(), mainCarBmp.getHeight(), matrix,
					false);
		} else {
			matrix.setScale(1f, -1f);
			mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(), mainCarBmp.getHeight(), matrix,
					false);
		}
		invalidate();
	}

	/**
	 * Builds an output bitmap with the view's proportions at the photo's resolution. If the photo
	 * fills the view's height, it scales by bitmap height ÷ drawn height, otherwise by width. A
	 * 1000×800 view with an 800 tall drawing of a 1600 tall photo gives 2000×1600.
	 */
	public void rotateCarBmp() {
		int width, height;
		if (this.height == mainCarRect.height()) {
			height = (int) (this.height * (mainCarBmp.getHeight() / mainCarRect.height()));
			width = (int) (this.width * (height / this.height));
		} else {
			width = (int) (this.width * (mainCarBmp.getWidth() / mainCarRect.width()));
			height = (int) (this.height * (width / this.width));
		}
		Bitmap regularBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas rotateCanvas = new Canvas(regularBmp);
		rotateCanvas.drawColor(Color.BLACK);

		RectF rect = ImageUtil.returnOpticalRectForContainter(mainCarBmp.getHeight(), mainCarBmp.getWidth(),
				rotateCanvas.getHeight(), rotateCanvas.getWidth());

		// The photo is rotated by the preview angle about the centre of its fitted rectangle. The
		// old bitmap is then recycled and replaced. No redraw is scheduled.
		rotateCanvas.rotate(rotateAngle, rect.centerX(), rect.centerY());
		rotateCanvas.drawBitmap(mainCarBmp, null, rect, bitmapPaint);
		mainCarBmp.recycle();
		mainCarBmp = regularBmp;
	}

	public Bitmap returnBitmapForSave() {
		Canvas opticalCanvas;
		Bitmap opticalBmp;
		Path opticalThroughHolePath = new Path();
		int width, height;
		// Scales by the same factor on both axes, chosen as in rotateCarBmp. A 1000×800 view with
		// a 3000 px photo drawn 1000 wide gives 3000×2400 and fixRatio 3.
		if (this.height == mainCarRect.height()) {
			height = (int) (this.height * (mainCarBmp.getHeight() / mainCarRect.height()));
			width = (int) (this.width * (mainCarBmp.getHeight() / mainCarRect.height()));
		} else {
			width = (int) (this.width * (mainCarBmp.getWidth() / mainCarRect.width()));
			height = (int) (this.height * (mainCarBmp.getWidth() / mainCarRect.width()));
		}
		// Every view-pixel coordinate below is multiplied by fixRatio to reach output pixels.
		float fixRatio = (float) (height / this.height);
		opticalBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		opticalCanvas = new Canvas(opticalBmp);
		RectF opticalMainCarRect = returnOpticalRect(mainCarRect, fixRatio, true);
		opticalCanvas.drawBitmap(mainCarBmp, null, opticalMainCarRect, bitmapPaint);

		float opticalCarHeight = carHeightPlus * fixRatio;

		RectF opticalOverlayRect = returnOpticalRect(overlayRect, fixRatio, true);

		RectF opticalTireRect01 = returnOpticalRect(tireRect_01, fixRatio, true);
		RectF opticalTireRect02 = returnOpticalRect(tireRect_02, fixRatio, true);
		RectF opticalWheelRect01 = returnOpticalRect(wheelRect01, fixRatio, true);
		RectF opticalWheelRect02 = returnOpticalRect(wheelRect02, fixRatio, true);

		// Wheels are painted over the photo before the overlay, as in onDraw.
		if (tireDrawFlg) {
			if (wheelBmp != null) {
				opticalCanvas.drawBitmap(wheelBmp, null, opticalWheelRect01, bitmapPaint);
			}
			if (wheelBmp != null) {
				opticalCanvas.drawBitmap(wheelBmp, null, opticalWheelRect02, bitmapPaint);
			}
		}

		// The same tire cut-out as the path built in setMode(MODE_SHAKOCHO), in output pixels.
		opticalThroughHolePath.addRect(opticalTireRect01.left, 0, opticalTireRect01.right,
				returnRectCenterY(opticalTireRect01), Path.Direction.CW);
		opticalThroughHolePath.addCircle(returnRectCenterX(opticalTireRect01),
				returnRectCenterY(opticalTireRect01), opticalTireRect01.width() / 2, Path.Direction.CCW);
		opticalThroughHolePath.addArc(opticalTireRect01, 0, 180);
		opticalThroughHolePath.addRect(opticalTireRect02.left, 0, opticalTireRect02.right,
				returnRectCenterY(opticalTireRect02), Path.Direction.CW);
		opticalThroughHolePath.addCircle(returnRectCenterX(opticalTireRect02),
				returnRectCenterY(opticalTireRect02), opticalTireRect02.width() / 2, Direction.CCW);
		opticalThroughHolePath.addArc(opticalTireRect02, 0, 180);

		BlurMaskFilter opticalTireBlur = new BlurMaskFilter(this.height / 100 * fixRatio, Blur.NORMAL);
		Paint opticalBlackPaint = new Paint();
		opticalBlackPaint.setAntiAlias(true);
		opticalBlackPaint.setStyle(Style.FILL);
		opticalBlackPaint.setColor(Color.BLACK);

		// The scaled overlay position is rebuilt from the scaled photo rectangle and offset,
		// replacing the value scaled from overlayRect.
		opticalOverlayRect.set(opticalMainCarRect.left, opticalMainCarRect.top + opticalCarHeight,
				opticalMainCarRect.right, opticalMainCarRect.bottom + opticalCarHeight);
		Bitmap returnBmp;
		// In the raised case the path is drawn directly instead of through tirePathBmp. The result
		// is cropped to the photo area, one row short.
		if (opticalCarHeight < 0) {
			opticalBlackPaint.setMaskFilter(opticalTireBlur);
			opticalCanvas.drawPath(opticalThroughHolePath, opticalBlackPaint);
			opticalCanvas.drawBitmap(upBmp, null, opticalOverlayRect, bitmapPaint);
			returnBmp = Bitmap.createBitmap(opticalBmp, (int) opticalMainCarRect.left,
					(int) opticalMainCarRect.top, (int) opticalMainCarRect.width(),
					(int) opticalMainCarRect.height() - 1, null, true);

		} else {
			opticalBlackPaint.setMaskFilter(null);
			// The blacked-out strip matches onDraw's, scaled to output pixels.
			opticalCanvas.drawRect(0, 0, this.width * fixRatio, (tireRect_01.top - markerRadius) * fixRatio, opticalBlackPaint);
			opticalBlackPaint.setMaskFilter(opticalTireBlur);
			opticalCanvas.drawBitmap(lowBmp, null, opticalOverlayRect, bitmapPaint);

			// The crop starts at the lowered overlay's top. With the photo spanning 0 to 2000 and
			// the overlay top at 60, the result is 1940 rows tall.
			returnBmp = Bitmap.createBitmap(opticalBmp, (int) opticalMainCarRect.left,
					(int) opticalOverlayRect.top, (int) opticalMainCarRect.width(),
					(int) (opticalMainCarRect.bottom - opticalOverlayRect.top), null, true);

		}
		return returnBmp;
	}

	/**
	 * Scales all four edges by f. newOne chooses a new rectangle over changing rect in place.
	 */
	public RectF returnOpticalRect(RectF rect, float f, boolean newOne) {
		if (newOne) {
			return new RectF(rect.left * f, rect.top * f, rect.right * f, rect.bottom * f);
		} else {
			rect.set(rect.left * f, rect.top * f, rect.right * f, rect.bottom * f);
			return rect;
		}
	}

	/**
	 * Scales the point in place and returns the same instance.
	 */
	public PointF returenOpticalPoint(PointF point, float fixRatio) {
		point.set(point.x * fixRatio, point.y * fixRatio);
		return point;
	}

	/**
	 * Only sets the preview angle. rotateCarBmp applies it to the bitmap.
	 */
	public void rotateCanvas(float degree) {
		rotateAngle = degree;
		invalidate();
	}

	/**
	 * Returns the live bitmap held by the view, not a copy.
	 */
	public Bitmap returnmainBmp() {
		return mainCarBmp;
	}

	public byte returnMode() {
		return drawMode;
	}

	/**
	 * The first time wheels are turned on, each wheel is centred on its tire circle with radius
	 * 0.75 × the first tire's radius, so a 200 px tire gives 75. Later calls keep the existing
	 * wheel rectangles.
	 */
	public void setTireDrawFlg(boolean checked, Bitmap wheelBmp) {
		tireDrawFlg = checked;
		this.wheelBmp = wheelBmp;
		if (tireDrawFlg && !tireInitializeFlg) {
			wheelRadius01 = (float) ((tireRect_01.width() / 2) * 0.75);
			wheelRadius02 = (float) ((tireRect_01.width() / 2) * 0.75);
			wheelRect01.set(tireRect_01.centerX() - wheelRadius01, tireRect_01.centerY() - wheelRadius01,
					tireRect_01.centerX() + wheelRadius01, tireRect_01.centerY() + wheelRadius01);
			wheelRect02.set(tireRect_02.centerX() - wheelRadius02, tireRect_02.centerY() - wheelRadius02,
					tireRect_02.centerX() + wheelRadius02, tireRect_02.centerY() + wheelRadius02);
			tireInitializeFlg = true;
		}
		invalidate();
	}

	/**
	 * Records the current wheel sizes as the base that setWheelSize scales from.
	 */
	public void setWheelRadius() {
		wheelRadius01 = wheelRect01.width() / 2;
		wheelRadius02 = wheelRect02.width() / 2;
	}

	/**
	 * Changes visibility only. The wheel bitmap and rectangles are left as they are.
	 */
	public void setTireDrawFlg(boolean checked) {
		tireDrawFlg = checked;
		invalidate();
	}

	/**
	 * Scales from the base radii, not from the current size, and keeps each centre. Progress 100
	 * gives ratio 1.3, so a 75 px base becomes 97.5.
	 */
	public void setWheelSize(float progress) {
		float ratio = (float) (1 + progress * 0.003);
		wheelRect01.set(wheelRect01.centerX() - (wheelRadius01 * ratio),
				wheelRect01.centerY() - (wheelRadius01 * ratio), wheelRect01.centerX() + (wheelRadius01 * ratio),
				wheelRect01.centerY() + (wheelRadius01 * ratio));
		wheelRect02.set(wheelRect02.centerX() - (wheelRadius02 * ratio),
				wheelRect02.centerY() - (wheelRadius02 * ratio), wheelRect02.centerX() + (wheelRadius02 * ratio),
				wheelRect02.centerY() + (wheelRadius02 * ratio));
		invalidate();
	}

	/**
	 * Null-tolerant recycle. The field keeps pointing at the recycled bitmap.
	 */
	public void safeRelease(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * Recycles every bitmap field, including the wheel bitmap passed in by the caller. The view
	 * should not be drawn again after this.
	 */
	public void removeAllBmp() {
		safeRelease(wheelBmp);
		safeRelease(lowBmp);
		safeRelease(upBmp);
		safeRelease(levelMarker);
		safeRelease(tireMarkerBmp);
		safeRelease(tireMarkerBmp2);
		safeRelease(tireGuideBmp);
		safeRelease(endLineBmp);
		safeRelease(wheelGuideBmp);
		safeRelease(cutMarker01);
		safeRelease(cutMarker02);
		safeRelease(mainCarBmp);
		safeRelease(tirePathBmp);
	}
}
