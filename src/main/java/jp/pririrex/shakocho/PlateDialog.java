/*
 * Dialog with a close button and a download button, sized from a width and height given by the
 * caller. onCreate sizes the buttons to a fifth of the height and passes the full size to the root
 * layout. onClick dismisses the dialog and, for download, opens a store listing through the host
 * activity. The context must be an Activity, because the constructor casts it.
 */
package jp.pririrex.shakocho;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class PlateDialog extends Dialog implements View.OnClickListener{
	
	private float myWidth = 0;
	private float myHeight = 0;

	
	Activity activity;
	public PlateDialog(Context context,float width,float height) {
		super(context,R.style.Theme_CustomDialog);
		myWidth = width;
		myHeight = height;
		activity =(Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = mInflater.inflate(R.layout.plate_dialog, null);

		CustomRelativeLayout root = content.findViewById(R.id.root2);
		
		PressableImageView close = content.findViewById(R.id.close);
		close.setOnClickListener(this);
		// These tags are the keys that onClick matches.
		close.setTag("CLOSE");
		PressableImageView download = content.findViewById(R.id.download);
		download.setOnClickListener(this);
		download.setTag("DOWNLOAD");
		
		close.requestLayout();
		// The close button is square, a fifth of the height on each side, so a height of 400 gives
		// 80 by 80; the download button only gets the height.
		close.getLayoutParams().height = (int) (myHeight/5.0f);
		close.getLayoutParams().width = (int) (myHeight/5.0f);
		close.requestLayout();
		
		download.requestLayout();
		download.getLayoutParams().height = (int) (myHeight/5.0f);
		download.requestLayout();
		
		root.setWidthHeight((int)myWidth, (int)myHeight);
		// The root is shown at once, and the stored size is applied on the next window focus
		// change.
		root.setVisibility(View.VISIBLE);
		root.requestLayout();
		
	    
	    setContentView(content);
		
	}


	public void onClick(View v) {
		String str = v.getTag().toString();
		switch (str) {
		case "CLOSE":
			this.dismiss();
			break;

		case "DOWNLOAD":
			this.dismiss();
			
			// Open the store page, falling back to the browser when no store app is installed
			Uri uri = Uri.parse("market://details?id=jp.pririrex.myplate");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
			   activity.startActivity(intent);
			} catch( ActivityNotFoundException e ) {
			   Intent intent1 = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=jp.pririrex.myplate"));
			   activity.startActivity(intent1);
			}
			break;
		}
		
	}
    
}
