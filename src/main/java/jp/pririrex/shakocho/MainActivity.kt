/*
 * Shows a car photo in MainCarView and walks the user through a chain of draw modes (body level,
 * tire position, shakocho, wheel adjust, wheel inch-up) using one row of eight image buttons.
 * Every button carries a string tag, and BtnClickListener acts on that tag. The fourth button's
 * tag and bitmap are rewritten at each step, so it serves as the next, OK and save control, while
 * the back callback walks the same modes in reverse. Slow bitmap work runs on plain threads behind
 * a non-cancelable progress dialog, and activity-result launchers bring back edited images and
 * chosen wheels. A banner ad is built after the first layout pass, an interstitial may be shown
 * after saving, and shared-preference flags make each help screen appear only once.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min

class MainActivity : AppCompatActivity() {

    private lateinit var mainRootContainer: ConstraintLayout
    private lateinit var mainContainer: RelativeLayout
    private lateinit var sliderContainer: RelativeLayout
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var sizeSeekBarContainer: ConstraintLayout
    lateinit var mainCarView: MainCarView
    /**
     * Set from the launching intent in onCreate and replaced by an edited image;
     * onWindowFocusChanged hands it to mainCarView on the first focus, so it must be assigned
     * before then.
     */
    lateinit var mainCarImage: Bitmap
    private lateinit var slider: MyVerticalSlider
    private lateinit var btn1st: PressableImageView
    private lateinit var btn2nd: PressableImageView
    private lateinit var btn3rd: PressableImageView
    private lateinit var btn4th: PressableImageView
    private lateinit var btn5th: PressableImageView
    private lateinit var btn6th: PressableImageView
    private lateinit var btn7th: PressableImageView
    private lateinit var btn8th: PressableImageView
    private lateinit var btnOkBmp: Bitmap
    private lateinit var btnSaveBmp: Bitmap
    private lateinit var btnNextBmp: Bitmap
    private lateinit var btnWheelOffBmp: Bitmap
    private lateinit var btnWheelOnBmp: Bitmap
    lateinit var progressDialog: MyProgressDialog
    private var layoutInitFlg = false
    /**
     * Used only for the OK, save and next button bitmaps. Pixels stay mutable and are not rescaled
     * for screen density, and ALPHA_8 keeps just the alpha channel of each pixel.
     */
    private val options = BitmapFactory.Options().apply {
        inMutable = true
        inScaled = false
        inPreferredConfig = Bitmap.Config.ALPHA_8
    }
    private lateinit var wheelBtnContainer: ConstraintLayout

    /**
     * True only after a wheel bitmap from WheelActivity decoded successfully; back from shakocho
     * mode clears it. TAG_WHEEL uses it to decide whether switching wheels on should also turn
     * wheel drawing back on.
     */
    private var wheelSelectedFlg = false
    /**
     * Holds the last value passed to setWheelMode, which TAG_WHEEL reads to tell whether the wheel
     * toggle is currently on.
     */
    private var wheelMode: String = WHEEL_BTN_INVISIBLE

    // 広告
    // Interstitial(全面広告)
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Starts true, so the first save shows the interstitial if one is loaded. After any show
     * attempt it is false, and later shows depend only on ImageUtil.randomTrue(3).
     */
    private var interstitialAdLoadedFlg = true
    private lateinit var adContainer: LinearLayout
    private var adView: AdView? = null
    /**
     * Reset to 0 when a banner loads and incremented on each failure. With MAX_RETRY_COUNT = 3,
     * failures 1 to 3 schedule a retry and the 4th stops retrying.
     */
    private var adRetryCount: Int = 0



    /**
     * Public launcher for the image-edit flow. On RESULT_OK with an imageUri extra, the new image
     * is decoded off the main thread and the screen returns to body-level mode with the next
     * button.
     */
    val startImageEditForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            progressDialog.show(supportFragmentManager, "TAG")
            progressDialog.isCancelable = false
            result.data?.getStringExtra("imageUri")?.let{ uriString ->
                // Parse the URI string back to a Uri object
                val uri = uriString.toUri()
                // ImageDecoder runs on this worker thread after a 500 ms pause, and every view
                // call goes through runOnUiThread because views may only be touched on the main
                // thread.
                Thread {
                    Thread.sleep(500)
                    mainCarImage = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri))
                    runOnUiThread {
                        mainCarView.setMainCarImage(mainCarImage)
                        mainCarView.resetMarker()
                        dismissDialog()
                        // The marker is reset both before and after the switch to body-level mode,
                        // so the second reset applies to the mode that is now active.
                        mainCarView.setMode(MainCarView.MODE_BODY_LEVEL)
                        mainCarView.resetMarker()
                        // Back at the first step, so the fourth button becomes "next" again, just
                        // as the back callback does from tire-position mode.
                        btn4th.setImageBitmap(btnNextBmp)
                        btn4th.tag = TAG_NEXT
                    }
                }.start()
            }
        }
    }

    /**
     * On RESULT_OK the chosen wheel is decoded as ARGB_8888 and handed to mainCarView with drawing
     * on, and the adjust and inch-up buttons are enabled. ImageUtil.deleteCache runs for every OK
     * result, whether or not the decode worked.
     */
    private val selectWheel = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // WheelActivity must return an Intent with an OK result; the SELECTED_WHEEL extra may
            // be absent, and then nothing but the cache clearing happens.
            val data = result.data!!
            data.getStringExtra(SELECTED_WHEEL)?.let { dataString ->
                val uri: Uri = dataString.toUri()
                val source = decodeUriToBitmap(uri)
                if (source != null) {
                    wheelSelectedFlg = true
                    mainCarView.setWheelDrawFlg(true, source)
                    btn7th.setIsUserEnable(true)
                    btn8th.setIsUserEnable(true)
                }  else {
                    Log.d("shakochoTest", "空っぽ")
                }
            }
            ImageUtil.deleteCache(this)
        }
    }


    // onCreate 処理
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before any findViewById, and sp is assigned below before the
        // first getState call because it is a lateinit companion field.
        setContentView(R.layout.activity_main)
        ImageUtil.setNaviBar(this)
        adContainer = findViewById(R.id.ad_view_container)
        MobileAds.initialize(this)
        // The listener removes itself on its first call, so setupAdView runs once, after
        // adContainer has been laid out and its rootWindowInsets can be read.
        adContainer.viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val observer = adContainer.viewTreeObserver
                    if (observer.isAlive) {
                        observer.removeOnGlobalLayoutListener(this)
                    }
                    setupAdView()
                }
        })
        loadInterstitialAd()

        // Only these three use the ALPHA_8 options; the two wheel-toggle bitmaps below are decoded
        // with default options.
        btnOkBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_ok, options)
        btnSaveBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_save, options)
        btnNextBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_next, options)

        btnWheelOnBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_wheel)
        btnWheelOffBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_wheel_off)

        // One listener serves all eight buttons, so changing a button's tag changes what a click
        // on it does.
        val btnClickListener = BtnClickListener(this@MainActivity)
        btn1st = findViewById<PressableImageView>(R.id.btn_1st).apply{
            tag = TAG_HELP
            setOnClickListener(btnClickListener)
        }
        btn2nd = findViewById<PressableImageView>(R.id.btn_2nd).apply{
            tag = TAG_EDIT
            setOnClickListener(btnClickListener)
        }
        btn3rd = findViewById<PressableImageView>(R.id.btn_3rd).apply{
            tag = TAG_RESET
            setOnClickListener(btnClickListener)
        }
        btn4th = findViewById<PressableImageView>(R.id.btn_4th).apply{
            tag = TAG_NEXT
            setOnClickListener(btnClickListener)
        }
        btn5th = findViewById<PressableImageView>(R.id.btn_5th).apply{
            tag = TAG_WHEEL
            setOnClickListener(btnClickListener)
        }
        btn6th = findViewById<PressableImageView>(R.id.btn_6th).apply{
            tag = TAG_CHANGE
            setOnClickListener(btnClickListener)
        }
        btn7th = findViewById<PressableImageView>(R.id.btn_7th).apply{
            tag = TAG_ADJUST
            setOnClickListener(btnClickListener)
        }
        btn8th = findViewById<PressableImageView>(R.id.btn_8th).apply{
            tag = TAG_INCH_UP
            setOnClickListener(btnClickListener)
        }
        mainRootContainer = findViewById(R.id.mainRootContainer)
        mainContainer = findViewById(R.id.mainContainer)
        sliderContainer = findViewById(R.id.sliderContainer)
        mainCarView = findViewById(R.id.mainImageView)
        sizeSeekBar = findViewById(R.id.sizeSeekBar)
        sizeSeekBarContainer = findViewById(R.id.wheelSliderContainer)
        wheelBtnContainer = findViewById(R.id.wheelBtn_Container)
        // Buttons 5 to 8 stay hidden until setBtnForShakocho brings the fifth one back.
        setWheelMode(WHEEL_BTN_INVISIBLE)
        // sp lives in the companion object, so every instance shares it; each instance reassigns
        // it here.
        sp  = getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE)
        // getState returns true for a key that was never written, so this help appears on the
        // first launch only, and setState then stores false.
        if (getState(HELP_BODY_LEVEL)) {
            showHelp()
            setState(HELP_BODY_LEVEL)
        }

        // Stores the cutout's left inset in mainCarView.leftInset and re-anchors wheelBtnContainer
        // to the parent's start with cutoutInsets.left.toDp as its margin. The insets are returned
        // unchanged, so they keep propagating.
        ViewCompat.setOnApplyWindowInsetsListener(mainRootContainer) { _, insets ->
            // デバイスの displayCutout 位置を取得
            val cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            mainCarView.leftInset = cutoutInsets.left.toFloat()
            val constraintSet = ConstraintSet()
            constraintSet.clone(mainRootContainer)
            // 左に埋め込み
            constraintSet.connect(
                wheelBtnContainer.id,  // View の ID
                ConstraintSet.START,       // View 側の開始位置 (左端)
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,    // 埋め込み対象 (親の左端)
                cutoutInsets.left.toDp
            )

            // レイアウトを再適用
            constraintSet.applyTo(mainRootContainer)
            insets
        }

        // This listener also sets wheelBtnContainer's left margin, here straight from
        // safeInsetLeft in pixels, and uses 0 when there is no cutout.
        ViewCompat.setOnApplyWindowInsetsListener(wheelBtnContainer) { view, windowInsets ->
            // displayCutout 情報を取得
            val cutout = windowInsets.displayCutout
            val safeInsetLeft = cutout?.safeInsetLeft ?: 0
            // LayoutParams を MarginLayoutParams にキャストして leftMargin を設定
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = safeInsetLeft
            }.let { view.layoutParams = it }
            windowInsets
        }


        // The launching intent must supply pickedImageUri. onWindowFocusChanged passes
        // mainCarImage to mainCarView on the first focus; a photo that can't be read closes the
        // screen before that.
        intent.getStringExtra("pickedImageUri")?.let{ uriString ->
            // Parse the URI string back to a Uri object
            val uri = uriString.toUri()
            // When getBitmapOrNull yields null, the activity finishes instead of assigning
            // mainCarImage.
            getBitmapOrNull(uri, contentResolver)?.let { mainCarImage = it } ?: finish()
        }
        // Each mode steps back one stage and restores the fourth button's tag and bitmap that the
        // forward step replaced. Body-level mode asks for confirmation before finishing, and any
        // other draw mode does nothing.
        onBackPressedDispatcher.addCallback(this) {
            // メイン画像取り込み画面で戻るボタンを選択したら
            when (mainCarView.drawMode) {
                MainCarView.MODE_BODY_LEVEL -> {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.confirm_remove))
                        .setPositiveButton(getString(R.string.remove)) { _, _ ->
                            finish()
                        }
                        .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                        .show()
                }
                MainCarView.MODE_TIRE_POSITION -> {
                    mainCarView.setMode(MainCarView.MODE_BODY_LEVEL)
                    btn4th.setImageBitmap(btnNextBmp)
                    btn4th.tag = TAG_NEXT
                }
                // Leaving shakocho mode removes the slider view, stops wheel drawing, forgets the
                // selected wheel and hides buttons 5 to 8; the next setBtnForShakocho builds a
                // fresh slider.
                MainCarView.MODE_SHAKOCHO -> {
                    mainCarView.setMode(MainCarView.MODE_TIRE_POSITION)
                    btn1st.visibility = View.VISIBLE
                    btn2nd.visibility = View.VISIBLE
                    btn3rd.visibility = View.VISIBLE
                    btn4th.setImageBitmap(btnOkBmp)
                    btn4th.tag = TAG_OK
                    sliderContainer.removeAllViews()
                    mainCarView.setWheelDrawFlg(false)
                    wheelSelectedFlg = false
                    setWheelMode(WHEEL_BTN_INVISIBLE)
                }
                MainCarView.MODE_WHEEL_ADJUST -> {
                    mainCarView.setMode(MainCarView.MODE_SHAKOCHO)
                    btn4th.setImageBitmap(btnSaveBmp)
                    btn4th.tag = TAG_SAVE
                    slider.visibility = View.VISIBLE
                    setWheelMode(WHEEL_BTN_ALL_CLICKABLE)
                }
                // restoreWheelRect comes before the mode change. The seek bar goes back to 180,
                // the same value TAG_INCH_UP_OK leaves it at, so the next inch-up session starts
                // from there.
                MainCarView.MODE_WHEEL_INCHIUP -> {
                    mainCarView.restoreWheelRect()
                    sizeSeekBar.setProgress(180)
                    mainCarView.setMode(MainCarView.MODE_SHAKOCHO)
                    slider.visibility = View.VISIBLE
                    btn4th.tag = TAG_SAVE
                    setWheelMode(WHEEL_BTN_ALL_CLICKABLE)
                    fadeOut(sizeSeekBarContainer)
                }
            }
        }
        // A single dialog instance is reused for every show in this activity; each show also makes
        // it non-cancelable.
        progressDialog = MyProgressDialog.newInstance(getString(R.string.processing))
        // セークバーのセットアップ
        sizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user resize the wheel. setProgress(180) elsewhere arrives with
                // fromUser false and is ignored here.
                if(!fromUser)return
                mainCarView.setWheelSize(progress.toFloat())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }

    // ウィンドウにフォーカスがあったときの処理
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on the first focus change, whether focus is gained or lost, and never again because
        // layoutInitFlg stays true.
        if (!layoutInitFlg) {
            mainCarView.setMainCarImage(mainCarImage)
            mainCarView.setMode(MainCarView.MODE_BODY_LEVEL)
            mainCarView.resetMarker()
            layoutInitFlg = true
        }
    }
    companion object{
        private lateinit var sp : SharedPreferences
        const val TAG_HELP = "HELP"
        const val TAG_EDIT = "EDIT"
        const val TAG_RESET = "RESET"
        const val TAG_NEXT = "NEXT"
        const val TAG_WHEEL = "wheel"
        const val TAG_CHANGE = "change"
        const val TAG_ADJUST = "adjust"
        const val TAG_INCH_UP = "inchUp"
        const val TAG_OK = "OK"
        const val TAG_ADJUST_NEXT = "adjustNext"
        const val TAG_ADJUST_OK = "adjustOk"
        const val TAG_INCH_UP_OK = "inchUpOk"
        const val TAG_SAVE = "SAVE"

        /**
         * Shorthand for MATCH_PARENT, used for the slider's layout params in setBtnForShakocho.
         */
        private const val MP = ViewGroup.LayoutParams.MATCH_PARENT
        const val SELECTED_WHEEL = "SELECTED_WHEEL"
        const val WHEEL_BTN_ON = "WHEEL_BTN_ON"
        const val WHEEL_BTN_OFF = "WHEEL_BTN_OFF"
        const val WHEEL_BTN_INVISIBLE = "WHEEL_BTN_INVISIBLE"
        const val WHEEL_BTN_RESET = "WHEEL_BTN_RESET"
        const val WHEEL_BTN_ALL_CLICKABLE = "WHEEL_BTN_ALL_CLICKABLE"
        const val WHEEL_BTN_INCHIUP = "WHEEL_BTN_INCHIUP"
        const val WHEEL_BTN_ADJUST = "WHEEL_BTN_ADJUST"
        const val WHEEL_BTN_ON_UNSELECTED = "WHEEL_BTN_ON_UNSELECTED"
        const val HELP_BODY_LEVEL = "HELP_BODY_LEVEL"
        const val HELP_TIRE_POSITION = "HELP_TIRE_POSITION"
        const val HELP_SHAKOCHO = "HELP_SHAKOCHO"
        private const val AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000002"
        /**
         * Upper limit on banner reload attempts after failed loads, checked in setupAdView's
         * listener.
         */
        private const val MAX_RETRY_COUNT = 3
        private const val AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000001"


    }

    /**
     * Records the mode and then adjusts only the buttons its case names. Enabled, clickable,
     * visible and bitmap states set by an earlier call stay until a later case overwrites them;
     * for example, ADJUST makes btn7th unclickable and ALL_CLICKABLE later calls
     * setIsUserEnable(true) on it.
     */
    private fun setWheelMode(mode: String) {
        wheelMode = mode
        when(mode){
            WHEEL_BTN_ALL_CLICKABLE -> {
                btn5th.setIsUserEnable(true)
                btn6th.setIsUserEnable(true)
                btn7th.setIsUserEnable(true)
                btn8th.setIsUserEnable(true)
            }
            WHEEL_BTN_ADJUST -> {
                btn4th.setImageBitmap(btnNextBmp)
                btn7th.isClickable = false
                btn5th.setIsUserEnable(false)
                btn6th.setIsUserEnable(false)
                btn8th.setIsUserEnable(false)
            }
            WHEEL_BTN_ON_UNSELECTED -> {
                fadeIn(btn6th)
                fadeInHalf(btn7th)
                fadeInHalf(btn8th)
            }
            WHEEL_BTN_INCHIUP -> {
                btn4th.setImageBitmap(btnOkBmp)
                btn7th.setIsUserEnable(false)
                btn5th.setIsUserEnable(false)
                btn6th.setIsUserEnable(false)
                btn8th.isClickable = false
            }
            WHEEL_BTN_ON -> {
                fadeIn(btn6th)
                fadeIn(btn7th)
                fadeIn(btn8th)
            }
            WHEEL_BTN_OFF -> {
                fadeOut(btn6th)
                fadeOut(btn7th)
                fadeOut(btn8th)
            }
            WHEEL_BTN_INVISIBLE -> {
                btn5th.visibility = View.INVISIBLE
                btn6th.visibility = View.INVISIBLE
                btn7th.visibility = View.INVISIBLE
                btn8th.visibility = View.INVISIBLE
            }
            WHEEL_BTN_RESET -> {
                btn5th.setImageBitmap(btnWheelOnBmp)
                btn6th.visibility = View.INVISIBLE
                btn7th.visibility = View.INVISIBLE
                btn8th.visibility = View.INVISIBLE
            }
        }
    }
    /**
     * Opens the URI read-only and decodes it as ARGB_8888. Any exception is printed and gives
     * null, and a null result from BitmapFactory is also returned as null.
     */
    private fun decodeUriToBitmap(uri: Uri): Bitmap? {
        return try {
            val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
            val fileDescriptor = parcelFileDescriptor?.fileDescriptor
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            parcelFileDescriptor?.close()
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * Writing false marks the help for this key as already shown; apply() saves in the background
     * without blocking.
     */
    private fun setState(key: String) {
        val editor: SharedPreferences.Editor = sp.edit()
        editor.putBoolean(key, false)
        editor.apply()
    }
    /**
     * Returns true for keys never written, meaning the help has not been shown yet.
     */
    private fun getState(key: String) : Boolean{
        return sp.getBoolean(key, true)  // デフォルト値は true
    }

    private fun showHelp(){
        // Body level, tire position and shakocho each map to their own HelpActivity image, and
        // every other mode sends 99.
        val imageId = when (mainCarView.drawMode) {
            MainCarView.MODE_BODY_LEVEL -> {
                HelpActivity.HELP_IMAGE_2
            }
            MainCarView.MODE_TIRE_POSITION -> {
                HelpActivity.HELP_IMAGE_3
            }
            MainCarView.MODE_SHAKOCHO -> {
                HelpActivity.HELP_IMAGE_4
            }
            else-> {
                99

            }
        }
        val intent = Intent(this, HelpActivity::class.java)
        intent.putExtra(HelpActivity.EXTRA_IMAGE_ID, imageId)
        startActivity(intent)
    }

    /**
     * Adds a MediaStore image row named IMG_ followed by the current epoch milliseconds with .jpg,
     * then writes the bitmap as JPEG at quality 100.
     */
    fun saveImage(imageBitmap: Bitmap) {
        val filename = "IMG_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
        }

        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // If the MediaStore insert returns null, nothing is written, and the toast says so.
        val saved = uri?.let {
            contentResolver.openOutputStream(it)?.use { outputStream ->
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
                true
            }
        } == true

        // lifecycleScope launches on the main thread by default, so the toast and the button
        // change run there. After 2 s the save button becomes clickable again; mInterstitialAd
        // being null skips the show but still clears interstitialAdLoadedFlg.
        lifecycleScope.launch {
            Toast.makeText(applicationContext, getString(if (saved) R.string.save_complete else R.string.save_fail), Toast.LENGTH_SHORT).show()
            // 2秒ディレイして
            delay(2000)
            btn4th.isClickable = true
            if(ImageUtil.randomTrue(3) || interstitialAdLoadedFlg) {
                mInterstitialAd?.show(this@MainActivity)
                interstitialAdLoadedFlg = false
            }
        }
    }

    fun dismissDialog() {
        progressDialog.dismiss()
    }
    /**
     * Moves the UI into shakocho mode. WHEEL_BTN_RESET puts the wheel-on image on btn5th and hides
     * 6 to 8, and then btn5th is faded in.
     */
    fun setBtnForShakocho(){
        btn1st.visibility = View.INVISIBLE
        btn2nd.visibility = View.INVISIBLE
        btn3rd.visibility = View.INVISIBLE
        btn4th.tag = TAG_SAVE
        btn4th.setImageBitmap(btnSaveBmp)
        setWheelMode(WHEEL_BTN_RESET)
        fadeIn(btn5th)
        // A new slider is made on each call and sized from the container's current width and
        // height and btn1st's width, so it needs the layout already measured; if those are 0, the
        // slider receives 0.
        slider = MyVerticalSlider(this@MainActivity)
        val sliderContainerLP = RelativeLayout.LayoutParams(MP, MP)
        sliderContainer.addView(slider, sliderContainerLP)
        val w = sliderContainer.width.toFloat()
        val h = sliderContainer.height.toFloat()
        slider.setHeightWidth(w, h, btn1st.width.toFloat())
        // The shakocho help appears only the first time this mode is reached.
        if (getState(HELP_SHAKOCHO)){
            showHelp()
            setState(HELP_SHAKOCHO)
        }
    }

    /**
     * Public pass-through so the height ratio reaches mainCarView from outside this class.
     */
    fun setCarHeight(ratio : Float){
        mainCarView.setCarHeight(ratio)
    }

    /**
     * Builds a fresh request for every attempt, including retries, and does nothing if no banner
     * view exists.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    /**
     * On success the ad is kept and given an InterstitialAdCallback bound to this activity; on
     * failure the field is cleared, so saveImage's show call is skipped.
     */
    fun loadInterstitialAd(){
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AD_UNIT_ID_INTERSTITIAL, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    // コールバックを設定
                    mInterstitialAd?.fullScreenContentCallback = InterstitialAdCallback(this@MainActivity)
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // エラー時の処理
                    mInterstitialAd = null
                }
            })
    }


    /**
     * Creates the banner sized to the usable screen width and replaces anything already in
     * adContainer.
     */
    private fun setupAdView() {
        adView = AdView(this).apply {
            adUnitId = AD_UNIT_ID_BANNER
        }


        // 有効な画面幅（カットアウトを除外）を取得
        val displayMetrics = resources.displayMetrics
        // Cutout safe insets on both sides are subtracted, then the value is converted to dp and
        // truncated. For example, 1080 px minus an 80 px left inset at density 2.75 gives 1000 /
        // 2.75 = 363.6, so 363 dp.
        var effectiveWidthPx = displayMetrics.widthPixels

        val rootInsets: WindowInsets? = adContainer.rootWindowInsets
        if (rootInsets != null && rootInsets.displayCutout != null) {
            val cutoutInsets = rootInsets.displayCutout
            effectiveWidthPx -= cutoutInsets!!.safeInsetLeft + cutoutInsets.safeInsetRight
        }
        val density = displayMetrics.density
        val widthDp = (effectiveWidthPx / density).toInt()

        // 適応型サイズ算出
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp)
        // The adaptive height is capped at 50 dp; an adaptive size of 56 dp tall becomes 50.
        val heightDp = min(adSize.height, 50)
        val adaptive = AdSize(widthDp, heightDp)

        adView?.setAdSize(adaptive)
        adView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adRetryCount = 0
                Log.d("AdView", "広告ロード成功")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                adRetryCount++
                Log.w("AdView", "広告ロード失敗: ${adError.message} リトライ回数=$adRetryCount")
                if (adRetryCount <= MAX_RETRY_COUNT) {
                    // Each retry is posted 2000 ms later through adView and reuses loadAd.
                    adView?.postDelayed({ loadAd() }, 2000)
                } else {
                    Log.e("AdView", "リトライ上限到達、広告表示中止")
                }
            }
        })
        adContainer.removeAllViews()
        adContainer.addView(adView)
        loadAd()
    }



    override fun onResume() {
        super.onResume()
        // Banner lifecycle calls mirror the activity's resume, pause and destroy; each is skipped
        // while adView is null.
        adView?.resume()
    }

    override fun onPause(){
        super.onPause()
        adView?.pause()
    }

    override fun onDestroy(){
        super.onDestroy()
        adView?.destroy()
    }



    /**
     * Inner class, so clicks read and change the activity's buttons, slider and flags directly. A
     * tag that matches no case does nothing.
     */
    inner class BtnClickListener(
        val context: Context
    ): View.OnClickListener {
        override fun onClick(v: View) {
            when (v.tag) {
                TAG_NEXT -> {
                    mainCarView.setMode(MainCarView.MODE_TIRE_POSITION)
                    mainCarView.resetMarker()
                    btn4th.setImageBitmap(btnOkBmp)
                    btn4th.tag = TAG_OK
                    if (getState(HELP_TIRE_POSITION)) {
                        showHelp()
                        setState(HELP_TIRE_POSITION)
                    }
                }

                // After a 500 ms pause the worker thread calls makeOverlayImage; the dialog stays
                // open until dismissDialog is called.
                TAG_OK -> {
                    progressDialog.show(supportFragmentManager, "TAG")
                    progressDialog.isCancelable = false
                    Thread {
                        Thread.sleep(500)
                        mainCarView.makeOverlayImage()
                    }.start()
                }

                TAG_SAVE -> {
                    // The save button stays unclickable until saveImage's coroutine makes it
                    // clickable again after its 2 s delay.
                    btn4th.isClickable = false
                    progressDialog.show(supportFragmentManager, "TAG")
                    progressDialog.isCancelable = false
                    Thread {
                        Thread.sleep(500)
                        mainCarView.returnBitmapForSave()
                    }.start()
                }

                TAG_RESET -> {
                    mainCarView.resetMarker()
                }

                TAG_HELP -> {
                    showHelp()
                }

                TAG_EDIT -> { // 「編集」ボタンをクリックした
                    progressDialog.show(supportFragmentManager, "TAG")
                    progressDialog.isCancelable = false
                    lifecycleScope.launch {
                        // runTempImageFlow receives both this listener and the activity and runs
                        // in a coroutine tied to the activity's lifecycle.
                        runTempImageFlow(this@BtnClickListener, this@MainActivity)
                    }
                }

                TAG_WHEEL -> {
                    // ON, ON_UNSELECTED and ALL_CLICKABLE count as "on", and a tap switches to
                    // OFF; every other mode switches on. For example, right after
                    // setBtnForShakocho the mode is RESET, so with no wheel chosen the first tap
                    // gives ON_UNSELECTED, fading btn6th in fully and btn7th and btn8th in
                    // halfway.
                    if (wheelMode == WHEEL_BTN_ON || wheelMode == WHEEL_BTN_ON_UNSELECTED || wheelMode == WHEEL_BTN_ALL_CLICKABLE) {
                        if (wheelSelectedFlg) {
                            setWheelMode(WHEEL_BTN_OFF)
                            btn5th.setImageBitmap(btnWheelOffBmp)
                            mainCarView.setWheelDrawFlg(false)
                        } else {
                            setWheelMode(WHEEL_BTN_OFF)
                        }
                    } else {
                        if (wheelSelectedFlg) {
                            btn5th.setImageBitmap(btnWheelOnBmp)
                            setWheelMode(WHEEL_BTN_ON)
                            mainCarView.setWheelDrawFlg(true)
                        } else {
                            btn5th.setImageBitmap(btnWheelOnBmp)
                            setWheelMode(WHEEL_BTN_ON_UNSELECTED)
                        }
                    }
                }

                TAG_CHANGE -> {
                    val intent = Intent(this@MainActivity, WheelActivity::class.java)
                    intent.putExtra("fromTopFlg", false)
                    // WheelActivity is opened with fromTopFlg false, and its result comes back
                    // through selectWheel.
                    selectWheel.launch(intent)
                }

                TAG_ADJUST -> {
                    // Adjusting takes two confirmations: first with setWheelAdjustFrontFlg(true),
                    // then after TAG_ADJUST_NEXT with it false. TAG_ADJUST_OK sets the flag back
                    // to true and returns to shakocho mode.
                    mainCarView.setMode(MainCarView.MODE_WHEEL_ADJUST)
                    mainCarView.setWheelAdjustFrontFlg(true)
                    btn4th.tag = TAG_ADJUST_NEXT
                    setWheelMode(WHEEL_BTN_ADJUST)
                    slider.visibility = View.INVISIBLE
                }

                TAG_ADJUST_NEXT -> {
                    btn4th.tag = TAG_ADJUST_OK
                    btn4th.setImageBitmap(btnOkBmp)
                    // Each stage is stored with setTrueWheelRect before the flag changes, so the
                    // values adjusted so far are kept.
                    mainCarView.setTrueWheelRect()
                    mainCarView.setWheelAdjustFrontFlg(false)
                }

                TAG_ADJUST_OK -> {
                    mainCarView.setTrueWheelRect()
                    mainCarView.setWheelAdjustFrontFlg(true)
                    mainCarView.setMode(MainCarView.MODE_SHAKOCHO)
                    slider.visibility = View.VISIBLE
                    btn4th.tag = TAG_SAVE
                    btn4th.setImageBitmap(btnSaveBmp)
                    setWheelMode(WHEEL_BTN_ALL_CLICKABLE)
                }

                TAG_INCH_UP -> {
                    // The vertical slider is hidden while the size seek bar is shown, and the
                    // fourth button now confirms the inch-up.
                    mainCarView.setMode(MainCarView.MODE_WHEEL_INCHIUP)
                    slider.visibility = View.INVISIBLE
                    btn4th.tag = TAG_INCH_UP_OK
                    setWheelMode(WHEEL_BTN_INCHIUP)
                    fadeIn(sizeSeekBarContainer)
                }

                TAG_INCH_UP_OK -> {
                    // The tag is written twice, and only the final TAG_SAVE value counts.
                    btn4th.tag = TAG_INCH_UP_OK
                    slider.visibility = View.VISIBLE
                    btn4th.tag = TAG_SAVE
                    setWheelMode(WHEEL_BTN_ALL_CLICKABLE)
                    fadeOut(sizeSeekBarContainer)
                    slider.visibility = View.VISIBLE
                    mainCarView.setMode(MainCarView.MODE_SHAKOCHO)
                    // setWheelRadius applies the new size before the seek bar goes back to 180;
                    // that setProgress call does not resize the wheel because fromUser is false.
                    mainCarView.setWheelRadius()
                    sizeSeekBar.setProgress(180)
                }
            }
        }
    }

}

// class MainActivity
