/*
 * Relative layout that stays invisible until its window gains focus, then resizes itself to a
 * stored width and height. Callers should call setWidthHeight before focus arrives; otherwise the
 * constructor's default of 200 by 100 is applied.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	public int myWidth = 50;
	public int myHeight = 50;
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVisibility(View.INVISIBLE);
		
		myWidth = 200;
		myHeight = 100;
	}

	public void setWidthHeight(int w,int h){
		this.myWidth = w;
		this.myHeight = h;
	}
	
    // Apply the stored size once the window is ready, then show the layout
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.getLayoutParams().width = myWidth;
        this.getLayoutParams().height = myHeight;
        this.setVisibility(View.VISIBLE);
        
    }
	
}
