/*
 * Walks a car photo through a series of stages in one landscape screen. The stages are choosing a
 * body type, placing the body guide, placing the tires, then applying limousine, speed-blur and
 * color effects, and finally saving a JPEG. The same buttons are re-tagged at each stage, and
 * onClick switches on the tag, so the tag decides the action, not which view was tapped.
 * MainView03 holds the bitmaps and the current mode, and the OK and cancel branches read
 * returnMode() to decide what to commit. Sizing and the first body dialog wait for
 * onWindowFocusChanged. Help pages open once per key, tracked in default SharedPreferences.
 */
package jp.pririrex.shakocho;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class EffectActivity extends Activity implements OnClickListener,  BodySelectDialog.OnBodySelectListener, Runnable, OnCheckedChangeListener{
	/**
	 * The same object as this; setColorEffectMode passes it to the GPUImage constructor from
	 * inside the activity.
	 */
	Activity activity;
	private MainView03 mainView;
	private RelativeLayout relativeLayout;
	/**
	 * Shorthand for the LinearLayout size constants used when adding mainView and the help view.
	 */
	private final int WC = LayoutParams.WRAP_CONTENT, MP = LayoutParams.MATCH_PARENT;
	private RelativeLayout btnContainer;
	private FrameLayout btnContainer2;
	private LinearLayout btnContainer3;
	/**
	 * Set after the first onWindowFocusChanged, so later focus changes (dialogs closing, returning
	 * to the screen) do not resize the layout or reopen the body dialog.
	 */
	private boolean layoutInitializeFlg = false;
	/**
	 * View tags matched by onClick; a button's behavior changes only by giving it another of these
	 * tags.
	 */
	private static final String EDIT = "edit", RESET = "reset", NEXT = "next", MIRROR = "mirror", OK = "ok", EDIT_CUT = "editCut", EDIT_ROTATE = "editRotate", EDIT_MIRROR = "editMirror", EDIT_OK = "editOK";
	private static final String LIMOUSINE = "limousine", SPEED = "speed", COLOR = "color";
	private static final String SAVE = "save", SWITCH_BODY = "SWITCH_BODY", SWITCH_BACKGROUND = "SWITCH_BACKGROUND", HELP = "help";
	private static final String EFFECT_OK = "effect_OK", EFFECT_CANCEL = "effect_cancel";
	private PressableImageView btn_1st, btn_2nd, btn_3rd, btn_4th, btn_5th, btn_6th;
	private PressableImageView xMirrorBtn, yMirrorBtn;
	RelativeLayout speedContainer;
	RadioGroup radioGroup;
	/**
	 * mainBmp is the base photo, refreshed from mainView after each edit or effect; bodyBmp is the
	 * body layer; bodyGuideBmp is the outline decoded in bodySelect and flipped by MIRROR.
	 */
	private Bitmap mainBmp, bodyBmp, bodyGuideBmp;
	/**
	 * Filled in onWindowFocusChanged from mainView and the root layout; they are zero before the
	 * first focus, so sizes derived from them are only valid after it.
	 */
	private float viewWidth, viewHeight, rootWidth, rootHeight;
	/**
	 * Spinner created by SAVE; showAd and dismissDialog set it back to null after dismissing it.
	 */
	ProgressDialog dialog;
	private Bitmap btn_cancelBmp, btn_cutBmp, btn_editBmp,btn_hanten_bmp, btn_mirrorBmp, btn_nextBmp;
	private Bitmap btn_okBmp, btn_resetBmp, btn_rotateBmp, btn_saveBmp;
	private Bitmap btn_xMirrorBmp, btn_yMirrorBmp, btn_switch_bodyBmp, btn_switch_backGroundBmp;
	private Bitmap btn_speedBmp, btn_limousineBmp, btn_colorBmp;
	/**
	 * Written only by setGradients, as a left-to-right gradient with rounded corners and a black
	 * stroke.
	 */
	private GradientDrawable mHueGradient;
	RelativeLayout colorEfectContainer;
	private PressableImageView switch_btn;
	RelativeLayout limousineContainer;
	private RelativeLayout btnContainer4;
	SeekBar limousineSeek, seek;
	private InterstitialAd interstitial;
	/**
	 * GPUImage and its three filters are created in setColorEffectMode, so the SWITCH_BODY,
	 * SWITCH_BACKGROUND and color-cancel branches rely on color mode having been entered first.
	 */
	GPUImage gpuImage;
	LinearLayout nendAdContainer;
	GPUImageHueFilter hue_filter;
	GPUImageSaturationFilter satu_filter;
	GPUImageGammaFilter value_filter;
	GPUImageFilterGroup filterGroup;
	/**
	 * Full-size filtered results, null until a slider drag ends. The _small pair are
	 * 200-pixel-wide copies that the filters render into while a slider is being dragged.
	 */
	Bitmap colorChangedBodyBmp, colorChangedMainBmp;
	Bitmap colorChangedBodyBmp_small, colorChangedMainBmp_small;
	/**
	 * Set when the user drags a slider on the body (or the base). EFFECT_OK keeps a full-size
	 * result only when its flag is set and the result is non-null.
	 */
	boolean isColorChangeFlg_body, isColorChangeFlg_main;
	/**
	 * True while the sliders edit the body layer, false while they edit the background (base)
	 * layer.
	 */
	private boolean bodyFlg = true;
	AdView adView;
	/**
	 * Hue taken from mainView when color mode starts; setSat_and_BrightSeekColor tints the
	 * saturation and brightness bars from it.
	 */
	private int bodyColor;
	/**
	 * Saved slider positions for the background layer while the body is being edited. 30, 50 and
	 * 50 are neutral: hue (30-30)*6 = 0, saturation 50/50 = 1.0, gamma 2-(50*0.016+0.2) = 1.0.
	 */
	private int color_old = 30, satuation_old = 50, bright_old = 50;
	/**
	 * Preference keys for the shown-once flags read by getState and written by setState.
	 */
	private static final String HELP_COLOR = "HELP_COLOR", HELP_EFFECTS = "HELP_EFFECTS"; 
	private static final String HELP_SPEED = "HELP_SPEED", HELP_LIMOUSINE = "HELP_LIMOUSINE", HELP_BODY_SETTING  = "HELP_BODY_SETTING", HELP_TIRE_SETTING = "HELP_TIRE_SETTING";
	private RelativeLayout helpContainer;
	HowToView2 howToView;
	/**
	 * True while howToView is attached to helpContainer.
	 */
	private boolean helpVisibleFlg = false;
	/** Whether a sub-mode had locked the first three buttons when help opened. */
	private boolean lockedBeforeHelp = false;
	/**
	 * Hue, saturation and brightness bars, looked up and given listeners in setColorEffectMode.
	 */
	CustomSeekBar colorSeek, satuationSeek, brightSeek;
	/**
	 * Saved slider positions for the body layer while the background is being edited; same neutral
	 * defaults as color_old.
	 */
	private int color_old2 = 30, satuation_old2 = 50, bright_old2 = 50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Options for the button images only: a mutable bitmap, no density scaling (so the pixel
		// size is the file's), and ARGB_4444, which takes half the memory of ARGB_8888.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		setContentView(R.layout.activity_effect);
		// Initial tags for the body-positioning stage; btn_5th always opens help and btn_6th
		// cancels an effect.
		btn_1st = findViewById(R.id.btn_1st);
		btn_1st.setTag(EDIT);
		btn_1st.setOnClickListener(this);
		btn_2nd = findViewById(R.id.btn_2nd);
		btn_2nd.setTag(MIRROR);
		btn_2nd.setOnClickListener(this);
		btn_3rd = findViewById(R.id.btn_3rd);
		btn_3rd.setTag(RESET);
		btn_3rd.setOnClickListener(this);
		btn_4th = findViewById(R.id.btn_4th);
		btn_4th.setTag(NEXT);
		btn_4th.setOnClickListener(this);
		btn_5th = findViewById(R.id.btn_5th);
		btn_5th.setTag(HELP);
		btn_5th.setOnClickListener(this);
		btn_6th = findViewById(R.id.btn_6th);
		btn_6th.setTag(EFFECT_CANCEL);
		btn_6th.setOnClickListener(this);
		btnContainer = findViewById(R.id.btn_container5);
		btnContainer2 = findViewById(R.id.btn_container2);
		btnContainer3 = findViewById(R.id.btn_container3);
		btnContainer4 = findViewById(R.id.btn_container4);
		relativeLayout = findViewById(R.id.view_container);
		// mainView fills view_container and draws the photo, guides and effects.
		mainView = new MainView03(this);
		relativeLayout.addView(mainView, new LayoutParams(MP, MP));
		mainBmp = ImageUtil.getBitmapFromUri(getIntent().getData(), this);
		// If the URI cannot be decoded, there is no photo to work on, and the screen closes.
		if (mainBmp !=null){
			mainView.setBmp(mainBmp);
		}else{
			finish();
		}
		// The starting mode, before a body type has been chosen.
		mainView.setMode(MainView03.MODE_SELECT_NOTHING);
		btn_cancelBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_cansel, options);
		btn_cutBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_cut, options);
		btn_editBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit2, options);
		btn_hanten_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_hanten2, options);
		btn_mirrorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_hanten3, options);
		btn_nextBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_next, options);
		btn_okBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ok, options);
		btn_resetBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_reset, options);
		btn_rotateBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotate, options);
		btn_saveBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_save, options);
		btn_xMirrorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal, options);
		btn_yMirrorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.vertical, options);
		btn_limousineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_limousine, options);
		btn_speedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_speed, options);
		btn_colorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_color, options);
		btn_switch_bodyBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_color_effect_body, options);
		btn_switch_backGroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_color_effect_background, options);
		colorEfectContainer = findViewById(R.id.color_container);
		switch_btn = this.findViewById(R.id.body_base_change);
		switch_btn.setTag(SWITCH_BODY);
		switch_btn.setOnClickListener(this);
		limousineContainer = findViewById(R.id.limousine_container);
		limousineSeek = findViewById(R.id.limousineseek);
		radioGroup = findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		speedContainer = findViewById(R.id.speed_container);
		// The banner goes into effectadcontainer and starts loading now; onResume, onPause and
		// onDestroy forward the lifecycle to it.
		adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		
		nendAdContainer = findViewById(R.id.effectadcontainer);
        nendAdContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The interstitial is loaded up front so that showAd can check isLoaded after a save.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);
		helpContainer = findViewById(R.id.help_container);
		// howToView is created but not attached; helpPageVisible adds it to helpContainer. Its
		// "HOWTO" tag routes a tap on it to onClick, which closes it, and it stays unclickable
		// until shown.
		howToView = new HowToView2(this, "EFFECTS");
		howToView.setOnClickListener(this);
		howToView.setTag("HOWTO");
		howToView.setClickable(false);
		// The first page shown matches the first stage, body positioning.
		howToView.setpageNum(HowToView2.HELP_BODY_SETTING);
	}
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
	
	/**
	 * Single dispatcher for every tagged view; getTag() is non-null for each view registered with
	 * this listener, because each one is tagged before or right after registration.
	 */
	public void onClick(View v) {
		switch(v.getTag().toString()){
		case EDIT:
			// Switch the four buttons to the edit sub-stage. EDIT_OK restores them when mainView
			// returns MODE_EDIT_IMAGE.
			btn_1st.setTag(EDIT_CUT);
			btn_1st.setImageBitmap(btn_cutBmp);
			btn_2nd.setTag(EDIT_ROTATE);
			btn_2nd.setImageBitmap(btn_rotateBmp);
			btn_3rd.setTag(EDIT_MIRROR);
			btn_3rd.setImageBitmap(btn_hanten_bmp);
			btn_4th.setTag(EDIT_OK);
			btn_4th.setImageBitmap(btn_okBmp);
			mainView.setMode(MainView03.MODE_EDIT_IMAGE);
			mainView.invalidate();
			break;
		case RESET:
			mainView.resetMarker();
			break;
		case NEXT:
			// Leaves body positioning for tire positioning; btn_4th becomes OK, which later opens
			// the effect stage.
			mainView.setMode(MainView03.MODE_TIRE_POSITION);
			mainView.invalidate();
			btn_4th.setImageBitmap(btn_okBmp);
			btn_4th.setTag(OK);
			howToView.setpageNum(HowToView2.HELP_TIRE_SETTING);
			// Shows the tire help only the first time; the flag persists across launches.
			if(!getState(HELP_TIRE_SETTING)){
				helpPageVisible(true);
				setState(true, HELP_TIRE_SETTING);
			}
			break;
		case MIRROR:
			// preScale(-1, 1) flips the guide left to right, and createBitmap returns the flipped
			// copy, which replaces bodyGuideBmp. bodySelect must have run first, or bodyGuideBmp
			// is null.
			Matrix flipMatrix= new Matrix();
			flipMatrix.preScale(-1f, 1f);
			bodyGuideBmp = Bitmap.createBitmap(bodyGuideBmp, 0, 0, bodyGuideBmp.getWidth(), bodyGuideBmp.getHeight(), flipMatrix, false);
			mainView.setBodyGuide(bodyGuideBmp);
			// Toggles mainView's flag so it tracks the guide's current orientation after each
			// flip.
			if(mainView.getGuideMirrordFlg()){
				mainView.setGuideMirrordFlg(false);
			}else{
				mainView.setGuideMirrordFlg(true);
			}
			break;
		case OK:
			// Tire positioning is done, and the four buttons switch to limousine, speed, color and
			// save.
			mainView.setMode(MainView03.MODE_EFFECT_NOTHING);
			mainView.invalidate();
			btn_1st.setImageBitmap(btn_limousineBmp);
			btn_1st.setTag(LIMOUSINE);
			btn_2nd.setImageBitmap(btn_speedBmp);
			btn_2nd.setTag(SPEED);
			btn_3rd.setImageBitmap(btn_colorBmp);
			btn_3rd.setTag(COLOR);
			btn_4th.setImageBitmap(btn_saveBmp);
			btn_4th.setTag(SAVE);
			// makeOverLayImage runs on a new background thread through run(); nothing here waits
			// for it to finish.
			Thread thread = new Thread(this);
			thread.start();
			howToView.setpageNum(HowToView2.HELP_EFFECTS);
			if(!getState(HELP_EFFECTS)){
				helpPageVisible(true);
				setState(true, HELP_EFFECTS);
			}
			break;
		case LIMOUSINE:
			setLimousineMode();
			howToView.setpageNum(HowToView2.HELP_LIMOUSINE);
			break;
		case SPEED:
			setSpeedMode();
			howToView.setpageNum(HowToView2.HELP_SPEED);
			break;
		case COLOR:
			setColorEffectMode();
			howToView.setpageNum(HowToView2.HELP_COLOR);
			break;
		case SAVE:
			// The spinner is cancelable, so the back key can close it. Otherwise it is dismissed
			// in showAd, about one second after a save reaches the media store step, or when the
			// file can't be written.
			dialog = new ProgressDialog(this);
			dialog.setMessage(this.getResources().getString(R.string.wait_a_minute));
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	        showSaveDialog();
			break;
		case SWITCH_BODY:
			// Switches the sliders from the body to the background. Body positions go into the
			// *_old2 fields, and background positions are restored from the *_old fields. Progress
			// set from code reaches the listeners with fromUser false, so they do not render.
			color_old2 = colorSeek.getProgress();
			satuation_old2 = satuationSeek.getProgress();
			bright_old2 = brightSeek.getProgress();
			colorSeek.setProgress(color_old);
			satuationSeek.setProgress(satuation_old);
			brightSeek.setProgress(bright_old);
			switch_btn.setTag(SWITCH_BACKGROUND);
			switch_btn.setImageBitmap(btn_switch_backGroundBmp);
			bodyFlg = false;
			
			// Same gamma mapping as the brightness listener. Progress 50 gives 1.0 and then 2-1.0
			// = 1.0; progress 0 gives 0.2, then 1.8, squared to 3.24; progress 100 gives 1.8, then
			// 0.2.
			float brightness5 = (brightSeek.getProgress()*0.016f + 0.2f);
            brightness5 = 2.0f - brightness5;
            if(brightness5 > 1.0f){
            	brightness5 = brightness5*brightness5;
            }
	        float saturation5 = satuationSeek.getProgress()/50.0f;
	        // Each hue step is 6 degrees and 30 is neutral: progress 45 gives (45-30)*6 = 90.
	        float hue5 = (colorSeek.getProgress() - 30)*6;
	        hue_filter.setHue(hue5);
	        value_filter.setGamma(brightness5);
	        satu_filter.setSaturation(saturation5);
	        // The filters now match the restored positions, so the next drag on the background
	        // starts from its own saved settings.
	        gpuImage.setFilter(filterGroup);
			// The saturation and brightness bar tints depend on hue progress, so they are
			// recomputed.
			this.setSat_and_BrightSeekColor();
			break;	
		case SWITCH_BACKGROUND:
			// Mirror of SWITCH_BODY: background positions are stored in the *_old fields and body
			// positions are restored from the *_old2 fields before the filters are rebuilt.
			color_old = colorSeek.getProgress();
			satuation_old = satuationSeek.getProgress();
			bright_old = brightSeek.getProgress();
			colorSeek.setProgress(color_old2);
			satuationSeek.setProgress(satuation_old2);
			brightSeek.setProgress(bright_old2);
			switch_btn.setTag(SWITCH_BODY);
			switch_btn.setImageBitmap(btn_switch_bodyBmp);
			bodyFlg = true;
			float brightness6 = (brightSeek.getProgress()*0.016f + 0.2f);
            brightness6 = 2.0f - brightness6;
            if(brightness6 > 1.0f){
            	brightness6 = brightness6*brightness6;
            }
	        float saturation6 = satuationSeek.getProgress()/50.0f;
	        float hue6 = (colorSeek.getProgress() - 30)*6;
	        hue_filter.setHue(hue6);
	        value_filter.setGamma(brightness6);
	        satu_filter.setSaturation(saturation6);
	        gpuImage.setFilter(filterGroup);
			this.setSat_and_BrightSeekColor();
			break;
		case EDIT_CUT:
			// Cut tool: the other tools are locked so only EDIT_OK (btn_4th) can commit. btn_1st
			// stays opaque as the active tool.
			mainView.setMode(MainView03.MODE_EDIT_CUT);
			mainView.invalidate();
			btn_1st.setClickable(false);
			btn_2nd.setClickable(false);
			btn_2nd.setAlpha(0.3f);
			btn_3rd.setClickable(false);
			btn_3rd.setAlpha(0.3f);
			
			break;
		case EDIT_ROTATE:
			// Rotate tool: locks the tools and adds the angle slider built by makeSeekBar, which
			// EDIT_OK removes.
			btn_1st.setClickable(false);
			btn_2nd.setClickable(false);
			btn_3rd.setClickable(false);
			btn_1st.setAlpha(0.3f);
			btn_3rd.setAlpha(0.3f);
			mainView.setMode(MainView03.MODE_EDIT_ROTATE);
			mainView.invalidate();
			makeSeekBar();
			break;
		case EDIT_MIRROR:
			mainView.setMode(MainView03.MODE_EDIT_MIRROR);
			btn_1st.setClickable(false);
			btn_2nd.setClickable(false);
			btn_3rd.setClickable(false);
			btn_1st.setAlpha(0.3f);
			btn_2nd.setAlpha(0.3f);
			// Two new mirror buttons are added on each entry; EDIT_OK clears btnContainer3 so they
			// do not pile up. Each applies its flip to mainView at once: true for the x button,
			// false for the y button.
			xMirrorBtn = new PressableImageView(this);
			xMirrorBtn.setImageBitmap(btn_xMirrorBmp);
			xMirrorBtn.setAdjustViewBounds(true);
			yMirrorBtn = new PressableImageView(this);
			yMirrorBtn.setImageBitmap(btn_yMirrorBmp);
			yMirrorBtn.setAdjustViewBounds(true);
			xMirrorBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mainView.mirrorCarBmp(true);
				}
			});
			yMirrorBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mainView.mirrorCarBmp(false);
				}
			});
			btnContainer2.setBackgroundColor(0x96000000);
			btnContainer3.addView(xMirrorBtn);
			btnContainer3.addView(yMirrorBtn);
			// The row is one tenth of the view height, with margins of one two-hundredth. A
			// 1000-pixel view gives a 100-pixel row and 5-pixel margins.
			btnContainer3.getLayoutParams().height = (int)(viewHeight/10);
			btnContainer3.requestLayout();
			// addView gave the buttons LinearLayout params, which extend MarginLayoutParams, so
			// the cast holds.
			MarginLayoutParams params3 = (MarginLayoutParams) xMirrorBtn.getLayoutParams();
			int margin3 = (int)(viewHeight/200);
			params3.setMargins(margin3, margin3, margin3, margin3);
	        xMirrorBtn.setLayoutParams(params3);
	        xMirrorBtn.requestLayout();
	        MarginLayoutParams params4 = (MarginLayoutParams) yMirrorBtn.getLayoutParams();
	        params4.setMargins(margin3, margin3, margin3, margin3);
	        yMirrorBtn.setLayoutParams(params4);
	        yMirrorBtn.requestLayout();
			break;
		case EDIT_OK:
			// First tears down whatever tool UI is present: re-enables the tools, removes the
			// rotate slider and mirror buttons, and clears the dim background.
			btn_1st.setAlpha(1.0f);
			btn_1st.setClickable(true);
			btn_2nd.setAlpha(1.0f);
			btn_2nd.setClickable(true);
			btn_3rd.setAlpha(1.0f);
			btn_3rd.setClickable(true);
			if(seek!=null){
				btnContainer2.removeView(seek);
				seek=null;
			}
			btnContainer3.removeAllViews();
			btnContainer2.setBackgroundColor(0x00000000);
		
			// The action depends on the sub-stage that mainView is in. MODE_EDIT_IMAGE means no tool
			// was active, so it leaves editing and asks for the body type again.
			switch(mainView.returnMode()){
			case MainView03.MODE_EDIT_IMAGE:
				mainView.setMode(MainView03.MODE_SELECT_NOTHING);
				btn_1st.setTag(EDIT);
				btn_2nd.setTag(MIRROR);
				btn_3rd.setTag(RESET);
				btn_4th.setTag(NEXT);
				btn_1st.setImageBitmap(btn_editBmp);
				btn_2nd.setImageBitmap(btn_hanten_bmp);
				btn_3rd.setImageBitmap(btn_resetBmp);
				btn_4th.setImageBitmap(btn_nextBmp);
				showBodySelectDialog();
				break;
			case MainView03.MODE_EDIT_CUT:
				// The cut or rotate changes the photo's size, so the fit rectangle is recomputed
				// from the new mainBmp and the view size.
				mainView.cutMainCarBmp();
				mainBmp = mainView.returnmainBmp();
				mainView.setMainCarRect(ImageUtil.returnOpticalRectForContainter(mainBmp.getHeight(), mainBmp.getWidth(), viewHeight, viewWidth));
				mainView.setMode(MainView03.MODE_EDIT_IMAGE);
				break;
			case MainView03.MODE_EDIT_ROTATE:
				mainView.rotateCarBmp();
				mainBmp = mainView.returnmainBmp();
				mainView.setMainCarRect(ImageUtil.returnOpticalRectForContainter(mainBmp.getHeight(), mainBmp.getWidth(), viewHeight, viewWidth));
				mainView.setMode(MainView03.MODE_EDIT_IMAGE);
				break;
			case MainView03.MODE_EDIT_MIRROR:
				// Mirroring was applied live by the x and y buttons, so only the result is
				// fetched.
				mainBmp = mainView.returnmainBmp();
				mainView.setMode(MainView03.MODE_EDIT_IMAGE);
				break;
			}
			break;
		case EFFECT_OK:
			// The modes come from setLimousineMode, setColorEffectMode and setSpeedMode. Each commits
			// its result and returns to MODE_EFFECT_NOTHING.
			switch(mainView.returnMode()){
			case MainView03.MODE_EFFECT_LIMOUSINE:{
				// setLimousineOk commits the stretch, and both layers are re-read from mainView
				// because the limousine step replaces them.
				mainView.setMode(MainView03.MODE_EFFECT_NOTHING);
				mainView.setLimousineOk();
				bodyBmp = mainView.getBodyBmp();
				mainBmp = mainView.getBaseBmp();
				btn_6th.setVisibility(View.INVISIBLE);
				limousineContainer.setVisibility(View.INVISIBLE);
				btn_1st.setClickable(true);
				btn_1st.setAlpha(1.0f);
				btn_2nd.setClickable(true);
				btn_2nd.setAlpha(1.0f);
				btn_3rd.setClickable(true);
				btn_3rd.setAlpha(1.0f);
				btn_4th.setImageBitmap(btn_saveBmp);
				btn_4th.setTag(SAVE);
				break;
			}
			case MainView03.MODE_EFFECT_COLOR:{
				// Color commit: unlocks the effect buttons and hides the color panel and cancel
				// button.
				btn_1st.setClickable(true);
				btn_1st.setAlpha(1.0f);
				btn_2nd.setClickable(true);
				btn_2nd.setAlpha(1.0f);
				btn_3rd.setClickable(true);
				btn_3rd.setAlpha(1.0f);
				btn_4th.setImageBitmap(btn_saveBmp);
				btn_4th.setTag(SAVE);
				colorEfectContainer.setVisibility(View.INVISIBLE);
				btn_6th.setVisibility(View.INVISIBLE);
				// Listeners are detached before the sliders return to the middle.
				// setColorEffectMode attaches new ones on the next entry.
				colorSeek.setOnSeekBarChangeListener(null);
				colorSeek.setProgress(colorSeek.getMax()/2);
				satuationSeek.setOnSeekBarChangeListener(null);
				satuationSeek.setProgress(satuationSeek.getMax()/2);
				brightSeek.setOnSeekBarChangeListener(null);
				brightSeek.setProgress(brightSeek.getMax()/2);
				switch_btn.setImageBitmap(btn_switch_bodyBmp);
				switch_btn.setTag(SWITCH_BODY);
				bodyFlg = true;
				// A layer takes its full-size filtered result only if it was dragged and a drag
				// ended; otherwise it keeps the original captured on entry to color mode.
				if(isColorChangeFlg_main == true && colorChangedMainBmp != null){
					mainBmp = colorChangedMainBmp;
				}
				if(isColorChangeFlg_body == true && colorChangedBodyBmp != null){
					bodyBmp = colorChangedBodyBmp;
				}
				mainView.setBaseBmp(mainBmp);
				mainView.setBodyBmp(bodyBmp);
				// Merges the committed body onto the base inside mainView.
				mainView.addBodyOnBase();
				// The preview copies are freed here; setColorEffectMode creates new ones on the
				// next entry.
				colorChangedMainBmp_small.recycle();
				colorChangedBodyBmp_small.recycle();
				mainView.setMode(MainView03.MODE_EFFECT_NOTHING);
				mainView.invalidate();
				break;
			}
			case MainView03.MODE_EFFECT_SPEED:{
				// The blurred base chosen with the radio buttons becomes the new base photo.
				mainBmp = mainView.getBluredBaseBmp();
				mainView.setBaseBmp(mainBmp);
				mainView.speedModeOK();
				mainView.addBodyOnBase();
				mainView.setMode(MainView03.MODE_EFFECT_NOTHING);
				mainView.invalidate();
				// Checking the middle button fires onCheckedChanged, which calls
				// setBluredBmp(BLUR_MID). That matches the level that setSpeedMode starts with.
				RadioButton button = radioGroup.findViewById(R.id.spped_mid);
				button.setChecked(true);
				btn_6th.setVisibility(View.INVISIBLE);
				speedContainer.setVisibility(View.INVISIBLE);
				btn_1st.setClickable(true);
				btn_1st.setAlpha(1.0f);
				btn_2nd.setClickable(true);
				btn_2nd.setAlpha(1.0f);
				btn_3rd.setClickable(true);
				btn_3rd.setAlpha(1.0f);
				btn_4th.setImageBitmap(btn_saveBmp);
				btn_4th.setTag(SAVE);
				break;
			}
			}
			// Every effect returns to the general effects help page.
			howToView.setpageNum(HowToView2.HELP_EFFECTS);
			break;
		case EFFECT_CANCEL:
			switch(mainView.returnMode()){
			// Cancel keeps the screen in the current effect, except for speed, which leaves it.
			case MainView03.MODE_EFFECT_LIMOUSINE:
				// Limousine cancel puts the rectangle and slider back to 50, which is their
				// starting value in setLimousineMode. The screen stays in limousine mode.
				mainView.setLiMousineRect(50, true);
				limousineSeek.setProgress(50);
				break;
			case MainView03.MODE_EFFECT_COLOR:
				isColorChangeFlg_body = false;
				isColorChangeFlg_body = false;
				// Color cancel stays in color mode. It resets the sliders, the filters and both saved
				// position sets, and shows the unfiltered bitmaps again.
				brightSeek.setProgress(brightSeek.getMax()/2);
				colorSeek.setProgress(colorSeek.getMax()/2);
				satuationSeek.setProgress(satuationSeek.getMax()/2);
				colorChangedBodyBmp = bodyBmp;
				mainView.setBodyBmp(colorChangedBodyBmp);
				colorChangedMainBmp = mainBmp;
				mainView.setBaseBmp(mainBmp);
				// New previews from the originals, 200 pixels wide with the body's aspect ratio:
				// an 800x400 body gives 200x100 for both copies.
				colorChangedBodyBmp_small = Bitmap.createScaledBitmap(bodyBmp, 200, (int)(200.0f*((float)bodyBmp.getHeight()/bodyBmp.getWidth())), false);
				colorChangedMainBmp_small = Bitmap.createScaledBitmap(mainBmp, 200, (int)(200.0f*((float)bodyBmp.getHeight()/bodyBmp.getWidth())), false);
				// Resets the filters to the neutral values computed from the middle positions, so
				// the next drag starts from an unfiltered look.
				float brightness2 = (brightSeek.getProgress()*0.016f + 0.2f);
	            brightness2 = 2.0f - brightness2;
	            if(brightness2 > 1.0f){
	            	brightness2 = brightness2*brightness2;
	            }
		        float saturation2 = satuationSeek.getProgress()/50.0f;
		        float hue2 = (colorSeek.getProgress() - 30)*6;
		        hue_filter.setHue(hue2);
		        value_filter.setGamma(brightness2);
		        satu_filter.setSaturation(saturation2);
		        gpuImage.setFilter(filterGroup);
			    // Both saved position sets go back to neutral, so switching layers after a cancel
			    // restores nothing that was undone.
			    color_old = 30 ;
			    satuation_old=50 ;
			    bright_old= 50 ;
				color_old2 = 30;
				satuation_old2=50;
				bright_old2= 50;
				mainView.invalidate();
				switch_btn.setImageBitmap(btn_switch_bodyBmp);
				switch_btn.setTag(SWITCH_BODY);
				bodyFlg = true;
				this.setSat_and_BrightSeekColor();
				break;
			case MainView03.MODE_EFFECT_SPEED:
				// mainView drops the blur preview; the screen then leaves speed mode and unlocks
				// the effect buttons.
				mainView.cancelSpeedMode();
				mainView.setMode(MainView03.MODE_EFFECT_NOTHING);
				mainView.invalidate();
				btn_6th.setVisibility(View.INVISIBLE);
				speedContainer.setVisibility(View.INVISIBLE);
				btn_1st.setClickable(true);
				btn_1st.setAlpha(1.0f);
				btn_2nd.setClickable(true);
				btn_2nd.setAlpha(1.0f);
				btn_3rd.setClickable(true);
				btn_3rd.setAlpha(1.0f);
				btn_4th.setImageBitmap(btn_saveBmp);
				btn_4th.setTag(SAVE);
				break;	
			}
			break;
		case "HOWTO":
			// A tap anywhere on the open help view closes it.
			helpPageVisible(false);
			break;
		case HELP:
			helpPageVisible(true);
			break;
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs its block once, at first focus, when the views have real sizes (getWidth is zero
		// before layout). The side panels take one fifth of the view height: 1000 pixels gives
		// 200.
		super.onWindowFocusChanged(hasFocus);
		if(!layoutInitializeFlg){
			viewWidth = mainView.getWidth();
			viewHeight = mainView.getHeight();
			ViewGroup.LayoutParams params = btnContainer.getLayoutParams();
			params.width = (int)(viewHeight/5);
			btnContainer.requestLayout();
			btnContainer4.getLayoutParams().width = (int)(viewHeight/5);
			btnContainer4.requestLayout();
			RelativeLayout mainRelative = findViewById(R.id.main_container);
			rootWidth = mainRelative.getWidth();
			rootHeight = mainRelative.getHeight();
			MarginLayoutParams params1 = (MarginLayoutParams) btn_1st.getLayoutParams();
			// Margins are 10% of the first button's width, applied to all six buttons: a 180-pixel
			// button gives 18-pixel margins.
			int margin1 = (int)(btn_1st.getWidth()*0.1);
			params1.setMargins(margin1, margin1, margin1, margin1);
	        btn_1st.setLayoutParams(params1);
	        MarginLayoutParams params2 = (MarginLayoutParams) btn_2nd.getLayoutParams();
	        params2.setMargins(margin1, margin1, margin1, margin1);
	        btn_2nd.setLayoutParams(params2);  
	        MarginLayoutParams params3 = (MarginLayoutParams) btn_3rd.getLayoutParams();
	        params3.setMargins(margin1, margin1, margin1, margin1);
	        btn_3rd.setLayoutParams(params3);  
	        MarginLayoutParams params4 = (MarginLayoutParams) btn_4th.getLayoutParams();
	        params4.setMargins(margin1, margin1, margin1, margin1);
	        btn_4th.setLayoutParams(params4);  
	        MarginLayoutParams params5 = (MarginLayoutParams) btn_5th.getLayoutParams();
	        params5.setMargins(margin1, margin1, margin1, margin1);
	        btn_5th.setLayoutParams(params5);  
	        btn_5th.requestLayout();
	        MarginLayoutParams params6 = (MarginLayoutParams) btn_6th.getLayoutParams();
	        params6.setMargins(margin1, margin1, margin1, margin1);
	        btn_6th.setLayoutParams(params6);
	        // The color panel is 200/180 of the side-panel width: with a 200-pixel panel that is
	        // 222, and the square switch button is 90% of it, 199.
	        colorEfectContainer.getLayoutParams().height = (int)(200.0f*(viewHeight/5)/180.0f);
			colorEfectContainer.requestLayout();
			switch_btn.getLayoutParams().height = (int)(colorEfectContainer.getLayoutParams().height*0.9f);
	        switch_btn.getLayoutParams().width = (int)(colorEfectContainer.getLayoutParams().height*0.9f);
	        mainView.requestLayout();
	        mainView.setHeightWidthMarker(mainView.getHeight(), mainView.getWidth());
	        // Fits mainBmp into mainView; this needs both the bitmap from onCreate and the
	        // measured view size.
	        mainView.setMainCarRect(ImageUtil.returnOpticalRectForContainter(mainBmp.getHeight(), mainBmp.getWidth(), mainView.getHeight(), mainView.getWidth()));
	        layoutInitializeFlg = true;
			// The limousine panel is 100/180 of the side-panel width: 200 gives 111.
			limousineContainer.getLayoutParams().height = (int)((viewHeight/5)*100.0f/180.0f);
			limousineContainer.requestLayout();
			// The flow starts here: a body type must be picked before anything else.
			this.showBodySelectDialog();
		}
	}
	
	/**
	 * The dialog is two thirds by one third of the root width: a 1920-pixel root gives 1280 by
	 * 640. It is opened at first focus and again when editing ends in EDIT_OK.
	 */
	private void showBodySelectDialog(){
		BodySelectDialog bodySelectDialog = new BodySelectDialog(this, this, rootWidth/3.0f*2.0f, rootWidth/3.0f);
		bodySelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not close it, but the back key cancels it and, through the listener
		// below, ends the activity.
		bodySelectDialog.setCanceledOnTouchOutside(false);
		// leaving the body selection closes the screen
		bodySelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		bodySelectDialog.show();
	}
	
	/**
	 * Body of the thread started by OK; it builds the overlay image off the UI thread.
	 */
	public void run() {
		mainView.makeOverLayImage();
	}

	@Override
	public void bodySelect(String body) {
		int flg = -1;
		if(body.equals(Cars.COMPACT)){
			flg = 0;
		}else if(body.equals(Cars.SEDAN)){
			flg = 1;
		}else if(body.equals(Cars.HATCH_BACK)){
			flg = 2;
		}else if(body.equals(Cars.MINIVAN)){
			flg = 3;
		}else if(body.equals(Cars.SUV)){
			flg = 4;
		}else if(body.equals(Cars.ONE_BOX)){
			flg = 5;
		}
		float ratio = 0;
		switch(flg){
		case 0:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.conpact_c);
			ratio = Cars.COMPACT_HEIGHT;
			break;
		case 1:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.sedan_c);
			ratio = Cars.SEDAN_HEIGHT;
			break;
		case 2:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.hatch_c);
			ratio = Cars.HATCHBACK_HEIGHT;
			break;
		case 3:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.minivan_c);
			ratio = Cars.MINIVAN_HEIGHT;
			break;
		case 4:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.suv_c);
			ratio = Cars.SUV_HEIGHT;
			break;
		case 5:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.onebox_c);
			ratio = Cars.ONEBOX_HEIGHT;
			break;
		default:
			bodyGuideBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.conpact_c);
			ratio = Cars.COMPACT_HEIGHT;
			break;
		}
		mainView.setBodyType(body, bodyGuideBmp, ratio);
		mainView.setMode(MainView03.MODE_BODY_POSITION);
		// Shows the banner container, which helpPageVisible also re-shows when help closes.
		nendAdContainer.setVisibility(View.VISIBLE);
		// Body help is shown only on the first use.
		if(!getState(HELP_BODY_SETTING)){
			helpPageVisible(true);
			setState(true, HELP_BODY_SETTING);
		}
	}
	
	/**
	 * Rotation slider: range 0 to 360 with 180 in the middle, sent to rotateCanvas as
	 * progress-180, so 90 gives -90 degrees. This listener does not check fromUser, so
	 * setProgress(180) also calls rotateCanvas(0).
	 */
	private void makeSeekBar(){
		seek = new SeekBar(this);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mainView.rotateCanvas(progress-180);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		seek.setMax(360);
		seek.setProgress(180);	
		seek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		btnContainer2.addView(seek);
		btnContainer2.setBackgroundColor(0x96000000);
	}
	
	/**
	 * API 21 and later use Context.getDrawable; older versions use the deprecated
	 * Resources.getDrawable(int).
	 */
	public Drawable getDrawableResource(int drawable) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        return this.getDrawable(drawable);
	    } else {
	        return this.getResources().getDrawable(drawable);
	    }
	}
	
	
	/**
	 * Closes the save spinner; dialog must be non-null.
	 */
	public void dismissDialog(){
		dialog.dismiss();
		dialog = null;
	}
	
	
	/**
	 * Enters color mode. The current body and base bitmaps are captured as the unfiltered
	 * originals that cancel and the full-size renders start from.
	 */
	public void setColorEffectMode(){
		// The originals captured here are what the full-size renders filter and what cancel shows
		// again.
		bodyBmp = mainView.getBodyBmp();
		mainBmp = mainView.getBaseBmp();
		mainView.setMode(MainView03.MODE_EFFECT_COLOR);
		btn_6th.setVisibility(View.VISIBLE);
		// btn_3rd stays opaque as the active color tool but, like the others, is locked until OK
		// or help closes.
		btn_1st.setClickable(false);
		btn_2nd.setClickable(false);
		btn_3rd.setClickable(false);
		btn_1st.setAlpha(0.3f);
		btn_2nd.setAlpha(0.3f);
		btn_4th.setTag(EFFECT_OK);
		btn_4th.setImageBitmap(btn_okBmp);
		colorEfectContainer.setVisibility(View.VISIBLE);
		isColorChangeFlg_body = false;
		isColorChangeFlg_main = false;
		colorChangedBodyBmp = null;
		colorChangedMainBmp = null;
		// The preview height keeps the body's aspect ratio at a 200-pixel width: a 600x300 body
		// gives 100. The base preview uses the same height, so both previews are 200 by that.
		int small_img_height = (int)(200.0f*((float)bodyBmp.getHeight()/bodyBmp.getWidth()));
		colorChangedBodyBmp_small = Bitmap.createScaledBitmap(bodyBmp, 200, small_img_height, false);
		mainView.setBodyBmp(colorChangedBodyBmp_small);
		colorChangedMainBmp_small = Bitmap.createScaledBitmap(mainBmp, 200, small_img_height, false);
		mainView.setBaseBmp(colorChangedMainBmp_small);
		// A new GPUImage and filters on each entry, starting neutral (hue 0, saturation 1, gamma
		// 1) and applied in the order hue, saturation, gamma.
		gpuImage = new GPUImage(activity);
		hue_filter = new GPUImageHueFilter(0.0f);	
		satu_filter = new GPUImageSaturationFilter(1.0f);
		value_filter = new GPUImageGammaFilter(1.0f);
		filterGroup = new GPUImageFilterGroup();
		filterGroup.addFilter(hue_filter);
		filterGroup.addFilter(satu_filter);	
		filterGroup.addFilter(value_filter);
		bodyColor = mainView.returnBodyColor();
		colorSeek = findViewById(R.id.hue_seek);
		colorSeek.setMode(CustomSeekBar.MODE_HUE);
		colorSeek.setColor(mainView.returnBodyColor());
		colorSeek.setProgressDrawable(this.getDrawableResource(R.drawable.color_scr_prog));
		// The three listeners below follow the same pattern: start of a drag selects the small
		// copy, moves render it live, and end of a drag renders the full-size original with all
		// three filters together.
		colorSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags render, so progress set from code never triggers a GPU pass.
				if(fromUser){
	                hue_filter.setHue((progress-30)*6);
	                gpuImage.setFilter(filterGroup);
	                if(bodyFlg){
		                mainView.setBodyBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_body = true;
	                }else{
		                mainView.setBaseBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_main = true;
	                }
	                mainView.invalidate();
				}	
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// preview on the scaled-down copies while dragging
				if(bodyFlg){
					gpuImage.setImage(colorChangedBodyBmp_small);
				}else{
					gpuImage.setImage(colorChangedMainBmp_small);
				}
			}

			// Full-size render from the unfiltered original, not from the last result, so repeated
			// drags do not compound. The other layer shows its latest full result or, if it has
			// none, its original.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(bodyFlg){
					gpuImage.setImage(bodyBmp);
				}else{
					gpuImage.setImage(mainBmp);
				}
				gpuImage.setFilter(filterGroup);
				 if(bodyFlg){
		                colorChangedBodyBmp = gpuImage.getBitmapWithFilterApplied();
		                mainView.setBodyBmp(colorChangedBodyBmp);
		                if(colorChangedMainBmp != null){
		                	mainView.setBaseBmp(colorChangedMainBmp);
		                }else{
		                	mainView.setBaseBmp(mainBmp);
		                }
	                }else{
		                colorChangedMainBmp = gpuImage.getBitmapWithFilterApplied();
		                mainView.setBaseBmp(colorChangedMainBmp);
		                if(colorChangedBodyBmp != null){
		                	mainView.setBodyBmp(colorChangedBodyBmp);
		                }else{
		                	mainView.setBodyBmp(bodyBmp);
		                }
                	}
				mainView.invalidate();
				// Only the hue bar repaints the other bars, since their tint follows hue progress.
				setSat_and_BrightSeekColor();
			}
			
		});
		satuationSeek = findViewById(R.id.satuation_seek);
		satuationSeek.setMode(CustomSeekBar.MODE_SAT);
		satuationSeek.setColor(mainView.returnBodyColor());
		satuationSeek.setProgressDrawable(this.getDrawableResource(R.drawable.color_scr_prog));
		satuationSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
	                // Progress 50 is unchanged saturation (1.0); 0 removes color and 100 doubles
	                // it.
	                float saturation = progress/50.0f ;
	                satu_filter.setSaturation(saturation);
	                gpuImage.setFilter(filterGroup);
	                if(bodyFlg){
		                mainView.setBodyBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_body = true;
	                }else{
		                mainView.setBaseBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_main= true;
	                }
	                mainView.invalidate();
				}	
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				if(bodyFlg){
					gpuImage.setImage(colorChangedBodyBmp_small);
				}else{
					gpuImage.setImage(colorChangedMainBmp_small);
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if(bodyFlg){
					gpuImage.setImage(bodyBmp);
				}else{
					gpuImage.setImage(mainBmp);
				}
				gpuImage.setFilter(filterGroup);
				if(bodyFlg){
	                colorChangedBodyBmp = gpuImage.getBitmapWithFilterApplied();
	                mainView.setBodyBmp(colorChangedBodyBmp);
	               if(colorChangedMainBmp != null){
		                mainView.setBaseBmp(colorChangedMainBmp);
	               }else{
		                mainView.setBaseBmp(mainBmp);
	               }
                }else{
	                colorChangedMainBmp = gpuImage.getBitmapWithFilterApplied();
	                mainView.setBaseBmp(colorChangedMainBmp);
	                if(colorChangedBodyBmp != null){
	                	mainView.setBodyBmp(colorChangedBodyBmp);
	                }else{
	                	mainView.setBodyBmp(bodyBmp);
	                }
               }
				mainView.invalidate();
			}
			
		});
		brightSeek = findViewById(R.id.bright_seek);
		brightSeek.setMode(CustomSeekBar.MODE_VAL);
		brightSeek.setColor(mainView.returnBodyColor());
		brightSeek.setProgressDrawable(this.getDrawableResource(R.drawable.color_scr_prog));
		brightSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(fromUser){		
					// map progress to a gamma value; values above 1 are squared
					float brightness = (progress*0.016f + 0.2f);
		            brightness = 2.0f - brightness;
		            if(brightness > 1.0f){
		            	brightness = brightness*brightness;
		            }
		            value_filter.setGamma(brightness);
		            gpuImage.setFilter(filterGroup);
		            if(bodyFlg){
		                mainView.setBodyBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_body = true;
		            }else{
		                mainView.setBaseBmp(gpuImage.getBitmapWithFilterApplied());
		                isColorChangeFlg_main= true;
		            }
		            mainView.invalidate();
				}	
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				if(bodyFlg){
					gpuImage.setImage(colorChangedBodyBmp_small);
				}else{
					gpuImage.setImage(colorChangedMainBmp_small);
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if(bodyFlg){
					gpuImage.setImage(bodyBmp);
				}else{
					gpuImage.setImage(mainBmp);
				}
				gpuImage.setFilter(filterGroup);
				if(bodyFlg){
	                colorChangedBodyBmp = gpuImage.getBitmapWithFilterApplied();
	                mainView.setBodyBmp(colorChangedBodyBmp);
	                if(colorChangedMainBmp != null){
		                mainView.setBaseBmp(colorChangedMainBmp);
	                }else{
		                mainView.setBaseBmp(mainBmp);
	                }
                }else{
	                colorChangedMainBmp = gpuImage.getBitmapWithFilterApplied();
	                mainView.setBaseBmp(colorChangedMainBmp);
	                if(colorChangedBodyBmp != null){
	                	mainView.setBodyBmp(colorChangedBodyBmp);
	                }else{
	                	mainView.setBodyBmp(bodyBmp);
	                }
               }
				mainView.invalidate();
			}
			
		});
		
		
	}
	private void setLimousineMode(){
		// btn_1st stays opaque as the active tool but is locked; btn_4th becomes the commit button
		// and btn_6th the cancel button.
		btn_1st.setClickable(false);
		btn_2nd.setClickable(false);
		btn_3rd.setClickable(false);
		btn_3rd.setAlpha(0.3f);
		btn_2nd.setAlpha(0.3f);
		btn_4th.setTag(EFFECT_OK);
		btn_4th.setImageBitmap(btn_okBmp);
		btn_6th.setVisibility(View.VISIBLE);
		limousineSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					mainView.setLiMousineRect(progress, true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		limousineSeek.setProgress(50);
		limousineSeek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		limousineContainer.setVisibility(View.VISIBLE);
		mainView.setLimousineMode();
		mainView.setMode(MainView03.MODE_EFFECT_LIMOUSINE);
		mainView.setLiMousineRect(50, false);
	}
	
	/**
	 * Builds a left-to-right gradient with the given colors and corner radius and a 4-pixel black
	 * border.
	 */
	private void setGradients(int[] gradients, float rect, SeekBar sbar) {
		    mHueGradient = new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, gradients);
		    mHueGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		    mHueGradient.setCornerRadius(rect);
		    mHueGradient.setStroke(4, Color.BLACK);
		    sbar.findViewById(R.id.progress_horizontal);
		}
	
	/**
	 * Shifts bodyColor by -180 and wraps it into -180..180, then adds 6 degrees per hue step. At
	 * progress 30 this adds 180 back, so a bodyColor of 30 gives -150+180 = 30, the body's own
	 * hue.
	 */
	private void setSat_and_BrightSeekColor(){
		int color = bodyColor - 180;
		if(color > 180) color = color-360;
		if(color < -180) color = color+360;
		satuationSeek.setColor((color+colorSeek.getProgress()*6));
		brightSeek.setColor(color+colorSeek.getProgress()*6);
	}
	
	 
		/**
		 * Recycles a bitmap when one is held; null fields are skipped.
		 */
		private void safeRemoveBmp(Bitmap bmp) {
			if (bmp != null){
				bmp.recycle();
			}
		}
		
		/**
		 * Enters speed mode with the middle blur already shown; btn_2nd stays opaque as the active
		 * tool but is locked.
		 */
		private void setSpeedMode(){
			btn_1st.setClickable(false);
			btn_2nd.setClickable(false);
			btn_3rd.setClickable(false);
			btn_3rd.setAlpha(0.3f);
			btn_1st.setAlpha(0.3f);
			btn_4th.setTag(EFFECT_OK);
			btn_4th.setImageBitmap(btn_okBmp);
			btn_6th.setVisibility(View.VISIBLE);
			speedContainer.setVisibility(View.VISIBLE);
			mainView.setMode(MainView03.MODE_EFFECT_SPEED);
			// The level that onCheckedChanged uses for MIDDLE.
			mainView.setBluredBmp(MainView03.BLUR_MID);
			mainView.invalidate();
		}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId != -1){
            RadioButton radioBtn = findViewById(checkedId);
            String val = radioBtn.getText().toString();
            if(val.equals("LOW")){
            	mainView.setBluredBmp(MainView03.BLUR_LOW);
            	}else if(val.equals("MIDDLE")){
            	mainView.setBluredBmp(MainView03.BLUR_MID);
            	}else if(val.equals("HIGH")){
            	mainView.setBluredBmp(MainView03.BLUR_HIGH);
            	}
            mainView.invalidate();
            Log.v("checked", val);
		}
	}
	
	    private void showSaveDialog(){
			// Asks for a file name, prefilled from the current time as yyyy-MM-dd__kk.mm.ss. OK
			// saves mainView's composed bitmap; cancel closes only this prompt.
			final EditText editView1 = new EditText(this);
	         long now = System.currentTimeMillis();
	         String date_text = DateFormat.format("yyyy-MM-dd__kk.mm.ss", now).toString();
	         editView1.setText(date_text);
	         AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	         alertDialog.setTitle(this.getResources().getString(R.string.save_image));
	         alertDialog.setMessage(this.getResources().getString(R.string.input_name));
	         alertDialog.setView(editView1);
	         alertDialog.setPositiveButton(this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	                   saveFile(editView1.getText().toString(), mainView.returnBitmapForSave());
	              }
	         });
	         alertDialog.setNegativeButton(this.getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	      			dialog.cancel();
	              }
	         });
	         alertDialog.show();
		}
	    
	    /**
	     * Writes the JPEG to a folder under the external storage root, named by
	     * R.string.directory. mkdir creates only the last folder level, and an existing file with
	     * the same name is overwritten.
	     */
	    public void saveFile(String fileName, Bitmap targetBMP){
	    	String sdPath = "";
	    	String filePath = "";
	    	File saveFile = null;
	    	
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + this.getResources().getString(R.string.directory);
	            File mkdir = new File(sdPath);
	            if(!mkdir.exists()){mkdir.mkdir();}
                String jpegName = mkdir.getAbsolutePath() + "/" + fileName + ".jpeg";
	            filePath = jpegName;
	            try (FileOutputStream fos = new FileOutputStream(jpegName)) {
                        // JPEG at quality 90. On an IOException, the spinner closes, the failure
                        // toast is shown and nothing is registered with the media store.
                        targetBMP.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    }catch (IOException e) {
                        dialog.dismiss();
                        Toast.makeText(this, this.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return;
                   }
	     		// Registration failures are printed and do not stop the success path.
	     		saveFile = new File(filePath);
	             try{
	               showFolder(saveFile);
	             }catch (Exception e ){
	               e.printStackTrace();
	             }
	     		// The Handler belongs to the UI thread here, so the delayed task runs there and
	     		// runOnUiThread calls showAd at once. The one-second delay comes before the
	     		// spinner closes.
	     		Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                 showAd();                               
                        }
                    });
                    }
			}, 1000);
	       }else{
	    	    // Without mounted external storage nothing is written; the spinner closes and a
	    	    // toast explains why.
	    	    dialog.dismiss();
	    	    Toast.makeText(this, this.getResources().getString(R.string.SD_not_found), Toast.LENGTH_SHORT).show();
	       }
	    }
	
	    // registers the saved image with the media store
	    private void showFolder(File saveFile) throws Exception {
			try{
		      ContentValues val = new ContentValues();
		      ContentResolver resolver = getApplicationContext().getContentResolver();
		      val.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		      // jpgの場合はimage/jpeg, もちろんpngもあり
		      val.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis()/1000);
		      val.put(MediaStore.Images.Media.SIZE, saveFile.length());
		      val.put(MediaStore.Images.Media.TITLE, saveFile.getName());
		      val.put(MediaStore.Images.Media.DATA, saveFile.getPath());

		      // Any failure is thrown on to saveFile, which prints it.
		      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, val);
			}catch(Exception e){
			  throw e;
			}
	     }
	    /**
	     * Closes the spinner and confirms the save, then after 1.5 seconds shows the interstitial
	     * one time in three (nextInt(3) returns 0, 1 or 2), and only if it has loaded.
	     */
	    public void showAd(){
			dialog.dismiss();
			dialog = null;
	 		 Toast.makeText(this, this.getResources().getString(R.string.save_complete), Toast.LENGTH_SHORT).show();
	 		Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	Random random = new Random();
                        int num = random.nextInt(3);
              		   	if(num == 0){
                        	if(interstitial.isLoaded()){
                                     interstitial.show();
                               }
              		   	}
                    }
                });
                }
		}, 1500);
	    }
	
	
	@Override
    protected void onDestroy() {
        adView.destroy();
        mainView.removeAllBmp();
        safeRemoveBmp(mainBmp);
        safeRemoveBmp(bodyBmp);
        safeRemoveBmp(bodyGuideBmp);
        safeRemoveBmp(btn_cancelBmp);
        safeRemoveBmp(btn_editBmp);
        safeRemoveBmp(btn_hanten_bmp);
        safeRemoveBmp(btn_mirrorBmp);
        safeRemoveBmp(btn_nextBmp);
        safeRemoveBmp(btn_okBmp);
        safeRemoveBmp(btn_resetBmp);
        safeRemoveBmp(btn_rotateBmp);
        safeRemoveBmp(btn_saveBmp);
        safeRemoveBmp(btn_xMirrorBmp);
        safeRemoveBmp(btn_yMirrorBmp);
        safeRemoveBmp(btn_switch_bodyBmp);
        safeRemoveBmp(btn_switch_backGroundBmp);
        safeRemoveBmp(btn_speedBmp);
        safeRemoveBmp(btn_limousineBmp);
        safeRemoveBmp(btn_colorBmp);
        safeRemoveBmp(colorChangedBodyBmp);
        safeRemoveBmp(colorChangedBodyBmp_small);
        safeRemoveBmp(colorChangedMainBmp);
        safeRemoveBmp(colorChangedMainBmp_small);
        super.onDestroy();
    }
	
	/**
	 * flg true fades the view out (1 to 0), false fades it in; fillAfter keeps the final alpha
	 * after the animation ends.
	 */
	private void animateAlphaView(View v, long duration, boolean flg){
		AlphaAnimation anime = null;
		if(flg){
			anime = new AlphaAnimation(1.0f, 0.0f);
		 }else{
			 anime = new AlphaAnimation(0.0f, 1.0f);
		 }
		anime.setDuration(duration);
		anime.setFillAfter(true);
		v.startAnimation(anime);
	}
	
	public void helpPageVisible(boolean val){
		// Both branches check helpVisibleFlg, so repeated calls with the same value do nothing.
		// While help is shown, all buttons are disabled so that taps reach only howToView. Closing
		// it keeps the first three locked if a sub-mode had locked them.
		if(!val){
			if(helpVisibleFlg){
				// The banner is shown again when help closes.
				nendAdContainer.setVisibility(View.VISIBLE);
				helpContainer.removeView(howToView);
				helpVisibleFlg = false;
				btn_1st.setClickable(!lockedBeforeHelp);
				btn_2nd.setClickable(!lockedBeforeHelp);
				btn_3rd.setClickable(!lockedBeforeHelp);
				btn_4th.setClickable(true);
				btn_5th.setClickable(true);
				btn_6th.setClickable(true);
				switch_btn.setClickable(true);
				howToView.setClickable(false);
			}
		}else{
			if(!helpVisibleFlg){
				helpContainer.addView(howToView, new LayoutParams(MP, MP));
				helpVisibleFlg = true;
				// Read before the buttons are disabled. Every sub-mode makes btn_1st unclickable,
				// so its state tells whether a tool was active.
				lockedBeforeHelp = !btn_1st.isClickable();
				btn_1st.setClickable(false);
				btn_2nd.setClickable(false);
				btn_3rd.setClickable(false);
				btn_4th.setClickable(false);
				btn_5th.setClickable(false);
				btn_6th.setClickable(false);
				switch_btn.setClickable(false);
				howToView.setClickable(true);
			}
		}
	}
	/**
	 * commit writes the flag synchronously, so it is stored before the help page is dismissed.
	 */
	private void setState(boolean b, String str){
	 	Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	 	editor.putBoolean(str, b).commit();
	}
	
	/**
	 * Unset keys read as false, so each help page opens on its first use.
	 */
	private boolean getState(String str){
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
		return prefer.getBoolean(str, false);
	}
	
	private void setButtonMode(int mode){}
}
