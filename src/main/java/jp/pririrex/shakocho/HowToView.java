/*
 * Full-screen view that dims the screen with a translucent black fill and draws the first help
 * page on top. reInisialize must run once the view has a size, because it builds the image
 * rectangle from getWidth and getHeight. releaseAllBmp recycles the bitmap, after which the view
 * must not be drawn.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class HowToView extends View {
	boolean drawInitializeFlg = false;
	/**
	 * Decoded when the view is created; field initializers run after super(context), so getContext
	 * is already set.
	 */
	Bitmap help01_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page01);
	RectF drawRect;
    Paint pen;   
    Paint halfPen;
    
	
	public HowToView(Context context) {
		super(context);
		drawRect = new RectF();
	    pen =new Paint();
	    pen.setFilterBitmap(true);
	    halfPen = new Paint();
	    // Black at alpha 200 of 255 darkens what lies beneath without fully hiding it.
	    halfPen.setColor(0xFF000000);
	    halfPen.setAlpha(200);
	}
	
	public void reInisialize(){
		float w = getWidth();
		float h = getHeight();
		
		double imageRatio = 0.53;
		
		float drawHeight = (float)(w*imageRatio);
		float startY = (h - drawHeight)/2;
		float endY = (h + drawHeight)/2;
		drawRect.set(0, startY,getWidth(),endY); 
		Log.d("test","height"+startY);
		
		
		drawRect = ImageUtil.returnOpticalRectForContainter(help01_Bmp.getHeight(), help01_Bmp.getWidth(),
				this.getHeight(), this.getWidth());
		invalidate();
	    
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(halfPen);
        canvas.drawBitmap(help01_Bmp, null, drawRect,pen);
    }
    
    private void safeRelease(Bitmap bmp){
    	if (bmp!=null) {
			bmp.recycle();
		}
    }
    
    public void releaseAllBmp(){
    	safeRelease(help01_Bmp);
    }	
}
