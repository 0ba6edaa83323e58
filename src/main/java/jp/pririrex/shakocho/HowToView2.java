/*
 * Help view that loads a set of help-page bitmaps chosen by an action string and draws one of them
 * according to the current page number. "MAIN" loads pages two to four, "EFFECTS" loads page two
 * plus three images kept in the fields numbered five to seven, and any other action loads none.
 * setpageNum selects the page but does not redraw by itself.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class HowToView2 extends View {
	boolean drawInitializeFlg = false;
	/**
	 * Page 2 is shown first; pages 3 and 4 have bitmaps only for "MAIN", and the HELP codes only
	 * for "EFFECTS".
	 */
	int pageNum = 2;
	Bitmap help02_Bmp;
	Bitmap help03_Bmp;
	Bitmap help04_Bmp;
	Bitmap help05_Bmp;
	Bitmap help06_Bmp;
	Bitmap help07_Bmp;
	
	RectF drawRect;
    Paint pen;   
    Paint halfPen;
    
    /**
     * Page codes for setpageNum; codes 7 through 10 all show the same image.
     */
    public static final int HELP_BODY_SETTING = 5;
    public static final int HELP_TIRE_SETTING = 6;
    public static final int HELP_EFFECTS = 7;
    public static final int HELP_LIMOUSINE = 8;
    public static final int HELP_SPEED = 9;
    public static final int HELP_COLOR = 10;    
	
	public HowToView2(Context context,String action) {
		super(context);
		
		// equals is called on action, so a null action throws.
		if (action.equals("MAIN")) {
			help02_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page02);
			help03_Bmp  = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page03);
			help04_Bmp  = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page04);
			
		}else if (action.equals("EFFECTS")) {
			help02_Bmp  = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page02);
			help05_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page06);
			help06_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page07);
			help07_Bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.help_page08);
		}
		drawRect = new RectF();
	    pen =new Paint();
	    pen.setFilterBitmap(true);
	    halfPen = new Paint();
	    halfPen.setColor(0xFF000000);
	    halfPen.setAlpha(200);
	    
	    
	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		
        // Every page is drawn into the rectangle fitted to help02_Bmp, which both actions load.
        if (!drawInitializeFlg){
			drawRect = ImageUtil.returnOpticalRectForContainter(help02_Bmp.getHeight(), help02_Bmp.getWidth(),
					this.getHeight(), this.getWidth());
			
        }
        // A page number with no matching case draws nothing.
        switch (pageNum) {
		case 2:
	        canvas.drawBitmap(help02_Bmp, null, drawRect,pen);
			break;
			
		case 3:
	        canvas.drawBitmap(help03_Bmp, null,drawRect,pen);
			break;
			
		case 4:
	        canvas.drawBitmap(help04_Bmp, null, drawRect,pen);
			break;
		
		case HELP_BODY_SETTING:
	        canvas.drawBitmap(help05_Bmp, null, drawRect,pen);
			break;
		case HELP_TIRE_SETTING:
	        canvas.drawBitmap(help06_Bmp, null, drawRect,pen);
			break;
		case HELP_EFFECTS:
	        canvas.drawBitmap(help07_Bmp, null,drawRect,pen);
			break;
		case HELP_LIMOUSINE:
	        canvas.drawBitmap(help07_Bmp, null,drawRect,pen);
			break;	
		case HELP_SPEED:
	        canvas.drawBitmap(help07_Bmp, null,drawRect,pen);
			break;
		case HELP_COLOR:
	        canvas.drawBitmap(help07_Bmp, null, drawRect,pen);
			break;		
		}
    }
   
    public void setpageNum(int num){
    	pageNum = num;
    }
    
    private void safeRelease(Bitmap bmp){
    	if (bmp!=null) {
			bmp.recycle();
		}
    }
    
    /**
     * Recycles every loaded page and skips the null fields of pages that were never loaded; the
     * view must not draw after this.
     */
    public void releaseAllBmp(){
    	safeRelease(help02_Bmp);
    	safeRelease(help03_Bmp);
    	safeRelease(help04_Bmp);
    	safeRelease(help05_Bmp);
    	safeRelease(help06_Bmp);
    	safeRelease(help07_Bmp);
    }
	
}
