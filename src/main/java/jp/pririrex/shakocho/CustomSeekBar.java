/*
 * Seek bar that paints a gradient track behind the standard drawing. Depending on the mode, the
 * track shows hues, saturation or brightness around a given hue. setMode picks the gradient, then
 * setColor builds it from the current view size into the shared paint and rect that onDraw uses.
 * So setColor must run after layout, and again whenever the hue or the size changes.
 */
package jp.pririrex.shakocho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {
    public RectF rect;
    public int mode;
    public Paint pen;
    
    /**
     * Mode codes compared against mode in setColor; any other value leaves the paint's shader
     * unchanged and only updates the rect.
     */
    public static int MODE_HUE = 10;
    public static int MODE_SAT = 11;
    public static int MODE_VAL = 12;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new RectF();
        pen = new Paint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawRect(rect, pen);
        super.onDraw(canvas);
    }

    /**
     * Wraps hue once into 0 to 360, so -20 becomes 340 and 380 becomes 20; values more than one
     * extra turn away are passed on unwrapped. The colour has full saturation and full brightness.
     */
    public int getColorFromHue(int hue) {
        if (hue < 0) hue = 360 + hue;
        if (hue > 360) hue = hue - 360;
      float[] hsv = { hue, 1,1};
      return Color.HSVToColor(hsv);
    }
    
    /**
     * Same hue wrapping, at the given saturation and half brightness.
     */
    public int getColorFromHue(int hue,float saturation) {
        if (hue < 0) hue = 360 + hue;
        if (hue > 360) hue = hue - 360;
      float[] hsv = { hue, saturation,0.5f};
      return Color.HSVToColor(hsv);
    }
    
    public int getColorFromHue(int hue,float saturation,float value) {
        if (hue < 0) hue = 360 + hue;
        if (hue > 360) hue = hue - 360;
      float[] hsv = { hue, 0,1};
      return Color.HSVToColor(hsv);
    }    
    
    /**
     * Full saturation at the given brightness; a value of 0 yields black.
     */
    public int getColorFromHueandValue(int hue,float value) {
        if (hue < 0) hue = 360 + hue;
        if (hue > 360) hue = hue - 360;
      float[] hsv = { hue, 1,value};
      return Color.HSVToColor(hsv);
    }    
    
    

    public void setColor(int hue) {
        if (mode==MODE_HUE) {
	        // Nineteen stops in 20 degree steps from hue-180 to hue+180, so the chosen hue sits at
	        // the centre of the track; hue 30 spans -150 to 210, and -150 wraps to 210.
	        int[] gradColors =
	        new int[]{
	    getColorFromHue(hue - 180),
	    getColorFromHue(hue - 160),
	    getColorFromHue(hue - 140),
	    getColorFromHue(hue - 120),
	    getColorFromHue(hue - 100),
	    getColorFromHue(hue - 80),
	    getColorFromHue(hue - 60),
	    getColorFromHue(hue - 40),
	    getColorFromHue(hue - 20),
	    getColorFromHue(hue),
	    getColorFromHue(hue + 20),
	    getColorFromHue(hue + 40),
	    getColorFromHue(hue + 60),
	    getColorFromHue(hue + 80),
	    getColorFromHue(hue + 100),
	    getColorFromHue(hue + 120),
	    getColorFromHue(hue + 140),
	    getColorFromHue(hue + 160),
	    getColorFromHue(hue + 180)};
	    
	        float rate = this.getResources().getDisplayMetrics().density;
	        // The gradient line runs from 10 dp in from the left to 10 dp in from the right,
	        // across a band 4 dp tall centred vertically; density converts dp to pixels.
	        float y1 = this.getHeight()/2-rate*2;
	        float y2 = this.getHeight()/2+rate*2;
	        float x1 = rate * 10;
	        float x2 = this.getWidth() - rate * 10;
	        Shader shader = new LinearGradient(x1, y1, x2, y2, gradColors, null, Shader.TileMode.CLAMP);
	        pen.setShader(shader);
	        pen.setAlpha(175);
        }else if (mode==MODE_SAT) {
	        // Runs from mid grey (zero saturation, half brightness) to the fully saturated hue.
	        int[] gradColors =
	        new int[]{getColorFromHue(hue,0),getColorFromHue(hue)};
	    
	        float rate = this.getResources().getDisplayMetrics().density;
	        float y1 = this.getHeight()/2-rate*2;
	        float y2 = this.getHeight()/2+rate*2;
	        float x1 = rate * 10;
	        float x2 = this.getWidth() - rate * 10;
	        Shader shader = new LinearGradient(x1, y1, x2, y2, gradColors, null, Shader.TileMode.CLAMP);
	        pen.setShader(shader);
	        pen.setAlpha(175);
        }else if (mode==MODE_VAL) {
	        int[] gradColors =
	        new int[]{getColorFromHueandValue(hue,0),getColorFromHue(hue),getColorFromHue(hue,0,0)};
	    
	        float rate = this.getResources().getDisplayMetrics().density;
	        float y1 = this.getHeight()/2-rate*2;
	        float y2 = this.getHeight()/2+rate*2;
	        float x1 = rate * 10;
	        float x2 = this.getWidth() - rate * 10;
	        Shader shader = new LinearGradient(x1, y1, x2, y2, gradColors, null, Shader.TileMode.CLAMP);
	        pen.setShader(shader);
	        pen.setAlpha(175);
        }
        float rate = this.getResources().getDisplayMetrics().density;
        // Same band that the gradient spans, so the shader fills the rect edge to edge; invalidate
        // makes onDraw repaint with it.
        rect.set(rate * 10, this.getHeight()/2-rate*2, this.getWidth() - rate * 10, this.getHeight()/2+rate*2);
        invalidate();
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

}
