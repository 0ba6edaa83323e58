/*
 * Rectangle that draws a wheel bitmap inside its bounds with a faint mirrored reflection beneath
 * it, plus a small grey dot when marked as original. setState must be called after the bounds
 * change, because it derives the image and reflection rectangles from them. draw paints the bitmap
 * dimmed while it is touched. recycleWheelBmp recycles the bitmap and clears the field, so later
 * draws skip it.
 */
package jp.pririrex.shakocho;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class WheelRect extends RectF{
	private Bitmap wheelBmp;
	private RectF mainRect;
	private RectF reflectRect;
	Paint pen;   
	Paint refPen;   
	
	private int wheelNum = 0;
	private int positionNum = 0;
	boolean touchedFlg ;
	Paint originalPen;
	
	String fname = null;
	boolean originalFlg;
	
	public WheelRect() {
		pen =new Paint();
		pen.setFilterBitmap(true);
		refPen =new Paint();
		refPen.setFilterBitmap(true);
		// Alpha 40 of 255; this same faint paint draws both the reflection and the touched state.
		refPen.setAlpha(40);
		mainRect = new RectF();
		reflectRect = new RectF();
		originalPen = new Paint();
		originalPen.setAntiAlias(true);
		originalPen.setColor(Color.DKGRAY);
	}
	
	public void draw(Canvas canvas) {
		if(wheelBmp!=null){
			if (touchedFlg) {
				canvas.drawBitmap(wheelBmp, null, mainRect,refPen);
			}else{
				canvas.drawBitmap(wheelBmp, null, mainRect,pen);
			}
			
			// Draw the mirrored reflection below the wheel
			canvas.scale(1, -1, reflectRect.centerX(), reflectRect.centerY());
			canvas.drawBitmap(wheelBmp, null, reflectRect,refPen);
			// Scaling by -1 again about the same centre undoes the flip, so later drawing is
			// upright.
			canvas.scale(1, -1, reflectRect.centerX(), reflectRect.centerY());
		}
		if(originalFlg){
			canvas.drawCircle(left + (width()/10), top+(width()/10), width()/20, originalPen);
		}
	}
	public void setBitmap(Bitmap bmp){
		wheelBmp = bmp;
	}
	public void setState(){
		// The image is a square inset by a fifteenth of the width on each side; a width of 150 at
		// left 0, top 0 gives 10,10 to 140,140, and the reflection spans y 140 to 270.
		mainRect.set(left + (width()/15), top+(width()/15), right - (width()/15), top + width() - (width()/15));
		reflectRect.set(left + (width()/15), top + width() - (width()/15), right - (width()/15), top + width()*2 - (width()/5));
		        
	}
	
	public PointF getCircleCentor(){
		// The centre sits half a width below the top, which matches the square image area rather
		// than the rect's full height.
		PointF circleCentor =  new PointF(centerX(), top+((right - left)/2));
		return circleCentor;
	}	
	
	public void setTouched(boolean flg){
		touchedFlg = flg;
	}
	
	public Bitmap getBitmap(){
		return wheelBmp ;
	}	
	
	public void setIsOriginal(boolean orifinal){
		originalFlg = orifinal;
	}
	public boolean getIsOriginal(){
		return originalFlg;
	}	
	
	public void setFname(String fname){
		this.fname = fname;
	}
	
	public String getFname(){
		return fname;
	}	
	
	public void recycleWheelBmp(){
		if (wheelBmp!=null) {
			wheelBmp.recycle();
			wheelBmp = null;
		}
	}
 
}
