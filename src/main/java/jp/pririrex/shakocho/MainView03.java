/*
 * Displays a car photo and lets the user edit it in steps chosen by drawMode: crop, rotate,
 * mirror, a vertical level marker, two tire circles, a zoomed per-wheel adjustment, and a
 * resizable body-outline guide. onDraw and onTouchEvent both switch on drawMode and share many
 * RectF fields that hold marker, guide and image positions in view coordinates. Some modes need
 * state built elsewhere first: the crop corners exist only after setMode(MODE_EDIT_CUT), and the
 * body guide, its corners and its paints only after setBodyType. Later calls convert the view
 * rects to bitmap pixels through returnTrueRect to build a body mask, cut out tire bitmaps, and
 * produce results such as the overlay, a radial speed blur, and a limousine stretch that splits
 * the image into three strips.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class MainView03 extends View{
	
	
	/**
	 * Mode codes stored in drawMode. Edit steps use 0 to 7 and the other modes use 50 to 56.
	 * setMode accepts any byte. In onDraw a code with no case, such as MODE_DRAW_NOTHING, paints
	 * only the black background. In onTouchEvent a code with no case, such as MODE_EDIT_IMAGE or
	 * MODE_EDIT_ROTATE, ignores the gesture.
	 */
	public static final byte MODE_BODY_LEVEL=0;
	public static final byte MODE_TIRE_POSITION=1;
	public static final byte MODE_EDIT_IMAGE=2;
	public static final byte MODE_SHAKOCHO=3;
	public static final byte MODE_EDIT_CUT=4;
	public static final byte MODE_EDIT_ROTATE=5;
	public static final byte MODE_EDIT_MIRROR=6;
	public static final byte MODE_WHEEL_ADJUST=7;
	public static final byte MODE_BODY_POSITION=50;
	public static final byte MODE_SELECT_NOTHING =51;
	public static final byte MODE_EFFECT_NOTHING =52;
	public static final byte MODE_EFFECT_COLOR =53;
	public static final byte MODE_EFFECT_SPEED =54;
	public static final byte MODE_EFFECT_LIMOUSINE =55;
	public static final byte MODE_DRAW_NOTHING =56;
	
	/**
	 * Marker and guide images decoded once in the constructor and recycled by removeAllBmp.
	 */
	private Bitmap levelMarker,tireMarkerBmp,tireMarkerBmp2,
	tireGuideBmp,wheelGuideBmp,cutMarker01,cutMarker02;
	
	
	
	/**
	 * Marker radius as a fraction of the width passed to setHeightWidthMarker. For width 1000 the
	 * radius is 45. Three radii (135 here) is also the smallest gap kept between adjacent crop or
	 * body-guide corners while dragging.
	 */
	private static final double MARKER_RATIO=0.045;
	/**
	 * Circular hit targets accept touches up to 1.2 times their radius, so a 45 px marker reacts
	 * within 54 px of its center.
	 */
	private static final float MARKER_TOUCH_PLAY=1.2f;
	
	/**
	 * All of these are in view coordinates and are mutated in place with set(), so the references
	 * stored in touchedRect can be matched with ==. tireRect_0x are the tire circles,
	 * tireMarkerRect_0x are the radius handles on their right edge, and the zoom* rects belong to
	 * the enlarged wheel-adjust view.
	 */
	private RectF markerRect_01,tireMarkerRect_01,tireMarkerRect_02
	,tireCenterRect01,tireCenterRect02,tireRect_01,tireRect_02,
	wheelRect01,wheelRect02,zoomRect01,zoomRect02
	,zoomWheelRect01,zoomWheelRect02,zoomWheelMarker01,zoomWheelMarker02,wheelCenterRect01,wheelCenterRect02;
	
	/**
	 * markerRadius stays 0 until setHeightWidthMarker runs, so markers placed earlier collapse to
	 * points. zoomUpRatio01/02 are computed in setMode(MODE_WHEEL_ADJUST) and divided out again in
	 * changeZoomRectTo.
	 */
	private float markerRadius=0,zoomUpRatio01,zoomUpRatio02;
	private Bitmap mainCarBmp;
	/**
	 * Destination rect of the base bitmap in the view. Every view-to-bitmap conversion measures
	 * against it.
	 */
	private RectF mainCarRect=new RectF(0,0,0,0);
	/**
	 * View height and width as handed to setHeightWidthMarker. Most layout here uses these values
	 * rather than getWidth()/getHeight().
	 */
	private float height=0;
	private float width=0;
	/**
	 * Preview angle in degrees. It is applied around the image center in onDraw and baked into the
	 * bitmap by rotateCarBmp.
	 */
	private float rotateAngle=0;
	private byte drawMode=MODE_BODY_LEVEL;
	/**
	 * Offset from the finger to the grabbed rect's center, recorded on ACTION_DOWN. Adding it back
	 * on ACTION_MOVE keeps the grab point under the finger instead of snapping the center to it.
	 */
	private float touchXdif=0;
	private float touchYdif=0;
	/**
	 * Set together on ACTION_DOWN when something is hit and cleared on ACTION_UP. ACTION_MOVE acts
	 * only while touchFlg is true, and touchedRect identifies the dragged rect by reference.
	 */
	private boolean touchFlg=false;
	private RectF touchedRect;
	/**
	 * Tire centers in view coordinates. A single radius is shared by both tires, so they stay the
	 * same size.
	 */
	private PointF tireCenter_01,tireCenter_02;
	private float tireRaduis=0;
	private Paint bitmapPaint,blackPaint;
	Path path;
	
	/**
	 * Selects which wheel the wheel-adjust mode shows and edits: true for the 01 set of rects,
	 * false for the 02 set.
	 */
	private boolean wheelAjustFrontFlg=true;
	
	/**
	 * bodyType picks the outline resource in makeMask. botyRatio is the guide's height-to-width
	 * ratio, and bodyGuideRect is the guide's position in view coordinates.
	 */
	private String bodyType;
	private float botyRatio;
	private RectF bodyGuideRect;
	private Bitmap bodyGuideBmp;
	
	/**
	 * Corner handles of bodyGuideRect. By placement, LU sits at (left, top), LD at (left, bottom),
	 * RU at (right, top) and RD at (right, bottom). They are created in setBodyType.
	 */
	private RectF bodyPositionMarkerRectLU,bodyPositionMarkerRectLD,bodyPositionMarkerRectRU,bodyPositionMarkerRectRD;
	private Bitmap bodyPositionMarker01,bodyPositionMarker02;
	
	
	/**
	 * Alpha 150 of 255 dims the area outside the crop rectangle without hiding it.
	 */
	private Paint halfBlackPaint;
	
	/**
	 * Crop corner handles use the same corner naming as the body guide. cutRect spans their
	 * centers. All are recreated each time setMode(MODE_EDIT_CUT) runs.
	 */
	private RectF cutMarkerRectLU,cutMarkerRectLD,cutMarkerRectRU,cutMarkerRectRD,cutRect;
	
	/**
	 * Guide outline paints. setBodyType builds them, and their stroke widths scale with the view
	 * width.
	 */
	public Paint whiteLinePaint,blueBlurPaint01,blueBlurPaint02,blueBlurPaint03;
	
	/**
	 * bodyBmp is the masked body at the base bitmap's size and is drawn over it in the same rect.
	 * tireL_bmp and tireR_bmp are the tire cut-outs drawn into tireRect_01 and tireRect_02.
	 */
	private Bitmap bodyBmp,tireL_bmp,tireR_bmp;
	
	/**
	 * Tire rectangles converted to bitmap pixels, overwritten each time they are used for cutting
	 * or compositing.
	 */
	private RectF tireL_rect,tireR_rect;
	
	private RectF limousineRect;
	
	
	/**
	 * The limousine split: mainBmp01 is left of the gap between the tires, mainBmp02 is the gap
	 * and mainBmp03 is the rest. bodyBmp0x are the matching slices of the body overlay.
	 */
	private Bitmap mainBmp01,mainBmp02,mainBmp03,bodyBmp01,bodyBmp02,bodyBmp03;
	
	/**
	 * On-screen rects of the three strips. Each starts 1 px left of the previous one's right edge,
	 * so no seam shows.
	 */
	private RectF mainCarRect01,mainCarRect02,mainCarRect03;
	
	
	
	/**
	 * On-screen width that the middle strip counts as 100 percent of its stretch. setLiMousineRect
	 * rescales it whenever the row is refitted.
	 */
	private float limousine_transformRange;
	private RectF lineRect;
	
	
	/**
	 * Holds the whole image rect clockwise and the crop rect counter-clockwise. Under the default
	 * winding fill, halfBlackPaint therefore darkens only the area outside the crop.
	 */
	private Path cutPath;
	private Paint rotateGuidePaint;
	
	/**
	 * When true, makeMask flips the body outline horizontally, and setBluredBmp passes the flag on
	 * to the radial blur.
	 */
	public boolean isGuideMirrordFlg=false;
	
	
	EffectActivity activity;
	
	/**
	 * Decodes the marker images and allocates the working rects and paints. Layout values stay
	 * zero until setHeightWidthMarker and setMainCarRect are called.
	 */
	public MainView03(Context context) {
		super(context);
		
		// The cast throws ClassCastException unless the view is created with an EffectActivity as
		// its context.
		activity=(EffectActivity)context;

		// These rects are created once and only mutated afterwards, so reference comparisons in
		// the touch code remain valid.
		markerRect_01=new RectF();
		levelMarker=BitmapFactory.decodeResource(context.getResources(),R.drawable.slider_btn);
		tireMarkerBmp=BitmapFactory.decodeResource(context.getResources(),R.drawable.tire_marker);
		tireMarkerBmp2=BitmapFactory.decodeResource(context.getResources(),R.drawable.tire_marker2);
		wheelGuideBmp=BitmapFactory.decodeResource(context.getResources(),R.drawable.wheel_guide);
		cutMarker01=BitmapFactory.decodeResource(context.getResources(),R.drawable.slider_btn1);
		cutMarker02=BitmapFactory.decodeResource(context.getResources(),R.drawable.slider_btn2);
		bodyPositionMarker01=BitmapFactory.decodeResource(context.getResources(),R.drawable.slider_btn3);
		bodyPositionMarker02=BitmapFactory.decodeResource(context.getResources(),R.drawable.slider_btn4);
		tireMarkerRect_01=new RectF();
		tireMarkerRect_02=new RectF();
		tireCenterRect01=new RectF();
		tireCenterRect02=new RectF();
		tireRect_01=new RectF();
		tireRect_02=new RectF();
		tireCenter_01=new PointF();
		tireCenter_02=new PointF();
		tireGuideBmp=BitmapFactory.decodeResource(context.getResources(),R.drawable.tire_c2);
		lineRect=new RectF();
		wheelRect01=new RectF();
		wheelRect02=new RectF();
		zoomRect01=new RectF();
		zoomRect02=new RectF();
		zoomWheelRect01=new RectF();
		zoomWheelRect02=new RectF();
		zoomWheelMarker01=new RectF();
		zoomWheelMarker02=new RectF();
		wheelCenterRect01=new RectF();
		wheelCenterRect02=new RectF();
		
		// Filtering smooths bitmaps that are scaled into destination rects, which is how every
		// bitmap here is drawn.
		bitmapPaint=new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		blackPaint=new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setStyle(Style.FILL);
		blackPaint.setColor(Color.BLACK);
		// Thin stroke for the quarter grid drawn over the rotation preview.
		rotateGuidePaint=new Paint();
		rotateGuidePaint.setColor(Color.CYAN);
		rotateGuidePaint.setStyle(Style.STROKE);
		rotateGuidePaint.setStrokeWidth(2);
		
		halfBlackPaint=new Paint();
		halfBlackPaint.setColor(Color.BLACK);
		halfBlackPaint.setAlpha(150);
		blackPaint.setStyle(Style.FILL);
		blackPaint.setAntiAlias(true);
		path=new Path();
		
		limousineRect=new RectF();
		
	}
	/**
	 * Replaces the displayed bitmap reference and redraws. The previous bitmap is neither copied
	 * nor recycled here.
	 */
	public void setBmp(Bitmap b){
		mainCarBmp=b;
		invalidate();
	}
	
	/**
	 * Keeps the caller's RectF object itself rather than a copy, so later changes to that object
	 * also move the drawn image.
	 */
	public void setMainCarRect(RectF rect)
	{
		mainCarRect=rect;
		invalidate();
	}
	/**
	 * The parameter order is height, then width. The marker radius comes from the width, and the
	 * level marker is reset to x = 3 radii at half height. For width 1000 and height 600, the
	 * radius is 45 and the marker is centered at (135, 300).
	 */
	public void setHeightWidthMarker(float height,float width){
		this.width=width;
		this.height=height;
		markerRadius=(float)(width*MARKER_RATIO);
		setMarkerposition(markerRadius*3, this.height/2, markerRect_01);
		invalidate();
		
	}
	

	/**
	 * Each frame clears to black, then draws only what the current mode needs. Apart from the
	 * small center dots of the tire and wheel modes, no layout is computed here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);

		switch(drawMode)
		{
		case MODE_EDIT_IMAGE:
			if(mainCarBmp!=null)
			{
				canvas.drawBitmap(mainCarBmp, null, mainCarRect, bitmapPaint);
			}

			break;
			
		// cutPath and the corner rects are null until setMode(MODE_EDIT_CUT) creates them, so this
		// mode must be entered through setMode. Diagonally opposite corners share an image: LD and
		// RU use cutMarker02, LU and RD use cutMarker01.
		case MODE_EDIT_CUT:
			if(mainCarBmp!=null)
			{
				
				canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
				
			}
			canvas.drawPath(cutPath, halfBlackPaint);
			canvas.drawBitmap(cutMarker02, null,cutMarkerRectLD, bitmapPaint);
			canvas.drawBitmap(cutMarker01, null,cutMarkerRectLU, bitmapPaint);
			canvas.drawBitmap(cutMarker01, null,cutMarkerRectRD, bitmapPaint);
			canvas.drawBitmap(cutMarker02, null,cutMarkerRectRU, bitmapPaint);
			
			break;
			
		case MODE_WHEEL_ADJUST:

				// The center dot's half-size is two thirds of the marker radius. A radius of 45
				// gives a 60 px dot centered on the zoomed wheel.
				float center=markerRadius*2/3; 
				wheelCenterRect01.set(zoomWheelRect01.centerX()-center, zoomWheelRect01.centerY()-center, 
						zoomWheelRect01.centerX()+center, zoomWheelRect01.centerY()+center);
				wheelCenterRect02.set(zoomWheelRect02.centerX()-center, zoomWheelRect02.centerY()-center, 
						zoomWheelRect02.centerX()+center, zoomWheelRect02.centerY()+center);
				
			// Only the selected wheel is shown, over the whole image enlarged by zoomRect0x so
			// that wheel appears large.
			if(wheelAjustFrontFlg)
			{	if(mainCarBmp!=null)
				{	
					canvas.drawBitmap(mainCarBmp, null,zoomRect01, bitmapPaint);
				
				}
				
				canvas.drawBitmap(wheelGuideBmp, null,zoomWheelRect01, bitmapPaint);
				
				canvas.drawBitmap(tireMarkerBmp2, null,wheelCenterRect01, bitmapPaint);
				
				canvas.drawBitmap(tireMarkerBmp, null,zoomWheelMarker01, bitmapPaint);
				
			
			}
			else{
				if(mainCarBmp!=null)
				{
					canvas.drawBitmap(mainCarBmp, null,zoomRect02, bitmapPaint);
				
				}
				
				canvas.drawBitmap(wheelGuideBmp, null,zoomWheelRect02, bitmapPaint);
				
				canvas.drawBitmap(tireMarkerBmp2, null,wheelCenterRect02, bitmapPaint);
				
				canvas.drawBitmap(tireMarkerBmp, null,zoomWheelMarker02, bitmapPaint);
				
				
			}
			
			break;
		case MODE_TIRE_POSITION:
			
			if(mainCarBmp!=null)
			{
				canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
			
			}
			
			// The center dots are rebuilt every frame from the current tire circles, so they
			// follow drags without separate bookkeeping.
			float center01=markerRadius*2/3; 
			tireCenterRect01.set(tireRect_01.centerX()-center01, tireRect_01.centerY()-center01, 
					tireRect_01.centerX()+center01, tireRect_01.centerY()+center01);
			tireCenterRect02.set(tireRect_02.centerX()-center01, tireRect_02.centerY()-center01, 
					tireRect_02.centerX()+center01, tireRect_02.centerY()+center01);
		
			
			
			// Drawing order puts the guide circles first, the center dots next, and the radius
			// handles on top, where they remain visible and grabbable.
			canvas.drawBitmap(tireGuideBmp, null,tireRect_01, bitmapPaint);
			canvas.drawBitmap(tireGuideBmp, null,tireRect_02, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp2, null,tireCenterRect01, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp2, null,tireCenterRect02, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp, null,tireMarkerRect_01, bitmapPaint);
			canvas.drawBitmap(tireMarkerBmp, null,tireMarkerRect_02, bitmapPaint);
			
			
			break;
			
		// Only the bitmap is drawn rotated about the image center. restore() runs before the grid
		// so the grid stays axis-aligned. The grid has three lines per direction at quarter
		// positions computed with integer division of the view size.
		case MODE_EDIT_ROTATE:
			if(mainCarBmp!=null){
					canvas.save();
					canvas.rotate(rotateAngle, mainCarRect.centerX(),mainCarRect.centerY());
					canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
					canvas.restore();

					
					canvas.drawLine(0, getHeight()/4, getWidth(), getHeight()/4,rotateGuidePaint);
					canvas.drawLine(0, (getHeight()/4)*2, getWidth(), (getHeight()/4)*2,rotateGuidePaint);
					canvas.drawLine(0, (getHeight()/4)*3, getWidth(), (getHeight()/4)*3,rotateGuidePaint);
					
					canvas.drawLine(getWidth()/4,0, getWidth()/4, getHeight(),rotateGuidePaint);
					canvas.drawLine((getWidth()/4)*2,0, (getWidth()/4)*2, getHeight(),rotateGuidePaint);
					canvas.drawLine((getWidth()/4)*3,0, (getWidth()/4)*3, getHeight(),rotateGuidePaint);
					
					
				}
				
				break;
				
		case MODE_EDIT_MIRROR:
			if(mainCarBmp!=null){
					canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
				}
				
				break;	
				
		// Shows only the black background; nothing is drawn for this mode.
		case MODE_SHAKOCHO:
			break;
			
		// Requires setBodyType to have built bodyGuideRect, the four corner rects and the paints.
		// Three translucent strokes of decreasing width stack into a soft halo under the white
		// outline, then the outline image and the corner handles go on top.
		case MODE_BODY_POSITION:
			
			if(mainCarBmp!=null){
				canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
			}
			
			
			canvas.drawRect(bodyGuideRect, blueBlurPaint01);
			canvas.drawRect(bodyGuideRect, blueBlurPaint02);
			canvas.drawRect(bodyGuideRect, blueBlurPaint03);
			canvas.drawRect(bodyGuideRect, whiteLinePaint);
			canvas.drawBitmap(bodyGuideBmp, null,bodyGuideRect, bitmapPaint);
			
			canvas.drawBitmap(bodyPositionMarker02, null,bodyPositionMarkerRectLD, bitmapPaint);
			canvas.drawBitmap(bodyPositionMarker01, null,bodyPositionMarkerRectLU, bitmapPaint);
			canvas.drawBitmap(bodyPositionMarker01, null,bodyPositionMarkerRectRD, bitmapPaint);
			canvas.drawBitmap(bodyPositionMarker02, null,bodyPositionMarkerRectRU, bitmapPaint);
			break;
			
		case MODE_SELECT_NOTHING:
			if(mainCarBmp!=null){
				canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
			}
			break;
			
		// bodyBmp is drawn into the same rect as the base, so it must match the base bitmap's
		// size, as it does when makeOverLayImage creates it. Only tireL_bmp is null-checked
		// because both tire bitmaps are set together.
		case MODE_EFFECT_NOTHING:
		case MODE_EFFECT_COLOR:
			
			if(mainCarBmp!=null){
				canvas.drawBitmap(mainCarBmp, null,mainCarRect, bitmapPaint);
			}
			if(bodyBmp!=null){
				canvas.drawBitmap(bodyBmp, null,mainCarRect, bitmapPaint);
			}
			if(tireL_bmp!=null&&tireRect_01!=null){
				canvas.drawBitmap(tireL_bmp, null,tireRect_01, bitmapPaint);
				canvas.drawBitmap(tireR_bmp, null,tireRect_02, bitmapPaint);
			}
			
			
			break;
		// The blurred base takes the place of mainCarBmp. If setBluredBmp has not run, only the
		// body and tires appear.
		case MODE_EFFECT_SPEED:
			if(bluredBaseBmp!=null)
			canvas.drawBitmap(bluredBaseBmp, null,mainCarRect, bitmapPaint);
			if(bodyBmp!=null){
				canvas.drawBitmap(bodyBmp, null,mainCarRect, bitmapPaint);
			}
			if(bluredTireL!=null&&tireRect_01!=null){
				canvas.drawBitmap(bluredTireL, null,tireRect_01, bitmapPaint);
				canvas.drawBitmap(bluredTireR, null,tireRect_02, bitmapPaint);
			}
			break;
			
		// The three strips are drawn side by side with the widths set by setLimousineMode and
		// setLiMousineRect.
		case MODE_EFFECT_LIMOUSINE:
			
			
			if(mainBmp01!=null){
				canvas.drawBitmap(mainBmp01, null,mainCarRect01, bitmapPaint);
				
			}
			

			if(mainBmp02!=null){
				canvas.drawBitmap(mainBmp02, null,mainCarRect02, bitmapPaint);
				
			}
			
			if(mainBmp03!=null){
				canvas.drawBitmap(mainBmp03, null,mainCarRect03, bitmapPaint);
				
			}
			
			break;
		
		default:
			break;
		
		}
		
		
	}
	/**
	 * Returns true for every event so the view keeps receiving MOVE and UP after a DOWN. In each
	 * mode, DOWN hit-tests the handles, MOVE updates positions while touchFlg is set, and UP ends
	 * the drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float touchX=event.getX();
		float touchY=event.getY();
		switch(drawMode)
		{
		case MODE_DRAW_NOTHING:
			
			break;
			
		// The level marker only moves vertically. Its x stays at 3 marker radii, and its y is
		// clamped to the image. With an image top of 200, dragging to y = 150 leaves the marker at
		// 200.
		case MODE_BODY_LEVEL:
			switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				if(isTouched(touchX,touchY,markerRect_01,true)){
					touchedRect=markerRect_01;
					touchYdif=returnRectCenterY(touchedRect)-touchY;
					
					touchFlg=true;
				}
	        	
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if(touchFlg==true){

					float dif_y=touchY+touchYdif;
					if(dif_y<mainCarRect.top){
						dif_y=mainCarRect.top;
					}
					if(dif_y>mainCarRect.bottom)
					{
						dif_y=mainCarRect.bottom;
					}
					
					setMarkerposition(markerRadius*3, dif_y, touchedRect);
					
				}
	            break;
	        case MotionEvent.ACTION_UP:
	        	touchFlg=false;
	        	touchedRect=null;
	        	
	            break;
	        }
	        break;
	        
			// Corners are hit-tested in the order LU, LD, RU, RD, so when handles overlap the
			// first match in that order is grabbed.
			case MODE_EDIT_CUT:
				   switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	
			        	if(isTouched(touchX,touchY,cutMarkerRectLU,true)){
							touchedRect=cutMarkerRectLU;
							touchXdif=returnRectCenterX(touchedRect)-touchX;
							touchYdif=returnRectCenterY(touchedRect)-touchY;
							touchFlg=true;
						}
			        	else if(isTouched(touchX,touchY,cutMarkerRectLD,true)){
							touchedRect=cutMarkerRectLD;
							touchXdif=returnRectCenterX(touchedRect)-touchX;
							touchYdif=returnRectCenterY(touchedRect)-touchY;
							touchFlg=true;
						}
			        	else if(isTouched(touchX,touchY,cutMarkerRectRU,true)){
							touchedRect=cutMarkerRectRU;
							touchXdif=returnRectCenterX(touchedRect)-touchX;
							touchYdif=returnRectCenterY(touchedRect)-touchY;
							touchFlg=true;
						}
			        	else if(isTouched(touchX,touchY,cutMarkerRectRD,true)){
							touchedRect=cutMarkerRectRD;
							touchXdif=returnRectCenterX(touchedRect)-touchX;
							touchYdif=returnRectCenterY(touchedRect)-touchY;
							touchFlg=true;
						}
			        	
			            break;
			        case MotionEvent.ACTION_MOVE:
			        	if(touchFlg==true){

							// The dragged corner is clamped inside the image before the
							// minimum-size rule is applied.
							float dif_x=touchX+touchXdif;
							float dif_y=touchY+touchYdif;
							if(dif_x<mainCarRect.left){
								dif_x=mainCarRect.left;
							}
							
							if(dif_y<mainCarRect.top){
								dif_y=mainCarRect.top;
							}
							if(dif_x>mainCarRect.right){
								dif_x=mainCarRect.right;
							}
							
							if(dif_y>mainCarRect.bottom)
							{
								dif_y=mainCarRect.bottom;
							}
							// Minimum gap between adjacent crop corners: three marker radii, for
							// example 135 px on a 1000 px wide view.
							float line_len=(float)(width*MARKER_RATIO*3);
							
			            	
			            	// The dragged corner stays at least line_len from its horizontal and
			            	// vertical neighbours. The two corners adjacent to it then copy its x
			            	// or y, so the four corners always form a rectangle. For example, with
			            	// RU at x = 500 and line_len = 135, dragging LU to x = 420 stops it at
			            	// 365.
			            	if(touchedRect==cutMarkerRectLU)
			            	{
			            		float min=cutMarkerRectRU.centerX()-dif_x;
			            		if(min<line_len){
			            			dif_x=cutMarkerRectRU.centerX()-line_len;
			            		}
			            		min=cutMarkerRectLD.centerY()-dif_y;
			            		if(min<line_len){
			            			dif_y=cutMarkerRectLD.centerY()-line_len;
			            		}
			            		
			            		setMarkerposition(dif_x,dif_y,touchedRect);
			            		setMarkerposition(cutMarkerRectLU.centerX(),cutMarkerRectLD.centerY(),cutMarkerRectLD);
			            		setMarkerposition(cutMarkerRectRU.centerX(),cutMarkerRectLU.centerY(),cutMarkerRectRU);
			            		
			            	}
			            	else if(touchedRect==cutMarkerRectLD)
			            	{
			            		float min=cutMarkerRectRD.centerX()-dif_x;
			            		if(min<line_len){
			            			dif_x=cutMarkerRectRD.centerX()-line_len;
			            		}
			            		min=dif_y-cutMarkerRectLU.centerY();
			            		if(min<line_len){
			            			dif_y=cutMarkerRectLU.centerY()+line_len;
			            		}
			            		
			            		setMarkerposition(dif_x,dif_y,touchedRect);
			            		setMarkerposition(cutMarkerRectLD.centerX(),cutMarkerRectLU.centerY(),cutMarkerRectLU);
			            		setMarkerposition(cutMarkerRectRD.centerX(),cutMarkerRectLD.centerY(),cutMarkerRectRD);
			            		
			            	}
			            	else if(touchedRect==cutMarkerRectRU)
			            	{
			            		float min=dif_x-cutMarkerRectLU.centerX();
			            		if(min<line_len){
			            			dif_x=cutMarkerRectLU.centerX()+line_len;
			            		}
			            		min=cutMarkerRectRD.centerY()-dif_y;
			            		if(min<line_len){
			            			dif_y=cutMarkerRectRD.centerY()-line_len;
			            		}

			            		setMarkerposition(dif_x,dif_y,touchedRect);
			            		setMarkerposition(cutMarkerRectRU.centerX(),cutMarkerRectRD.centerY(),cutMarkerRectRD);
			            		setMarkerposition(cutMarkerRectLU.centerX(),cutMarkerRectRU.centerY(),cutMarkerRectLU);
			            		
			            	}
			            	else if(touchedRect==cutMarkerRectRD)
			            	{
			            		float min=dif_x-cutMarkerRectLD.centerX();
			            		if(min<line_len){
			            			dif_x=cutMarkerRectLD.centerX()+line_len;
			            		}
			            		min=dif_y-cutMarkerRectRU.centerY();
			            		if(min<line_len){
			            			dif_y=cutMarkerRectRU.centerY()+line_len;
			            		}
			            		
			            		setMarkerposition(dif_x,dif_y,touchedRect);
			            		setMarkerposition(cutMarkerRectRD.centerX(),cutMarkerRectRU.centerY(),cutMarkerRectRU);
			            		setMarkerposition(cutMarkerRectLD.centerX(),cutMarkerRectRD.centerY(),cutMarkerRectLD);
			            		
			            	}
			            	
			            	// The crop rect and the dimming path are rebuilt from the corner
			            	// centers after each move. The three-argument setMarkerposition calls
			            	// above have already requested the redraw.
			            	cutRect.set(cutMarkerRectLU.centerX(), cutMarkerRectLU.centerY(),
			            			cutMarkerRectRD.centerX(), cutMarkerRectRD.centerY());
			            	cutPath.reset();
							cutPath.addRect(mainCarRect, Path.Direction.CW);
							cutPath.addRect(cutRect, Path.Direction.CCW);
							
						}
			            break;
			        case MotionEvent.ACTION_UP:
			        	touchFlg=false;
			        	touchedRect=null;
			        	
			            break;
			        }
				   break;
			   
				// The radius handles are tested first, with the enlarged hit area, and the tire
				// circles second, at their exact radius. A handle on a tire's rim therefore wins
				// over the circle beneath it.
				case MODE_TIRE_POSITION:
					switch(event.getAction()) {
				     case MotionEvent.ACTION_DOWN:
				    	 
				    	 if(isTouched(touchX,touchY,tireMarkerRect_01,true)){
								touchedRect=tireMarkerRect_01;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchFlg=true;
							}
				    	 else if(isTouched(touchX,touchY,tireMarkerRect_02,true)){
								touchedRect=tireMarkerRect_02;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchFlg=true;
							
				    	 }
				    	 
				    	 else if(isTouched(touchX,touchY,tireRect_01,false)){
								touchedRect=tireRect_01;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							
				    	 }
				    	 
				    	 else if(isTouched(touchX,touchY,tireRect_02,false)){
								touchedRect=tireRect_02;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							
				    	 }
				    	 
				    	 
				         break;
				     case MotionEvent.ACTION_MOVE:
				    	 if(touchFlg==true){
								float dif_x=touchX+touchXdif;
				            	
				            	// The handle is held at least one marker radius to the right of
				            	// its tire center. The new radius is its horizontal distance from
				            	// that center, and the other tire's handle is moved to the same
				            	// radius, so both circles keep one size. With the center at 300
				            	// and a radius of 45, dragging to 310 puts the handle at 345 and
				            	// the radius at 45.
				            	if(touchedRect==tireMarkerRect_01)
				            	{
				            		if(markerRadius>dif_x-tireCenter_01.x )
				            		{
				            			dif_x=tireCenter_01.x+markerRadius;
				            		}
				            		
				            		
				            		setMarkerposition(dif_x,returnRectCenterY(tireMarkerRect_01),
				            				tireMarkerRect_01);
				            		
				            		tireRaduis=returnDistance(tireMarkerRect_01, tireCenter_01);
				            		setMarkerposition(tireCenter_02.x+tireRaduis,returnRectCenterY(tireMarkerRect_02),
				            				tireMarkerRect_02);
				            		setTireGuideRect();
				            		
				            	}
				            	
				            	else if(touchedRect==tireMarkerRect_02){
				            		if(markerRadius>dif_x-tireCenter_02.x)
				            		{
				            			dif_x=tireCenter_02.x+markerRadius;
				            		}
				            		setMarkerposition(dif_x,returnRectCenterY(tireMarkerRect_02),tireMarkerRect_02);
				            		
				            		
				            		tireRaduis=returnDistance(tireMarkerRect_02, tireCenter_02);
				            		setMarkerposition(tireCenter_01.x+tireRaduis,returnRectCenterY(tireMarkerRect_01),tireMarkerRect_01);
				            		setTireGuideRect();
				            		
				            		
				            	}
				            	
				            	else if(touchedRect==tireRect_01)
				            	{
				            		tireCenter_01.x=dif_x;
				            		tireCenter_01.y=touchY+touchYdif;
				            		setMarkerposition(tireCenter_01.x+tireRaduis,tireCenter_01.y,tireMarkerRect_01);
				            		
				            		setTireGuideRect();
				            		
				            		
				            	}
				            	
				            	else if(touchedRect==tireRect_02)
				            	{
				            		tireCenter_02.x=dif_x;
				            		tireCenter_02.y=touchY+touchYdif;
				            		setMarkerposition(tireCenter_02.x+tireRaduis,tireCenter_02.y,tireMarkerRect_02);
				            		
				            		setTireGuideRect();
				            		
				            		
				            	}

				            	invalidate();
								
							}
				         break;
				     case MotionEvent.ACTION_UP:
				    	 touchFlg=false;
				    	 touchedRect=null;
				         break;
				     }
				     break;
				     
				// Same handle-and-circle scheme as the tire mode, applied to the enlarged rects of
				// the wheel chosen by wheelAjustFrontFlg.
				case MODE_WHEEL_ADJUST:
					if(wheelAjustFrontFlg) 
					{
						
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							if(isTouched(touchX,touchY,zoomWheelMarker01,true))
							{
								touchedRect=zoomWheelMarker01;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,zoomWheelRect01,false))
							{
								touchedRect=zoomWheelRect01;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if(touchFlg)
							{
								float dif_x=touchX+touchXdif;
								if(touchedRect==zoomWheelMarker01)
								{
									// The handle is clamped at least one marker radius right of
									// the wheel center. setWheelGuideRect then resizes the zoomed
									// circle to the handle's distance. setTireGuideRect redraws
									// tireRect_0x from the unchanged tireCenter and tireRaduis
									// values.
									if(markerRadius>dif_x-zoomWheelRect01.centerX())
									{
										dif_x=zoomWheelRect01.centerX()+markerRadius;
									}
									setMarkerposition(dif_x,returnRectCenterY(zoomWheelMarker01),zoomWheelMarker01);
									setWheelGuideRect();
									setTireGuideRect();
								}
								else if(touchedRect==zoomWheelRect01){
									
									// The local width is half the circle's side and shadows the
									// field. The circle keeps its size, is recentered under the
									// finger, and its handle moves to the new right edge.
									float dif_y=touchY+touchYdif;
									float width=zoomWheelRect01.width()/2;
									zoomWheelRect01.set(dif_x-width, dif_y-width,dif_x+width, dif_y+width);
									setMarkerposition(zoomWheelRect01.right, zoomWheelRect01.centerY(),zoomWheelMarker01);
									
								}
								invalidate();
							}
							break;
							
						case MotionEvent.ACTION_UP:
							touchFlg=false;
				        	touchedRect=null;
				        	break;
						
						}
						
					}
					else{
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							if(isTouched(touchX,touchY,zoomWheelMarker02,true))
							{
								touchedRect=zoomWheelMarker02;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,zoomWheelRect02,false))
							{
								touchedRect=zoomWheelRect02;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if(touchFlg)
							{
								float dif_x=touchX+touchXdif;
								if(touchedRect==zoomWheelMarker02)
								{
									if(markerRadius>dif_x-zoomWheelRect02.centerX())
									{
										dif_x=zoomWheelRect02.centerX()+markerRadius;
									}
									setMarkerposition(dif_x,returnRectCenterY(zoomWheelMarker02),zoomWheelMarker02);
									setWheelGuideRect();
									setTireGuideRect();
								}
								else if(touchedRect==zoomWheelRect02){
									
									float dif_y=touchY+touchYdif;
									float width=zoomWheelRect02.width()/2;
									zoomWheelRect02.set(dif_x-width, dif_y-width,dif_x+width, dif_y+width);
									setMarkerposition(zoomWheelRect02.right, zoomWheelRect02.centerY(),zoomWheelMarker02);
									
								}
								invalidate();
							}
							break;
							
						case MotionEvent.ACTION_UP:
							touchFlg=false;
				        	touchedRect=null;
				        	break;
						
						}
					}
					
					break;
					
					// Corners are tested before the guide itself. The guide is hit-tested as a
					// circle of 1.2 times half its width around its center, so its corners may lie
					// outside its hit area.
					case MODE_BODY_POSITION:
						switch(event.getAction()) {
				     case MotionEvent.ACTION_DOWN:

				    	 if(isTouched(touchX,touchY,bodyPositionMarkerRectLU,true)){
								touchedRect=bodyPositionMarkerRectLU;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,bodyPositionMarkerRectLD,true)){
								touchedRect=bodyPositionMarkerRectLD;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,bodyPositionMarkerRectRU,true)){
								touchedRect=bodyPositionMarkerRectRU;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,bodyPositionMarkerRectRD,true)){
								touchedRect=bodyPositionMarkerRectRD;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
							else if(isTouched(touchX,touchY,bodyGuideRect,true)){
								touchedRect=bodyGuideRect;
								touchXdif=returnRectCenterX(touchedRect)-touchX;
								touchYdif=returnRectCenterY(touchedRect)-touchY;
								touchFlg=true;
							}
				         break;
				     case MotionEvent.ACTION_MOVE:
				    	 if(touchFlg==true){
				    		 float dif_x=touchX+touchXdif;
					            	float dif_y=touchY+touchYdif;
					            	
					            	
					            	// Smallest allowed side of the guide, three marker radii.
					            	// Unlike the crop, the corners are not clamped to the image
					            	// here.
					            	float min_len=(float)(width*MARKER_RATIO*3);
					            	
					            	if(touchedRect==bodyPositionMarkerRectLU)
					            	{
					            		
					            		float min=bodyPositionMarkerRectRU.centerX()-dif_x;
					            		if(min<min_len){
					            			dif_x=bodyPositionMarkerRectRU.centerX()-min_len;
					            		}
					            		min=bodyPositionMarkerRectLD.centerY()-dif_y;
					            		if(min<min_len){
				            			dif_y=bodyPositionMarkerRectLD.centerY()-min_len;
					            		}	
					            		// The four-argument calls skip redrawing. Only the last
					            		// update in each branch uses the three-argument form, so
					            		// each move requests a single invalidate.
					            		setMarkerposition(dif_x,dif_y,touchedRect,false);
					            		setMarkerposition(bodyPositionMarkerRectLU.centerX(),bodyPositionMarkerRectLD.centerY(),bodyPositionMarkerRectLD,false);
					            		setMarkerposition(bodyPositionMarkerRectRU.centerX(),bodyPositionMarkerRectLU.centerY(),bodyPositionMarkerRectRU);
					            		
					            		
					            	}
					            	else if(touchedRect==bodyPositionMarkerRectLD)
					            	{
					            		float min=bodyPositionMarkerRectRD.centerX()-dif_x;
					            		if(min<min_len){
					            			dif_x=bodyPositionMarkerRectRD.centerX()-min_len;
					            		}
					            		min=dif_y-bodyPositionMarkerRectLU.centerY();
					            		if(min<min_len){
				            			dif_y=bodyPositionMarkerRectLU.centerY()+min_len;
					            		}	
					            		setMarkerposition(dif_x,dif_y,touchedRect,false);
					            		setMarkerposition(bodyPositionMarkerRectLD.centerX(),bodyPositionMarkerRectLU.centerY(),bodyPositionMarkerRectLU,false);
					            		setMarkerposition(bodyPositionMarkerRectRD.centerX(),bodyPositionMarkerRectLD.centerY(),bodyPositionMarkerRectRD);
					            	
					            		
					            	}
					            	else if(touchedRect==bodyPositionMarkerRectRU)
					            	{
					            		float min=dif_x-bodyPositionMarkerRectLU.centerX();
					            		if(min<min_len){
					            			dif_x=bodyPositionMarkerRectLU.centerX()+min_len;
					            		}
					            		min=bodyPositionMarkerRectRD.centerY()-dif_y;
					            		if(min<min_len){
				            			dif_y=bodyPositionMarkerRectRD.centerY()-min_len;
					            		}	
					            		setMarkerposition(dif_x,dif_y,touchedRect,false);
					            		setMarkerposition(bodyPositionMarkerRectRU.centerX(),bodyPositionMarkerRectRD.centerY(),bodyPositionMarkerRectRD,false);
					            		setMarkerposition(bodyPositionMarkerRectLU.centerX(),bodyPositionMarkerRectRU.centerY(),bodyPositionMarkerRectLU);
					            		
					            		
					            	}
					            	else if(touchedRect==bodyPositionMarkerRectRD)
					            	{
					            		
					            		float min=dif_x-bodyPositionMarkerRectLD.centerX();
					            		if(min<min_len){
					            			dif_x=bodyPositionMarkerRectLD.centerX()+min_len;
					            		}
					            		min=dif_y-bodyPositionMarkerRectRU.centerY();
					            		if(min<min_len){
				            			dif_y=bodyPositionMarkerRectRU.centerY()+min_len;
					            		}	
					            		
					            		
					            		setMarkerposition(dif_x,dif_y,touchedRect,false);
					            		setMarkerposition(bodyPositionMarkerRectRD.centerX(),bodyPositionMarkerRectRU.centerY(),bodyPositionMarkerRectRU,false);
					            		setMarkerposition(bodyPositionMarkerRectLD.centerX(),bodyPositionMarkerRectRD.centerY(),bodyPositionMarkerRectLD);
					            		
					            	}
					            	
					            	else if(touchedRect==bodyGuideRect)
					            	{
					            		bodyGuideRect.set(dif_x-bodyGuideRect.width()/2,dif_y-bodyGuideRect.height()/2,
					            				dif_x+bodyGuideRect.width()/2,dif_y+bodyGuideRect.height()/2
					            				);
					            		
					            		setMarkerposition(touchedRect.left,touchedRect.top,bodyPositionMarkerRectLU,false);
					            		setMarkerposition(touchedRect.left,touchedRect.bottom,bodyPositionMarkerRectLD,false);
					            		setMarkerposition(touchedRect.right,touchedRect.bottom,bodyPositionMarkerRectRD,false);
					            		setMarkerposition(touchedRect.right,touchedRect.top,bodyPositionMarkerRectRU);
					            		
					            	}
					            	
					            	// After any drag the guide is rebuilt from the LU and RD
					            	// handle centers. For a whole-guide drag this reproduces the
					            	// same rect.
					            	bodyGuideRect.set(bodyPositionMarkerRectLU.centerX(), bodyPositionMarkerRectLU.centerY(),
					            			bodyPositionMarkerRectRD.centerX(), bodyPositionMarkerRectRD.centerY());
							
						}
				     
				         break;
				     case MotionEvent.ACTION_UP:
				    	 touchFlg=false;
				    	 touchedRect=null;
				         break;
				     }
						break;
			
		
		}
		return true;
	}
	
	

	/**
	 * Signed horizontal distance only: rect center x minus point x. It is negative when the rect
	 * lies left of the point. It serves as the tire radius because handles are placed to the right
	 * of the centers.
	 */
	private float returnDistance(RectF rect,PointF point){
		return returnRectCenterX(rect)-point.x;
		 
	}
	
	/**
	 * Restores default marker positions for the level, tire and body-guide modes; any other mode
	 * is left untouched.
	 */
	public void resetMarker()
	{
		float w,h;
		switch(drawMode){
		case MODE_BODY_LEVEL:
		setMarkerposition(markerRadius*3,height/2,markerRect_01);
		invalidate();
		break;
		
		// Tire centers go to 1/4 and 3/4 of the image width at half the view height, and the
		// radius comes from the first handle at 1/3. For an image 1200 px wide starting at 0, the
		// centers are at 300 and 900 and the radius is 400 - 300 = 100.
		case MODE_TIRE_POSITION:
			tireCenter_01.x=mainCarRect.left+mainCarRect.width()/4;
			tireCenter_01.y=height/2;
			tireCenter_02.x=mainCarRect.left+(mainCarRect.width()/4)*3;
			tireCenter_02.y=height/2;
			setMarkerposition(mainCarRect.left+mainCarRect.width()/3, height/2, tireMarkerRect_01);
			setMarkerposition((float)(mainCarRect.left+mainCarRect.width()*0.83), height/2, tireMarkerRect_02);
			tireRaduis=returnDistance(tireMarkerRect_01, tireCenter_01);
			setTireGuideRect();
			invalidate();
			break;
			
		// The guide becomes 70% of the image width, its height is that width times botyRatio, and
		// it is centered in the image. For a 1000x600 image and ratio 0.4, the guide is 700x280
		// and inset 150 px horizontally and 160 px vertically.
		case MODE_BODY_POSITION:
			
			w=mainCarRect.width()*0.7f;
			h=w*botyRatio;
			bodyGuideRect.set(mainCarRect.left+(mainCarRect.width()-w)/2,mainCarRect.top+(mainCarRect.height()-h)/2,
					mainCarRect.left+(mainCarRect.width()+w)/2,mainCarRect.top+(mainCarRect.height()+h)/2);
	        setMarkerposition(bodyGuideRect.left, bodyGuideRect.bottom, bodyPositionMarkerRectLD);
			setMarkerposition(bodyGuideRect.left, bodyGuideRect.top, bodyPositionMarkerRectLU);
			setMarkerposition(bodyGuideRect.right, bodyGuideRect.bottom, bodyPositionMarkerRectRD);
			setMarkerposition(bodyGuideRect.right, bodyGuideRect.top, bodyPositionMarkerRectRU);
			
			break;
		}
		
	}
	/**
	 * Euclidean distance between two points, computed in double and returned as float.
	 */
	public static float getDistance(float x1,float y1,float x2,float y2){
		Double dif_x=(double)Math.abs(x1-x2);
		Double dif_y=(double)Math.abs(y1-y2);
		
		return (float)Math.sqrt(dif_x*dif_x+dif_y*dif_y);
	}

	 

	/**
	 * Treats the rect as a circle centered on the rect with a radius of half its width. The test
	 * is strict. With circleFlg the radius is widened by MARKER_TOUCH_PLAY, so for a 90 px wide
	 * marker a touch 50 px from the center hits and one 54 px away does not.
	 */
	private boolean isTouched(float touchX,float touchY,RectF rect,boolean circleFlg){
		 
			float centerX=(rect.right+rect.left)/2;
			float centerY=(rect.top+rect.bottom)/2;
			float radius=(rect.right-rect.left)/2;
			 float touchRatio=1;
			if(circleFlg==true)
			{
				touchRatio=MARKER_TOUCH_PLAY;
			}
			if(getDistance(touchX, touchY, centerX, centerY)<(radius*touchRatio))
			{
				return true;
			}
			else {
				
				return false;
			}
		 
	}
	 /**
	  * Turns the rect into a square of side 2 × markerRadius centered on (x, y), requests a redraw
	  * and returns the same rect object.
	  */
	 private RectF setMarkerposition(float x,float y,RectF rect){
		 rect.set(x-markerRadius, y-markerRadius, x+markerRadius,y+markerRadius);
		invalidate();
		return rect;
	 }
	 /**
	  * Same placement, but the redraw is optional so that several marker moves can share one
	  * invalidate.
	  */
	 private RectF setMarkerposition(float x,float y,RectF rect,boolean invalidateFlg){
		 rect.set(x-markerRadius, y-markerRadius, x+markerRadius,y+markerRadius);
		 if(invalidateFlg)
		 {
			 invalidate();
		 }
		 
		return rect;
	 }
	 
	 private float returnRectCenterX(RectF rect){
		 float center=(rect.right+rect.left)/2;
		 return center;
	 }
	 
	 private float returnRectCenterY(RectF rect){
		 float center=(rect.top+rect.bottom)/2;
		 return center;
	 }
	 
	 
	/**
	 * Rebuilds both tire circles from their centers and the single shared radius.
	 */
	private void setTireGuideRect(){
		 tireRect_01.set(tireCenter_01.x-tireRaduis, tireCenter_01.y-tireRaduis,
				 tireCenter_01.x+tireRaduis,tireCenter_01.y+tireRaduis);
		 tireRect_02.set(tireCenter_02.x-tireRaduis, tireCenter_02.y-tireRaduis,
				 tireCenter_02.x+tireRaduis,tireCenter_02.y+tireRaduis);
		 invalidate();
	 }
	
	 /**
	  * The radius is the handle's horizontal distance from the wheel center. The circle is resized
	  * around its unchanged center. The clamp in onTouchEvent keeps this radius at least
	  * markerRadius.
	  */
	 private void setWheelGuideRect()
	 {
		 if(wheelAjustFrontFlg)
		 {
			 float radius=zoomWheelMarker01.centerX()-zoomWheelRect01.centerX();
			 zoomWheelRect01.set(zoomWheelRect01.centerX()-radius, zoomWheelRect01.centerY()-radius,
					 zoomWheelRect01.centerX()+radius, zoomWheelRect01.centerY()+radius);
		 }
		 else{
			 float radius=zoomWheelMarker02.centerX()-zoomWheelRect02.centerX();
			 zoomWheelRect02.set(zoomWheelRect02.centerX()-radius, zoomWheelRect02.centerY()-radius,
					 zoomWheelRect02.centerX()+radius, zoomWheelRect02.centerY()+radius);
			 
		 }
		
	 }
	 
	 /**
	  * Requires setMode(MODE_WHEEL_ADJUST) to have set the zoom ratios. Each wheel's displacement
	  * from the view center in the zoomed view, divided by its ratio, is added to tireCenter, and
	  * the zoomed diameter divided by the ratio gives the real radius. The view then switches to
	  * MODE_SHAKOCHO.
	  */
	 public void changeZoomRectTo(){
		 
		// For a ratio of 3, a zoomed circle 180 px wide centered 30 px right of the view center
		// gives a radius of 30 and moves the tire center 10 px right.
		float radius= zoomWheelRect01.width()/zoomUpRatio01/2;
		float x_dif= (zoomWheelRect01.centerX()-width/2)/zoomUpRatio01;
		float y_dif= (zoomWheelRect01.centerY()-height/2)/zoomUpRatio01;
		tireCenter_01.x+=x_dif;
		tireCenter_01.y+=y_dif;
		wheelRect01.set(tireCenter_01.x-radius, tireCenter_01.y-radius,
				 tireCenter_01.x+radius,tireCenter_01.y+radius);
		
		
		radius= zoomWheelRect02.width()/zoomUpRatio02/2;
		x_dif= (zoomWheelRect02.centerX()-width/2)/zoomUpRatio02;
		y_dif= (zoomWheelRect02.centerY()-height/2)/zoomUpRatio02;
		tireCenter_02.x+=x_dif;
		tireCenter_02.y+=y_dif;
		wheelRect02.set(tireCenter_02.x-radius, tireCenter_02.y-radius,
				 tireCenter_02.x+radius,tireCenter_02.y+radius);
		
		drawMode=MODE_SHAKOCHO;
		
		invalidate();
		
	 }
	 
	 
	 /**
	  * Maps a view x to a bitmap pixel column using the ratio of the bitmap width to the drawn
	  * width, then clamps it to [1, bitmap width - 1]. For a rect starting at 100 that is 500
	  * wide, and a 2000 px bitmap, the ratio is 4 and x = 350 maps to 1000.
	  */
	 private float returnTruePointX(float touchX){
			float ratio=mainCarBmp.getWidth()/mainCarRect.width();
			touchX=(touchX-mainCarRect.left)*ratio;
			 if(touchX<1)
			 {
				 touchX=1;
			 }
			 if(touchX>mainCarBmp.getWidth()-1)
			 {
				 touchX=mainCarBmp.getWidth()-1;
			 }
			
			return touchX;
		}
		
		/**
		 * Measures from the image top but scales with the same width-based ratio as the x mapping,
		 * so it relies on the bitmap being drawn at its own aspect ratio. The result is clamped to
		 * [1, bitmap height - 1].
		 */
		private float returnTruePointY(float position)
		{
			float ratio=mainCarBmp.getWidth()/mainCarRect.width();
			position=(position-mainCarRect.top)*ratio;
			if(position<1){
				position=1;
			}
			if(position>mainCarBmp.getHeight()-1)
			{
				position=mainCarBmp.getHeight()-1;
			}
			return position;
		}
		
		/**
		 * Returns a new rect with each edge mapped to bitmap pixels. The clamping can shrink a
		 * rect that extends past the image.
		 */
		private RectF returnTrueRect(RectF rectF)
		{
			RectF rect =new RectF();
			rect.set(returnTruePointX(rectF.left), returnTruePointY(rectF.top), 
					returnTruePointX(rectF.right), returnTruePointY(rectF.bottom));
			
			return rect;
		}
		
		private Rect returnTrueRect2(RectF rectF)
		{
			Rect rect =new Rect();
			rect.set((int)returnTruePointX(rectF.left), (int)returnTruePointY(rectF.top), 
					(int)returnTruePointX(rectF.right),(int) returnTruePointY(rectF.bottom));
			
			return rect;
		}
	 /**
	  * Stores the mode, then prepares that mode's state. Some branches redraw through
	  * setMarkerposition or an explicit invalidate. The rotate branch only resets the angle and
	  * requests no redraw.
	  */
	 public void setMode(byte mode){
		 drawMode=mode;
		 switch(drawMode)
		 {
		 // The guide and its handles come from setBodyType, so here only a redraw is requested.
		 case MODE_BODY_POSITION:
			 invalidate();
			 break;
		 
		 // Uses the same defaults as resetMarker for the tire mode: centers at 1/4 and 3/4 of the
		 // image width, and a radius of one twelfth of the image width.
		 case MODE_TIRE_POSITION:
				tireCenter_01.x=mainCarRect.left+mainCarRect.width()/4;
				tireCenter_01.y=height/2;
				tireCenter_02.x=mainCarRect.left+(mainCarRect.width()/4)*3;
				tireCenter_02.y=height/2;
				setMarkerposition(mainCarRect.left+mainCarRect.width()/3, height/2, tireMarkerRect_01);
				setMarkerposition((float)(mainCarRect.left+mainCarRect.width()*0.83), height/2, tireMarkerRect_02);
				tireRaduis=returnDistance(tireMarkerRect_01, tireCenter_01);
				setTireGuideRect();
				
			 
			 break;
		 
		 case MODE_BODY_LEVEL:
			 setMarkerposition(markerRadius*3,height/2,markerRect_01);
			
			 break;
			 
		 case MODE_SHAKOCHO:
			 path.addRect(tireRect_01.left,0,tireRect_01.right,
					 returnRectCenterY(tireRect_01),  Path.Direction.CW );
			 
			 path.addCircle(returnRectCenterX(tireRect_01),returnRectCenterY(tireRect_01), 
					 tireRect_01.width()/2, Path.Direction.CCW);
			 path.addArc(tireRect_01, 0.0f, 180.0f);
			 
			 path.addRect(tireRect_02.left,0,tireRect_02.right,
					 returnRectCenterY(tireRect_02),  Path.Direction.CW );
			 
			 path.addCircle(returnRectCenterX(tireRect_02),returnRectCenterY(tireRect_02), 
					 tireRect_02.width()/2, Path.Direction.CCW);
			 
			 path.addArc(tireRect_02, 0.0f, 180.0f);
			 break;
			 
		 // Starts each rotate session from 0 degrees, so the preview and rotateCarBmp begin
		 // unrotated.
		 case MODE_EDIT_ROTATE:
			 rotateAngle=0;
			 break;
			 
		 // Creates fresh corner rects at 1/6 and 5/6 of the image along each axis. For an image
		 // 600 wide starting at 0, the corners sit at x = 100 and x = 500. The dimming path is
		 // then built to match.
		 case MODE_EDIT_CUT:
			 cutMarkerRectLU=new RectF();
			 cutMarkerRectLD=new RectF();
			 cutMarkerRectRU=new RectF();
			 cutMarkerRectRD=new RectF();
			 cutRect=new RectF();
			 cutPath=new Path();
			 setMarkerposition(mainCarRect.left+mainCarRect.width()/6,mainCarRect.top+mainCarRect.height()/6, cutMarkerRectLU);
			 setMarkerposition(mainCarRect.left+mainCarRect.width()/6,mainCarRect.top+(mainCarRect.height()/6)*5, cutMarkerRectLD);
			 setMarkerposition(mainCarRect.left+(mainCarRect.width()/6)*5,mainCarRect.top+mainCarRect.height()/6, cutMarkerRectRU);
			 setMarkerposition(mainCarRect.left+(mainCarRect.width()/6)*5,mainCarRect.top+(mainCarRect.height()/6)*5, cutMarkerRectRD);
			 cutRect.set(cutMarkerRectLU.centerX(), cutMarkerRectLU.centerY(), cutMarkerRectRD.centerX(), cutMarkerRectRD.centerY());
			 
			 cutPath.reset();
			 cutPath.addRect(mainCarRect, Path.Direction.CW);
			 cutPath.addRect(cutRect, Path.Direction.CCW);
			 break;
			 
		 // For each wheel, the offset moves the wheel's center onto the image center. The ratio
		 // makes the wheel's zoomed height equal to two thirds of the image height. For an image
		 // 900 px tall and a wheel 100 px tall, the ratio is 6 and the zoomed wheel is 600 px
		 // tall.
		 case MODE_WHEEL_ADJUST:
			 
			 float x_dif01=mainCarRect.centerX()-wheelRect01.centerX();
			 float y_dif01=mainCarRect.centerY()-wheelRect01.centerY();
			 
			 float x_dif02=mainCarRect.centerX() -wheelRect02.centerX();
			 float y_dif02=mainCarRect.centerY()-wheelRect02.centerY();
			 
			 zoomUpRatio01=(float)(mainCarRect.height()/wheelRect01.height()/1.5);
			 zoomUpRatio02=(float)(mainCarRect.height()/wheelRect02.height()/1.5);
			 

			 // The image and its wheel get the same offset and are then scaled about the view
			 // center, so the wheel stays aligned with its own pixels. zoomRect mutates and
			 // returns the same object, so the reassignment keeps the instance.
			 zoomRect01.set(mainCarRect);
			 zoomRect01.offset(x_dif01, y_dif01);
			 
			 zoomRect01= zoomRect(zoomRect01, zoomUpRatio01);
			 
			 zoomRect02.set(mainCarRect);
			 zoomRect02.offset(x_dif02, y_dif02);
			 
			 zoomRect02= zoomRect(zoomRect02, zoomUpRatio02);
			 
			 
			 zoomWheelRect01.set(wheelRect01);
			 zoomWheelRect01.offset(x_dif01, y_dif01);
			 
			 zoomWheelRect01= zoomRect(zoomWheelRect01, zoomUpRatio01);
			 
			 zoomWheelRect02.set(wheelRect02);
			 zoomWheelRect02.offset(x_dif02, y_dif02);
			 
			 zoomWheelRect02= zoomRect(zoomWheelRect02, zoomUpRatio02);
			 
			 // Each radius handle starts on the right edge of its zoomed wheel, at the wheel's
			 // center height.
			 setMarkerposition(zoomWheelRect01.right, zoomWheelRect01.centerY(), zoomWheelMarker01);
			 setMarkerposition(zoomWheelRect02.right, zoomWheelRect02.centerY(), zoomWheelMarker02);
			 invalidate();
			 
			 break;
			 
		 }
		
	 }
	 
	 /**
	  * Switches the wheel-adjust mode to the other wheel and redraws. A drag in progress is not
	  * cancelled.
	  */
	 public void setWheelAjustFrontFlg(){
		 
		 wheelAjustFrontFlg=!wheelAjustFrontFlg;
		 
		 invalidate();
		 
	 }
	 
	 // Scales the rect in place around the center of the view.
	 private RectF zoomRect(RectF rect,float ratio){
		 // Uses the stored view size. For example, with width 1000 (center 500) and ratio 2, a
		 // left edge at 400 becomes (400 - 500) × 2 + 500 = 300.
		 float centerX=width/2;
		 float centerY=height/2;
		 rect.set((rect.left-centerX)*ratio+centerX, (rect.top-centerY)*ratio+centerY,
				 (rect.right-centerX)*ratio+centerX, (rect.bottom-centerY)*ratio+centerY);
		 return rect;
	 }
	 
	 /**
	  * Requires cutRect from setMode(MODE_EDIT_CUT). The crop is converted to bitmap pixels and
	  * cut with filtering. mainCarRect is left as it was, so the cropped bitmap is drawn into the
	  * previous rect until setMainCarRect is called.
	  */
	 public void cutMainCarBmp(){
		 
		 RectF cutRect2=returnTrueRect(cutRect);
		 
		 mainCarBmp=Bitmap.createBitmap(mainCarBmp, (int)cutRect2.left, (int)cutRect2.top,
				 (int)cutRect2.width(), (int)cutRect2.height(), null, true);
		 
		 invalidate();
		 
		 
	 }
	 
	 /**
	  * A true argument flips left-right with scale(-1, 1); false flips top-bottom with scale(1,
	  * -1). createBitmap with the matrix produces a new bitmap of the same size.
	  */
	 public void mirrorCarBmp(boolean yokomuki)
	 {
		 if(yokomuki){
		 Matrix matrix=new Matrix();
		 matrix.setScale(-1, 1);
		 mainCarBmp=Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(), mainCarBmp.getHeight(), matrix, false);
		 }
		 else{
			 Matrix matrix=new Matrix();
			 matrix.setScale(1, -1);
			 mainCarBmp=Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(), mainCarBmp.getHeight(), matrix, false);
			 
		 }
		 invalidate();
	 }
	 
	 /**
	  * Bakes rotateAngle into a new bitmap that has the view's aspect ratio at the source image's
	  * resolution. The image is drawn into the rect from ImageUtil.returnOpticalRectForContainter
	  * and rotated about that rect's center over a black background. No redraw is requested here.
	  */
	 public void rotateCarBmp(){
		 int bmpHeight=0,bmpWidth=0;
		 // When the image fills the view height, the output height equals the bitmap height and
		 // the width follows the view's aspect ratio. For a 1000x500 view and a 2000x1000 bitmap
		 // this gives 2000x1000. Otherwise the same scaling is driven by the width.
		 if(height==mainCarRect.height())
		 {
		 bmpHeight=(int)(height*(mainCarBmp.getHeight()/mainCarRect.height()));
		 bmpWidth=(int)(width*(bmpHeight/height));
		 }
		 else{
			 bmpWidth=(int)(width*(mainCarBmp.getWidth()/mainCarRect.width())); 
			 bmpHeight=(int)(height*(bmpWidth/width));
		 }
		 Bitmap bitmap=Bitmap.createBitmap(bmpWidth,bmpHeight,Bitmap.Config.ARGB_8888);
		 Canvas canvas=new Canvas(bitmap);
		 canvas.drawColor(Color.BLACK);
		 
		 RectF rect=ImageUtil.returnOpticalRectForContainter(mainCarBmp.getHeight(), mainCarBmp.getWidth(),
				 canvas.getHeight(),canvas.getWidth());
		 
		 canvas.rotate(rotateAngle,rect.centerX(),rect.centerY());
		 
		 canvas.drawBitmap(mainCarBmp, null,rect, bitmapPaint);
		 // The old bitmap is recycled, so any reference to it obtained earlier through
		 // returnmainBmp or getBaseBmp must not be drawn again.
		 mainCarBmp.recycle();
		 mainCarBmp=bitmap;
		 
	 }

	 /**
	  * Requires makeOverLayImage to have produced bodyBmp and the tire bitmaps. It composes the
	  * base, then the full-size body at the origin, then each tire scaled into its rect in bitmap
	  * pixels.
	  */
	 public Bitmap returnBitmapForSave(){
		 
		 Bitmap b=Bitmap.createBitmap(mainCarBmp.getWidth(),mainCarBmp.getHeight(),Bitmap.Config.ARGB_8888);
		 Canvas c=new Canvas(b);
		
		 c.drawBitmap(mainCarBmp, 0,0,bitmapPaint);
		 c.drawBitmap(bodyBmp, 0,0,bitmapPaint);
		
		 tireL_rect=returnTrueRect(tireRect_01);
		 tireR_rect=returnTrueRect(tireRect_02);
		 c.drawBitmap(tireL_bmp, null,tireL_rect, bitmapPaint);
		 
		 c.drawBitmap(tireR_bmp, null,tireR_rect, bitmapPaint);
		 
		 return b;
		 
	 }
	 
	 
	 
	 /**
	  * Multiplies every coordinate by ratio, about the origin. For example, (10, 20, 30, 40) with
	  * ratio 2 becomes (20, 40, 60, 80). copyFlg chooses between a new rect and changing the given
	  * one.
	  */
	 public RectF returnOpticalRect(RectF rect,float ratio,boolean copyFlg){
		 if(copyFlg){
			 
		 return new RectF(rect.left*ratio, rect.top*ratio, rect.right*ratio, rect.bottom*ratio);
		 }
		 else{
			 rect.set(rect.left*ratio, rect.top*ratio, rect.right*ratio, rect.bottom*ratio);
			 return rect;
		 }
		 
		
	 }
	 
	 /**
	  * Scales the point in place about the origin and returns the same object.
	  */
	 public PointF returenOpticalPoint(PointF point,float ratio){
		 point.set(point.x*ratio,point.y*ratio);
		 return point;
		 
		 
	 }
	 
	 /**
	  * Changes only the preview. The bitmap keeps its pixels until rotateCarBmp is called.
	  */
	 public void rotateCanvas(float angle){
		 
		 rotateAngle=angle;
		 invalidate();
		 
	 }
	 public Bitmap returnmainBmp(){
		 return mainCarBmp;
		 
	 }
	 public byte returnMode(){
		 return drawMode;
	 }
	 
	 /**
	  * Fields still reference a bitmap after it is recycled, and drawing a recycled bitmap on a
	  * Canvas throws. Release only images that will not be shown again.
	  */
	 public void safeRelease(Bitmap bmp){
		 if(bmp!=null){
			 
			 bmp.recycle();
		 }
	 }
	 
	 /**
	  * Recycles every bitmap the view holds, including bodyGuideBmp, which comes from outside.
	  * After this call the view should not draw again.
	  */
	 public void removeAllBmp(){
		 
			safeRelease(levelMarker);
			safeRelease(tireMarkerBmp);
			safeRelease(tireMarkerBmp2);
			safeRelease(tireGuideBmp);
			safeRelease(wheelGuideBmp);
			safeRelease(cutMarker01);
			safeRelease(cutMarker02);
			safeRelease(mainCarBmp);
			
			safeRelease(bodyGuideBmp);
			safeRelease(bodyPositionMarker01);
			safeRelease(bodyPositionMarker02);
			
			safeRelease(bodyBmp);
			safeRelease(tireL_bmp);
			safeRelease(tireR_bmp);
			
			safeRelease(mainBmp01);
			safeRelease(mainBmp02);
			safeRelease(mainBmp03);
			safeRelease(bodyBmp01);
			safeRelease(bodyBmp02);
			safeRelease(bodyBmp03);
			
			safeRelease(bluredTireR);
			safeRelease(bluredTireL);
			safeRelease(bluredBaseBmp);
			}
	 
	 /**
	  * Changes only the outline image; the guide's position and size stay as they are.
	  */
	 public void setBodyGuide(Bitmap bmp){
		 bodyGuideBmp=bmp; 
		 invalidate();
	 }
	 
	/**
	 * Must run before MODE_BODY_POSITION is drawn or touched. It creates a guide 70% of the image
	 * width with height ratioH × width, centered in the image, and places new corner handles on
	 * it. For a 1000 px wide image and ratioH 0.4, the guide is 700 × 280.
	 */
	public void setBodyType(String bodyT,Bitmap bitmap,float ratioH){
		
		
		float w=(mainCarRect.width()*0.7f);
		float h=w*ratioH;
	
		bodyGuideRect=new RectF(mainCarRect.left+(mainCarRect.width()-w)/2,mainCarRect.top+(mainCarRect.height()-h)/2,
				mainCarRect.left+(mainCarRect.width()+w)/2,mainCarRect.top+(mainCarRect.height()+h)/2);
	

		bodyPositionMarkerRectLD=new RectF();
		bodyPositionMarkerRectLU=new RectF();
		bodyPositionMarkerRectRD=new RectF();
		bodyPositionMarkerRectRU=new RectF();
	
	 
		setMarkerposition(bodyGuideRect.left, bodyGuideRect.bottom, bodyPositionMarkerRectLD);
		setMarkerposition(bodyGuideRect.left, bodyGuideRect.top, bodyPositionMarkerRectLU);
		setMarkerposition(bodyGuideRect.right, bodyGuideRect.bottom, bodyPositionMarkerRectRD);
		setMarkerposition(bodyGuideRect.right, bodyGuideRect.top, bodyPositionMarkerRectRU);
		bodyGuideBmp=bitmap;
		
		
		botyRatio=ratioH;
		
		bodyType=bodyT;
		
		// Stroke widths use integer division of getWidth(). A 1080 px view gives 3 for the white
		// line and 10, 5 and 3 for the halo strokes, and widths below 300 px give 0, which Android
		// draws as a hairline.
		whiteLinePaint=new Paint();
		whiteLinePaint.setStyle(Style.STROKE);
		whiteLinePaint.setAntiAlias(true);
		whiteLinePaint.setColor(Color.WHITE);
		whiteLinePaint.setStrokeWidth(getWidth()/300);
		blueBlurPaint01=new Paint();
		blueBlurPaint01.setStyle(Style.STROKE);
		blueBlurPaint01.setAntiAlias(true);
		// The color literal carries no alpha byte; setAlpha(100) on the next call supplies it.
		blueBlurPaint01.setColor(0x2560d8);
		blueBlurPaint01.setAlpha(100);
		blueBlurPaint01.setStrokeWidth(getWidth()/100);
		blueBlurPaint02=new Paint();
		blueBlurPaint02.setStyle(Style.STROKE);
		blueBlurPaint02.setAntiAlias(true);
		blueBlurPaint02.setColor(0x2560d8);
		blueBlurPaint02.setAlpha(100);
		blueBlurPaint02.setStrokeWidth(getWidth()/200);
		
		blueBlurPaint03=new Paint();
		blueBlurPaint03.setStyle(Style.STROKE);
		blueBlurPaint03.setAntiAlias(true);
		blueBlurPaint03.setColor(0x2560d8);
		blueBlurPaint03.setAlpha(100);
		blueBlurPaint03.setStrokeWidth(getWidth()/300);
	}
	
	public void setGuideMirrordFlg(boolean b){
		isGuideMirrordFlg=b;
	}
	
	public boolean getGuideMirrordFlg(){
		return isGuideMirrordFlg;
	}
	/**
	 * Requires setBodyType and the tire circles. It builds the outline mask, masks the base into
	 * bodyBmp and recycles the mask. Then it cuts each tire's square in bitmap pixels out of the
	 * base and trims it to a circle with ImageUtil.cutCircle.
	 */
	public void makeOverLayImage(){
		
		Bitmap mask=makeMask();
		
		bodyBmp=ImageUtil.createMaskedBmp(mainCarBmp, mask);
		mask.recycle();
		
		
		tireL_rect=returnTrueRect(tireRect_01);
		 tireR_rect=returnTrueRect(tireRect_02);
		 tireL_bmp=Bitmap.createBitmap(mainCarBmp, (int)tireL_rect.left, (int)tireL_rect.top,
				 (int)tireL_rect.width(), (int)tireL_rect.height());
		 tireR_bmp=Bitmap.createBitmap(mainCarBmp, (int)tireR_rect.left, (int)tireR_rect.top,
				 (int)tireR_rect.width(), (int)tireR_rect.height());
		
		 tireL_bmp=ImageUtil.cutCircle(tireL_bmp);
		 tireR_bmp=ImageUtil.cutCircle(tireR_bmp);
		
	}
	
	
	/**
	 * Produces a bitmap the size of the base, filled red, with the chosen body outline drawn over
	 * it with a blurred edge inside the guide rect, which is enlarged per body type.
	 */
	private Bitmap makeMask(){
		
		
		Bitmap mask=Bitmap.createBitmap(mainCarBmp.getWidth(), mainCarBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(mask);
		c.drawColor(Color.RED);
		
		
		Paint paint=new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		Bitmap bitmap=null;
		
		
		// The guide in bitmap pixels. The per-type margin below is added to every side of this
		// rect.
		RectF rect=returnTrueRect(bodyGuideRect);
		float titai=0;
		int bodyNum=0;
		// Maps the body type string to an index. A string that matches none leaves the index at 0,
		// and a null bodyType throws NullPointerException in this switch.
		switch(bodyType){
		case Cars.COMPACT:
			bodyNum=0; 
			break;
			
		case Cars.SEDAN:
			bodyNum=1;
			break;
			
			
		case Cars.HATCH_BACK:
			bodyNum=2;
			break;
			
		case Cars.MINIVAN:
			bodyNum=3;
			break;
			
		case Cars.SUV:
			bodyNum=4;
			break;
			
		case Cars.ONE_BOX:
			bodyNum=5;
			break;
			
		}
		
		// Each index selects an outline resource and a margin as a fraction of the guide height.
		// For a guide 400 px tall and index 1, the margin is 400 × 0.159 = 63.6 px per side. Any
		// other index falls back to the values of index 0.
		switch(bodyNum){
		case 0:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.conpact_c_true);
			titai=rect.height()*0.156f;
			break;
			
		case 1:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.sedan_c_true);
			titai=rect.height()*0.159f;
			break;
			
		case 2:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.hatch_c_true);
			titai=rect.height()*0.167f;
			break;
			
		case 3:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.minivan_c_true);
			titai=rect.height()*0.145f;
			break;
			
		case 4:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.suv_c_true);
			titai=rect.height()*0.137f;
			break;
			
		case 5:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.onebox_c_true);
			titai=rect.height()*0.125f;
			break;
			
		default:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.conpact_c_true);
			titai=rect.height()*0.156f;
			break;
			
		}
		rect.left=rect.left-titai;
		rect.top=rect.top-titai;
		rect.bottom=rect.bottom+titai;
		rect.right=rect.right+titai;
		 
		// Flips the outline left-right so it matches a car facing the other way.
		if(isGuideMirrordFlg)
		{
			Matrix matrix=new Matrix();
			 matrix.preScale(-1, 1);
			bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,false);
		}
		// The blur radius grows with the image: a 1200 px tall mask gives 1200 / 300 + 1 = 5,
		// using integer division.
		BlurMaskFilter blurMask=new BlurMaskFilter((mask.getHeight()/300)+1,BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(blurMask);
		
		c.drawBitmap(bitmap, null,rect, paint);
		
		return mask;
		
	}
	
	
	
	/**
	 * Delegates to ImageUtil.returnAverageColor on bodyBmp, so makeOverLayImage or setBodyBmp must
	 * have supplied it.
	 */
	public int returnBodyColor(){
	
		return ImageUtil.returnAverageColor(bodyBmp);
		
	}
	
	public Bitmap getBodyBmp(){return bodyBmp;}
	
	public void setBodyBmp(Bitmap b){
		bodyBmp=b;
	}
	
	/**
	 * Unlike setBmp, setBaseBmp requests no redraw.
	 */
	public Bitmap getBaseBmp(){ return mainCarBmp;}
	
	public void setBaseBmp(Bitmap b)
	{
		mainCarBmp=b;
	}
	
	
	/**
	 * Splits the base bitmap at the gap between the two tires in bitmap pixels. The left strip
	 * ends at the right edge of the leftmost tire, the middle strip spans to the left edge of the
	 * other tire, and the right strip takes the rest. For tire edges mapping to 600 and 1400 in a
	 * 2000 px bitmap, the strips are 600, 800 and 600 wide.
	 */
	public void setLimousineMode(){
		
		int left;
		int sa;
		
		// Compares the centers so the split works whichever tire rect lies on the left.
		if(tireRect_01.centerX()<tireRect_02.centerX()){
			left=(int)returnTruePointX(tireRect_01.right);
			sa=(int)returnTruePointX(tireRect_02.left)-(int)returnTruePointX(tireRect_01.right);
			// If the tires touch or overlap, a 20 px strip ending at the left tire's right edge
			// becomes the middle strip instead.
			if(sa<=0){
				left=left-20;
				sa=20;
				
			}
		}
		else{
			left=(int)returnTruePointX(tireRect_02.right);
			sa=(int)returnTruePointX(tireRect_01.left)-(int)returnTruePointX(tireRect_02.right);
			if(sa<=0){
				left=left-20;
				sa=20;
			}
		}
		
		int right=mainCarBmp.getWidth()-(left+sa);
		
		int bitmapHeight=mainCarBmp.getHeight();
		
		mainBmp01=Bitmap.createBitmap(mainCarBmp, 0, 0, left, bitmapHeight);
		mainBmp02= Bitmap.createBitmap(mainCarBmp, left, 0, sa, bitmapHeight);
		mainBmp03= Bitmap.createBitmap(mainCarBmp, left+sa, 0, right, bitmapHeight);
		
		
		
		int total=left+sa+right;
		// The three on-screen rects split mainCarRect in the same proportions as the bitmap
		// strips. Each later one starts 1 px left of the previous right edge so no gap shows.
		mainCarRect01=new RectF(mainCarRect.left,mainCarRect.top,mainCarRect.left+mainCarRect.width()*((float)left/(float)total),mainCarRect.bottom);
		mainCarRect02=new RectF(mainCarRect01.right-1,mainCarRect.top,mainCarRect01.right+mainCarRect.width()*((float)sa/(float)total)-1,mainCarRect.bottom);
		mainCarRect03=new RectF(mainCarRect02.right-1,mainCarRect.top,mainCarRect02.right+mainCarRect.width()*((float)right/(float)total)-1,mainCarRect.bottom);
		
		limousine_transformRange=mainCarRect02.width();
		
		
	}
	
	/**
	 * Requires setLimousineMode. The middle strip's width becomes (percent + 50)% of
	 * limousine_transformRange, so 50 keeps it unchanged, 0 halves it and 150 doubles it. The
	 * right strip is moved to follow, keeping its width.
	 */
	public void setLiMousineRect(int percent,boolean bmpDrawingFlg){
		
		mainCarRect02.set(mainCarRect02.left, mainCarRect02.top, mainCarRect02.left+limousine_transformRange*(((float)percent+50f)/100f),
				mainCarRect02.bottom);
		
		mainCarRect03.set(mainCarRect02.right, mainCarRect03.top,mainCarRect02.right+mainCarRect03.width(),mainCarRect03.bottom);
		
		// Spans the unscaled row of strips, which ImageUtil.returnOpticalRectForContainter then
		// fits into the view size.
		limousineRect.set(0, 0,
		mainCarRect01.width()+mainCarRect02.width()+mainCarRect03.width(), mainCarRect01.height());
		
		limousineRect=ImageUtil.returnOpticalRectForContainter(limousineRect.height(), limousineRect.width(), height, width);
		
		// Each strip is rescaled into the fitted row by its share of the total width, with the
		// same 1 px overlaps.
		float totalWidth=mainCarRect01.width()+mainCarRect02.width()+mainCarRect03.width();
		mainCarRect01.set(limousineRect.left,limousineRect.top,
				limousineRect.left+limousineRect.width()*(mainCarRect01.width()/totalWidth),limousineRect.bottom);
		mainCarRect02.set(mainCarRect01.right-1,limousineRect.top,
				mainCarRect01.right+limousineRect.width()*(mainCarRect02.width()/totalWidth)-1,limousineRect.bottom);
		mainCarRect03.set(mainCarRect02.right-1,limousineRect.top,
				mainCarRect02.right+limousineRect.width()*(mainCarRect03.width()/totalWidth)-1,limousineRect.bottom);
		// The middle strip's full width shrinks with the strips, so the next call stretches it
		// against the outer strips at the same scale and the result depends on percent alone.
		limousine_transformRange*=limousineRect.width()/totalWidth;
		
		// With bmpDrawingFlg false, the rects are updated without a redraw.
		if(bmpDrawingFlg){
			invalidate();
		}
		
	}
	
	/**
	 * Requires setLimousineMode, setLiMousineRect and bodyBmp. It renders the stretched result at
	 * the base bitmap's height, with width = height × the aspect of the on-screen row. For a row
	 * shown at 1500 × 500 and a bitmap 1000 tall, the output is 3000 × 1000.
	 */
	public void setLimousineOk(){
		
		int bitmapHeight=mainCarBmp.getHeight();
		int bitmapWidth=mainCarBmp.getWidth();
		
		int width2=(int)((float)bitmapHeight*(limousineRect.width()/limousineRect.height()));
		
		Bitmap b=Bitmap.createBitmap(width2,bitmapHeight,Bitmap.Config.ARGB_8888);
		
		
		Canvas c=new Canvas(b);
		// The middle strip's output width keeps its on-screen aspect at the bitmap's height. The
		// right strip takes whatever width remains.
		float sa=mainBmp02.getHeight()*(mainCarRect02.width()/mainCarRect02.height());
		RectF rect01=new RectF(0,0,mainBmp01.getWidth(),bitmapHeight);
		RectF rect02=new RectF(rect01.right-1,0,rect01.right+sa-1,bitmapHeight);
		RectF rect03=new RectF(rect02.right-1,0,width2,bitmapHeight);
		
		c.drawColor(Color.BLACK);
		c.drawBitmap(mainBmp01, null,rect01, bitmapPaint);
		c.drawBitmap(mainBmp02, null,rect02, bitmapPaint);
		c.drawBitmap(mainBmp03, null,rect03, bitmapPaint);
		
		mainCarBmp=b;
		
		// The body overlay is sliced at the same x positions and drawn into the same three rects,
		// so it stays aligned with the stretched base.
		bodyBmp01=Bitmap.createBitmap(bodyBmp,0, 0, mainBmp01.getWidth(), mainBmp01.getHeight());
		
		bodyBmp02=Bitmap.createBitmap(bodyBmp,mainBmp01.getWidth(), 0, mainBmp02.getWidth(), mainBmp02.getHeight());
		bodyBmp03=Bitmap.createBitmap(bodyBmp,mainBmp01.getWidth()+mainBmp02.getWidth(), 0, mainBmp03.getWidth(), mainBmp03.getHeight());
		
		Bitmap b2=Bitmap.createBitmap(width2,bitmapHeight,Bitmap.Config.ARGB_8888);
		Canvas c2=new Canvas(b2);
		
		c2.drawBitmap(bodyBmp01, null,rect01, bitmapPaint);
		c2.drawBitmap(bodyBmp02, null,rect02, bitmapPaint);
		c2.drawBitmap(bodyBmp03, null,rect03, bitmapPaint);
		bodyBmp=b2;
		
		
		// The new on-screen rect of the stretched image. The tire rects are remapped into it
		// below.
		RectF rect=ImageUtil.returnOpticalRectForContainter(bodyBmp.getHeight(),bodyBmp.getWidth(),height,width);
		
		// Positions are scaled by the ratio of new to old image height. The left tire is measured
		// from the left edge and the right tire from the right edge, because the stretch happens
		// between them.
		float y_1=(tireRect_01.centerY()-mainCarRect.top)*(rect.height()/mainCarRect.height())+rect.top;
		
		float x_01=(tireRect_01.centerX()-mainCarRect.left)*(rect.height()/mainCarRect.height())+rect.left;
		
		float y_2=(tireRect_02.centerY()-mainCarRect.top)*(rect.height()/mainCarRect.height())+rect.top;
		float x_02=rect.right-(mainCarRect.right-tireRect_02.centerX())*(rect.height()/mainCarRect.height());
		
		// Both tires get one radius scaled by the same height ratio, which keeps them equal in
		// size.
		float radius=(tireRect_01.width()*(rect.height()/mainCarRect.height()))/2;
		
		tireRect_01.set(x_01-radius, y_1-radius, x_01+radius, y_1+radius);
		tireRect_02.set(x_02-radius, y_2-radius, x_02+radius, y_2+radius);
		
		// mainCarRect is replaced by a new object here, unlike setMainCarRect, which stores a
		// caller's rect.
		mainCarRect=rect;
		
		
	}
	
	/**
	 * Paints the body overlay and the tire cut-outs permanently onto mainCarBmp. Creating the
	 * Canvas throws if mainCarBmp is immutable.
	 */
	public void addBodyOnBase(){
		
		Canvas c=new Canvas(mainCarBmp);
		if(bodyBmp!=null){
			c.drawBitmap(bodyBmp,0,0, bitmapPaint);
		}
		
		if(tireL_bmp!=null){
			c.drawBitmap(tireL_bmp, null,returnTrueRect(tireRect_01), bitmapPaint);
		}
		
		if(tireR_bmp!=null){
			c.drawBitmap(tireR_bmp, null,returnTrueRect(tireRect_02), bitmapPaint);
		}
		
		
	}
	/**
	 * Radial-blur versions of the tires and the base, produced by setBluredBmp and shown in
	 * MODE_EFFECT_SPEED.
	 */
	private Bitmap bluredTireR,bluredTireL,bluredBaseBmp;
	public Bitmap getBluredBaseBmp(){return bluredBaseBmp;}
	/**
	 * Needs the tire cut-outs from makeOverLayImage. The level is passed to the ImageUtil blur
	 * routines. Earlier blurred bitmaps held in these fields are replaced, not recycled.
	 */
	public void setBluredBmp(int level){
		
		bluredTireR=ImageUtil.returnRadialBlurBmp(tireR_bmp, level);
		bluredTireL=ImageUtil.returnRadialBlurBmp(tireL_bmp, level);
		bluredBaseBmp=ImageUtil.doRadialBlur(mainCarBmp, 2,0, 40,isGuideMirrordFlg,level);
		invalidate();
	}
	
	/**
	 * The tire fields now refer to the blurred bitmap objects themselves, so a later
	 * cancelSpeedMode would also recycle the tires in use.
	 */
	public void speedModeOK(){
		
		tireL_bmp=bluredTireL;
		tireR_bmp=bluredTireR;
		
		
	}
	
	/**
	 * Recycles the blurred bitmaps, but the fields keep their references, so MODE_EFFECT_SPEED
	 * should not be drawn afterwards until setBluredBmp runs again.
	 */
	public void cancelSpeedMode(){
		
		safeRelease(bluredBaseBmp);
		safeRelease(bluredTireL);
		safeRelease(bluredTireR);
	}
	
	
	public static final int BLUR_HIGH=100;
	public static final int BLUR_MID=101;
	public static final int BLUR_LOW=102;
}
