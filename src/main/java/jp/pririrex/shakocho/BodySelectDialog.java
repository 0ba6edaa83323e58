/*
 * Shows a dialog of six car-body buttons sized from a width and height the caller passes in.
 * Tapping a button reports that button's body-type string to the listener and closes the dialog.
 * onCreate inflates the layout, splits the height among three rows, tags each button with a Cars
 * constant and hands the full size to the root layout, which applies it later when the window
 * gains focus.
 */
package jp.pririrex.shakocho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class BodySelectDialog extends Dialog implements View.OnClickListener{
	private Activity activity;

	private float myWidth = 0;
	private float myHeight = 0;

	private View content;
	
	private OnBodySelectListener mListener;

	/**
	 * Callback that receives one of the Cars body-type strings.
	 */
	public interface OnBodySelectListener{
		public void bodySelect(String stockName);
	}
	
	public BodySelectDialog(Context context,OnBodySelectListener listener,float width,float height) {
		super(context);
		mListener = listener;
		
		myWidth = width;
		myHeight = height;
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

	/**
	 * Each button's tag is a Cars string set in onCreate, so the second button sends "SEDAN"; a
	 * view with no tag would throw here.
	 */
	public void onClick(View v) {
		String tagString = v.getTag().toString();
		mListener.bodySelect(tagString);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = mInflater.inflate(R.layout.dialog_body_select, null);

		CustomRelativeLayout root = content.findViewById(R.id.root);
		LinearLayout row1 = content.findViewById(R.id.row1);
		LinearLayout row2 = content.findViewById(R.id.row2);
		LinearLayout row3 = content.findViewById(R.id.row3);
		
		Log.d("test",myHeight+"");
		root.requestLayout();
		
		// Rows take one fifth, four tenths and four tenths of the height, so a height of 500 gives
		// 100, 200 and 200 pixels, which adds up to the full height.
		row1.getLayoutParams().height = (int) (myHeight/5.0f);
		row1.requestLayout();
		row2.getLayoutParams().height = (int) ((myHeight/10.0f)*4.0f);
		row2.requestLayout();
		row3.getLayoutParams().height = (int) ((myHeight/10.0f)*4.0f);
		row3.requestLayout();
		
		PressableImageView compact = content.findViewById(R.id.btn1);
		compact.setOnClickListener(this);
		compact.setTag(Cars.COMPACT);
		
		PressableImageView sedan = content.findViewById(R.id.btn2);
		sedan.setOnClickListener(this);
		sedan.setTag(Cars.SEDAN);
		
		PressableImageView hatchBack = content.findViewById(R.id.btn3);
		hatchBack.setOnClickListener(this);
		hatchBack.setTag(Cars.HATCH_BACK);
		
		PressableImageView minivan = content.findViewById(R.id.btn4);
		minivan.setOnClickListener(this);
		minivan.setTag(Cars.MINIVAN);
		
		PressableImageView suv = content.findViewById(R.id.btn5);
		suv.setOnClickListener(this);
		suv.setTag(Cars.SUV);
		
		PressableImageView oneBox = content.findViewById(R.id.btn6);
		oneBox.setOnClickListener(this);
		oneBox.setTag(Cars.ONE_BOX);
	    
		// The size is only stored here; CustomRelativeLayout applies it and becomes visible when
		// the window gains focus.
		root.setWidthHeight((int)myWidth, (int)myHeight);
	    
	    setContentView(content);
		
	}

    
}
