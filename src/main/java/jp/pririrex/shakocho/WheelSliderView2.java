/*
 * Shows a horizontally scrollable row of wheel images and, after a tap on one, that wheel enlarged
 * with an optional horizontal mirror and a faint reflection beneath. setState rebuilds the wheel
 * list on a background thread behind a progress dialog, reading saved file names that
 * setWheelArray must have supplied first, then appends preset drawables. The render thread started
 * in surfaceCreated calls drawAll in a loop until surfaceDestroyed clears the thread field.
 * onTouchEvent and the inertia timer share one horizontal offset, position, and move every
 * WheelRect by it.
 */
package jp.pririrex.shakocho;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WheelSliderView2
		extends SurfaceView
		implements SurfaceHolder.Callback, Runnable{

	/**
	 * The render loop sleeps 1000 / FPS = 16 ms (integer division) after each frame, so it draws
	 * at most about 60 frames a second.
	 */
	private int FPS = 60;
	ProgressDialog dialog;

	public static final int WHEEL_MODE_SLIDE = 5;
	public static final int WHEEL_MODE_UP = 6;

	private WheelActivity activity;
	/**
	 * Volatile because the loader thread replaces the whole list while the render thread reads it.
	 */
	private volatile ArrayList<WheelRect> wheelRectArray;

	private int wheelMode;
	private float myWidth;
	private float myHeight;
	/**
	 * Gates all drawing except the black background; false while the list is being rebuilt.
	 */
	private volatile boolean drawFlg2;

	//---- mirror up
	private RectF wheelUpRect;
	private RectF wheelUpRefRect;
	private boolean mirrorFlg = false;

	//---- left-right scroll guide
	private RectF scrollGuide_prev_rect;
	private RectF scrollGuide_next_rect;

	//---- Sliding action
	private int wheelNum = 24;
	/**
	 * Slack in pixels the row may be dragged past either end; position starts here, so the first
	 * wheel initially sits 20 px right of the left edge.
	 */
	private static final float LEFTRIGHT_PLAY = 20f;
	private float positionLog;
	private float positionDiff;
	private float position = LEFTRIGHT_PLAY;

	private boolean touchable = true;
	/**
	 * Per-tick decay applied to the flick speed by MainTimerTask.
	 */
	private final float FLICTION = 0.9f;
	private Timer mainTimer;
	private MainTimerTask mainTimerTask;
	private Handler mHandler = new Handler();

	//---- Touch action
	private float startX = 0f;
	private float slideX = 0f;
	/**
	 * True only between ACTION_DOWN and the end of a drag, so moves reposition wheels only during
	 * a gesture.
	 */
	private boolean drawFlg;
	private float logX = 0f;
	private float logX2;
	private float diffX;
	private boolean isSelectWheel;
	private int selectWheelNum;
	private float touchLogX;
	private float touchLogY;
	private float wheelRadius = 0f;

	//---- locking touch action while initializing SurfaceView.
	private boolean clickable;

	//---- graphics
	Paint paint;
	Paint refPaint;

	private volatile Thread thread;

	/**
	 * Names of the saved wheel files; elements are used through toString as names for
	 * openFileInput and deleteFile.
	 */
	private ArrayList wheelArray;

	private Bitmap scrollGuide_prev;
	private Bitmap scrollGuide_next;
	Resources res;

	private Bitmap testBmp;

	public WheelSliderView2( Context context ){
		super( context );

		getHolder().addCallback( this );
		drawFlg2 = false;

		paint = new Paint();
		paint.setFilterBitmap( true );

		refPaint = new Paint();
		refPaint.setFilterBitmap( true );
		refPaint.setAlpha( 60 );

		wheelMode = WHEEL_MODE_SLIDE;
		activity = (WheelActivity)context;
		wheelRectArray = new ArrayList<WheelRect>();

		scrollGuide_prev = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.itembase_prev );
		scrollGuide_next = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.itembase_next );
		testBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tire_c2 );

		res = context.getResources();
	}

	public void drawAll( Canvas canvas ){
		//---- Setting background
		canvas.drawColor( Color.BLACK );

		if( drawFlg2 == true ){
			if( wheelMode == WHEEL_MODE_SLIDE ){
				for( int i = 0; i < wheelRectArray.size(); i++ ) {
					// Only wheels whose centre lies within one radius outside the view are drawn,
					// which skips the rest of a long row.
					if( wheelRectArray.get(i).centerX() > 0.f - wheelRadius && wheelRectArray.get(i).centerX() < myWidth + wheelRadius) {
						wheelRectArray.get(i).draw(canvas);
					}
				}

				//---- display scroll guide -> if necessary.
				if( position > -wheelRadius * 2f * wheelRectArray.size() + myWidth - LEFTRIGHT_PLAY + wheelRadius ){
					// Shown while position is more than one radius above the left-scroll clamp,
					// meaning wheels remain off the right edge.
					canvas.drawBitmap( scrollGuide_next, null, scrollGuide_next_rect, paint );

				}

				//---- display scroll guide <- if necessary.
				if( position < -wheelRadius + LEFTRIGHT_PLAY ){
					// Shown once the row has moved left more than one radius past its starting
					// offset.
					canvas.drawBitmap( scrollGuide_prev, null, scrollGuide_prev_rect, paint );
				}

			}else if( wheelMode == WHEEL_MODE_UP ){
				if( mirrorFlg == true ){
					// Scaling by -1 about the rectangle's centre flips the image horizontally in
					// place; the second scale undoes it so later drawing is not mirrored.
					canvas.scale( -1f, 1f, wheelUpRect.centerX(), wheelUpRect.centerY() );
					if( wheelRectArray.get(selectWheelNum).getBitmap() != null ) {
						canvas.drawBitmap(wheelRectArray.get(selectWheelNum).getBitmap(), null, wheelUpRect, paint);
					}
					canvas.scale( -1f, 1f, wheelUpRect.centerX(), wheelUpRect.centerY() );
				}else{
					canvas.drawBitmap( wheelRectArray.get( selectWheelNum ).getBitmap(), null, wheelUpRect, paint );
				}

				//---- reflection drawn flipped vertically
				canvas.scale(1f, -1f, wheelUpRefRect.centerX(), wheelUpRefRect.centerY() );

				// The reflection is drawn into the rectangle below the main image, flipped
				// vertically around its own centre, at alpha 60, and does not follow the
				// horizontal mirror.
				if (wheelRectArray.size() != 0 && wheelRectArray.get(selectWheelNum).getBitmap() != null) {
					canvas.drawBitmap(wheelRectArray.get(selectWheelNum).getBitmap(), null, wheelUpRefRect, refPaint);
				}

				canvas.scale(1f, -1f, wheelUpRefRect.centerX(), wheelUpRefRect.centerY() );
			}
		}
	}

	//****************************
	//	ホイールボタンの原点座標設定用
	//****************************
	public void setRectPosition( float centerX, WheelRect wheelRect ){
		// Makes the rectangle two radii wide around centerX but keeps its current top and bottom,
		// so a horizontal scroll never changes its height.
		wheelRect.set(
				centerX - wheelRadius
				, wheelRect.top
				, centerX + wheelRadius
				, wheelRect.bottom
		);
	}

	public void setRectPosition( float centerX, float centerY, WheelRect wheelRect ){
		// The rectangle extends one radius above centerY and three below, four radii tall; with
		// radius 100 and centerY 300 it spans top 200 to bottom 600.
		wheelRect.set(
				centerX - wheelRadius
				, centerY - wheelRadius
				, centerX + wheelRadius
				, centerY + wheelRadius * 3f
		);
	}

	public void setState( float width, float height ){
		clickable = false;
		myWidth = width;
		myHeight = height;

		wheelRadius = myHeight / 6f;

		float rectMargin = (myHeight - myHeight / 2f) / 2f;
		// With width 1000 and height 600: radius 100, margin 150, wheelUpRect (350,150,650,450)
		// and wheelUpRefRect (350,450,650,750), the reflection running past the bottom edge.
		wheelUpRect = new RectF( myWidth/2f - rectMargin, rectMargin, myWidth/2f + rectMargin, myHeight*3f / 4f );
		wheelUpRefRect = new RectF( myWidth/2f - rectMargin, myHeight*3f / 4f, myWidth/2f + rectMargin, myHeight*5f / 4f );

		scrollGuide_prev_rect = new RectF( 0f, myHeight / 3f, wheelRadius, myHeight / 3f * 2f );
		scrollGuide_next_rect = new RectF( myWidth - wheelRadius, myHeight / 3f, myWidth, myHeight / 3f * 2f );

		// Options used only for preset drawables: mutable ARGB_8888 bitmaps without density
		// scaling.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		////////////////////////////////////////////////////////////
		//====	設定を別スレに置いてプログレスダイアログ化
		////////////////////////////////////////////////////////////
		dialog = new ProgressDialog( activity );
		dialog.setMessage( res.getString(R.string.wait_a_minute) );
		dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		dialog.setCancelable( true );
		dialog.setCanceledOnTouchOutside( false );
		dialog.show();

		new Thread( new Runnable() {
			@Override
			public void run() {
				// Drawing stays off while the list is rebuilt on this thread. Touch stays off via
				// clickable until every wheel has been added. The list is built here and replaces
				// the view's list only when complete, so the render thread never reads it half-built.
				drawFlg2 = false;
				ArrayList<WheelRect> wheelRectArray = new ArrayList<WheelRect>();
				int counter = 0;

				//-------------------------//
				//== オリジナルホイール追加
				for( int i = 0; i < wheelArray.size(); i++ ){
					Bitmap bmp;
					// A file that fails to open is skipped without advancing counter, so the next
					// saved wheel takes its slot in the row.
					try (java.io.FileInputStream in = activity.openFileInput(wheelArray.get(i).toString())) {
						bmp = BitmapFactory.decodeStream(in);
						wheelRectArray.add(new WheelRect());

						setRectPosition(0f + wheelRadius + wheelRadius * 2f * counter, myHeight/2f, wheelRectArray.get(counter));
						wheelRectArray.get(counter).setBitmap(bmp);
						wheelRectArray.get(counter).setState();
						wheelRectArray.get(counter).setIsOriginal(true);
						wheelRectArray.get(counter).setFname(wheelArray.get(i).toString());

						counter++;
					} catch (IOException e) {
					}
				}

				//-------------------------//
				//== プリセットアドレス準備
				for( int i = 0; i < wheelNum; i++ ){
					// Appends wheelNum preset slots after the saved wheels; they are filled below.
					wheelRectArray.add(new WheelRect());
				}

				//-------------------------//
				//== プリセット設定
				for( int i = counter; i < wheelRectArray.size(); i++ ){
					setRectPosition(0f + wheelRadius + wheelRadius * 2f * i, myHeight/2f, wheelRectArray.get(i));
					// Preset slot i loads the drawable named "wheel0" followed by i - counter, so
					// with three saved wheels slot 3 gets "wheel00" and slot 26 gets "wheel023".
					// The current position offset is not added here; the next move or inertia tick
					// applies it.
					int resourceId = getResources().getIdentifier("wheel0" + (i - counter), "drawable", activity.getPackageName());

					//-- 投入
					Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), resourceId, options );
					wheelRectArray.get(i).setIsOriginal(false);
					wheelRectArray.get( i ).setBitmap( bmp );
					wheelRectArray.get( i ).setState();
				}

				// Publishing the finished list in a single assignment lets drawing resume only
				// after every slot is filled.
				WheelSliderView2.this.wheelRectArray = wheelRectArray;
				dialog.dismiss();
				drawFlg2 = true;
				clickable = true;
			}
		}).start();
	}



	public boolean isCircleIn( float touchX, float touchY, PointF point ){
		// Uses the sum of the horizontal and vertical distances, a diamond rather than a circle:
		// with radius 100, offsets 60 and 50 give 110, a miss.
		if( Math.abs(point.x - touchX) + Math.abs( point.y - touchY ) < wheelRadius ){
			return true;
		}else{
			return false;
		}
	}

	public boolean onTouchEvent( MotionEvent me ){
		// Touch is refused while setState is loading and, through touchable, whenever the view is
		// not in slide mode.
		if( clickable == false ){
			return false;
		}

		if( touchable == false ){
			return false;
		}

		// Any new touch stops the inertia, drops its speed so that a tap does not fling again, and
		// rebases logX on the current position, so the drag continues from where the flick left
		// the row.
		if( mainTimer != null ){
			mainTimer.cancel();
			mainTimer = null;
			drawFlg = false;
			positionDiff = 0f;

			logX = position;
		}

		switch( me.getAction() ){
			case MotionEvent.ACTION_MOVE:
				diffX = logX2 - me.getX();
				logX2 = me.getX();

				// The offset is the position at gesture start plus the finger's travel: logX -300,
				// startX 500, finger at 420 gives -380.
				position = logX + me.getX() -startX;

				//---- タッチしたタイヤを選択中ならタッチ位置からの移動量に応じて選択解除
				if( isSelectWheel == true ) {
					// Moving more than a tenth of the view height (integer division) from the
					// touch-down point turns the gesture into a scroll and clears the highlight.
					if (Math.abs(touchLogX - me.getX()) + Math.abs(touchLogY - me.getY()) > getHeight() / 10) {
						wheelRectArray.get(selectWheelNum).setTouched(false);
					}
				}

				if( drawFlg == true ){
					if( position > LEFTRIGHT_PLAY ){
						position = LEFTRIGHT_PLAY;
					}

					// Clamps so the last wheel's right edge stops 20 px inside the right edge: 27
					// wheels, radius 100, width 1000 give a limit of -4420, putting that edge at
					// 980.
					if( position < -wheelRadius * 2f * wheelRectArray.size() + myWidth - LEFTRIGHT_PLAY ){
						position = -wheelRadius * 2f * wheelRectArray.size() + myWidth - LEFTRIGHT_PLAY;
					}

					for( int i = 0; i < wheelRectArray.size(); i++ ){
						setRectPosition( 0f + wheelRadius  + wheelRadius * 2f * i + position, wheelRectArray.get(i) );
						wheelRectArray.get(i).setState();
					}
				}

				// positionDiff is positive when the finger moves left; MainTimerTask subtracts it
				// each tick to keep the same direction.
				positionDiff = positionLog - position;
				positionLog = position;
				break;

			case MotionEvent.ACTION_DOWN:
				//---- タイヤと交差するかどうかを判定
				for( int i = 0; i < wheelRectArray.size(); i++ ){
					// The first wheel in list order whose centre is within reach becomes the
					// selection.
					if( isCircleIn( me.getX(), me.getY(), wheelRectArray.get(i).getCircleCentor() ) == true ){
						selectWheelNum = i;
						wheelRectArray.get(i).setTouched( true );
						isSelectWheel = true;
						break;
					}
				}

				touchLogX = me.getX();
				touchLogY = me.getY();

				startX = me.getX();
				drawFlg = true;
				break;

			case MotionEvent.ACTION_UP:
				logX = position;
				startX = 0f;
				drawFlg = false;

				wheelRectArray.get(selectWheelNum).setTouched(false);
				// A last move step larger than height / 20 (30 px at height 600) starts inertia,
				// ticking every 30 ms from now.
				if( Math.abs( positionDiff ) > getHeight() / 20 ){
					/////////////////////////////////////////////////////////////
					//==== スライド具合をMODに置いて慣性表示
					/////////////////////////////////////////////////////////////
					mainTimer = new Timer();
					mainTimerTask = new MainTimerTask();
					mainTimer.schedule( mainTimerTask, 0, 30);
				}

				/////////////////////////////////////////////////////////////
				//==== そのままタップしてモードの変更
				/////////////////////////////////////////////////////////////
				if( isSelectWheel == true ){
					// A release within a tenth of the height of the touch-down point counts as a
					// tap and switches to the enlarged view, telling the activity whether the
					// wheel is a saved one.
					if( Math.abs( touchLogX - me.getX() ) + Math.abs( touchLogY - me.getY() ) < getHeight() / 10 ) {
						setWheelMode( WHEEL_MODE_UP );
						activity.setWheelselectedBtnMode(true, wheelRectArray.get(selectWheelNum).getIsOriginal());
					}
				}

				isSelectWheel = false;
				break;
		}
		return true;
	}

	/**
	 * Runs on the Timer's own thread. Each tick multiplies the speed by 0.9 and moves by it;
	 * starting at 40 with height 600, the speed first drops below 600 / 50 = 12 on the twelfth
	 * tick, which stops the timer.
	 */
	private final class MainTimerTask extends TimerTask{
		public void run(){
			positionDiff *= FLICTION;
			position -= positionDiff;

			if (position > LEFTRIGHT_PLAY) {
				position = LEFTRIGHT_PLAY;
			}

			if (position < -wheelRadius * 2f * wheelRectArray.size() + myWidth - LEFTRIGHT_PLAY) {
				position = -wheelRadius * 2f * wheelRectArray.size() + myWidth - LEFTRIGHT_PLAY;
			}

			if (Math.abs(positionDiff) < myHeight / 50f) {
				// onTouchEvent may already have cancelled and cleared the timer, so the stop step
				// runs only if it is still set.
				if( mainTimer != null ) {
					mainTimer.cancel();
					mainTimer = null;

					logX = position;
					drawFlg = false;
				}
			}

			for (int i = 0; i < wheelRectArray.size(); i++) {
				setRectPosition(0f + wheelRadius + wheelRadius * 2f * i + position, wheelRectArray.get(i));
				wheelRectArray.get(i).setState();
			}
		}
	}

	/**
	 * Any mode other than slide disables touch, so onTouchEvent ignores input while a wheel is
	 * enlarged.
	 */
	public void setWheelMode( int mode ){
		this.wheelMode = mode;
		if( wheelMode == WHEEL_MODE_SLIDE ){
			touchable = true;
		}else{
			touchable = false;
		}
	}

	public void setMirrorUpWheelFlg( boolean bool ){
		mirrorFlg = bool;
	}

	public void setMirrorUpWheelFlg(){
		if( mirrorFlg == true ){
			mirrorFlg = false;
		}else{
			mirrorFlg = true;
		}
	}

	public Bitmap getBmp(){
		if( mirrorFlg == false ){
			return wheelRectArray.get(selectWheelNum).getBitmap();
		}else{
			Matrix m = new Matrix();
			// In the mirrored case a new horizontally flipped bitmap is built; otherwise the
			// wheel's own bitmap is returned.
			m.preScale( -1f, 1f );
			Bitmap source = wheelRectArray.get( selectWheelNum ).getBitmap();
			return Bitmap.createBitmap( source, 0, 0, source.getWidth(), source.getHeight(), m, false );
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder ){
		// Each surface gets its own render thread; the loop runs while the thread field is
		// non-null.
		thread = new Thread( this );
		thread.start();
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder ){
			// Clearing the field ends the loop, and join waits for the last frame so the surface
			// is not drawn on after this returns.
			Thread running = thread;
			thread = null;
			try{
				running.join();
			}catch (InterruptedException e) {
			}
	}

	@Override
	public void run() {
		while( thread != null ){
			Canvas canvas = getHolder().lockCanvas();

			if(canvas != null) {
				drawAll(canvas);
				getHolder().unlockCanvasAndPost(canvas);
			}

			try{
				Thread.sleep( 1000 / FPS );
			}catch (InterruptedException e) {
			}
		}
	}

	public void setWheelArray( ArrayList array ){
		wheelArray = array;
	}

	public void addWheel( Bitmap bmp ){
		// The new entry gets no position or setState call, so it keeps whatever bounds WheelRect
		// starts with.
		WheelRect wheelRect = new WheelRect();
		wheelRect.setBitmap( bmp );

		wheelRectArray.add( wheelRect );
	}

	public void removeWheel(){
		// Deletes the selected wheel's file and its name from wheelArray, saves the list through
		// the activity, then setState rebuilds the whole row from the remaining names plus the
		// presets.
		String fname = wheelRectArray.get( selectWheelNum ).getFname();
		activity.deleteFile(fname );

		//----arraylistから削除
		for( int i = 0; i < wheelArray.size(); i++ ){
			if( wheelArray.get( i ).toString().equals( fname ) ){
				wheelArray.remove( i );
			}
		}

		//----保存操作
		activity.setWheelArray( wheelArray );
		activity.saveWheelArray();

		//----選択タイヤを削除する
		wheelRectArray.remove( selectWheelNum );

		//----位置の再計算
		setState( getWidth(), getHeight() );

		//----選択タイヤを削除したのでリストに戻る
		setWheelMode(WHEEL_MODE_SLIDE);
	}

	public Bitmap returnSelectingWheel(){
		// Copies the bitmap first, then flips the copy if mirroring is on, so the caller receives
		// a bitmap distinct from the wheel's own.
		Bitmap returnBmp = Bitmap.createBitmap( wheelRectArray.get(selectWheelNum).getBitmap() );
		if( mirrorFlg == true ){
			Matrix m = new Matrix();
			m.setScale( -1f, 1f );
			returnBmp = Bitmap.createBitmap( returnBmp, 0, 0, returnBmp.getWidth(), returnBmp.getHeight(), m, false );
		}

		return returnBmp;
	}

	public int returnOriginalWheelSize(){
		// Counts saved wheel names only, not the preset slots.
		return wheelArray.size();
	}

	public void destroyAllBmp(){
		for( int i = 0; i < wheelRectArray.size(); i++ ) {
			// Recycles each wheel bitmap together with the two scroll guide bitmaps; drawing
			// afterwards would use recycled bitmaps.
			wheelRectArray.get(i).recycleWheelBmp();

			if( scrollGuide_next != null ){
				scrollGuide_next.recycle();
			}
			if( scrollGuide_prev != null ){
				scrollGuide_prev.recycle();
			}
		}
	}

}
