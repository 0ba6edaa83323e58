/*
 * Help view that draws a single help page, loaded at construction and fitted into the view by
 * ImageUtil on every draw. releaseAllBmp recycles that bitmap, so the view must not be drawn
 * afterwards.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class HowToView3 extends View {
	boolean drawInitializeFlg = false;
	
	Bitmap wheelHelp04_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page05);
	RectF drawRect;
    Paint pen;       	
    
	public HowToView3(Context context) {
		super(context);
		drawRect = new RectF();
	    pen =new Paint();
	    pen.setFilterBitmap(true);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		
        // drawInitializeFlg stays false in this class, so the rectangle is recomputed from the
        // current size on every draw and follows any resize.
        if (!drawInitializeFlg) {
			drawRect = ImageUtil.returnOpticalRectForContainter(wheelHelp04_Bmp.getHeight(), wheelHelp04_Bmp.getWidth(),
					this.getHeight(), this.getWidth());
			
        }
		
        canvas.drawBitmap(wheelHelp04_Bmp, null, drawRect,pen);

    }
   
    private void safeRelease(Bitmap bmp){
    	if (bmp!=null) {
			bmp.recycle();
		}
    }
    
    public void releaseAllBmp(){
    	safeRelease(wheelHelp04_Bmp);
    }
}
