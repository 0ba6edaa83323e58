/*
 * Lets the user position and adjust a wheel image, then returns the finished image to the caller.
 * A picked image URI from the launching intent is decoded in onCreate and handed to WheelEditView
 * on the first window focus, once the view has its size. One listener routes four tagged buttons:
 * edit sends the current bitmap to ImageEditActivity through a cache file, and the result callback
 * decodes the returned image on a worker thread. OK builds the final image on a worker thread,
 * returns its URI under "NEW_WHEEL" and finishes. A banner ad is created after the ad container
 * first lays out, with limited retries on failure.
 */
package jp.pririrex.shakocho

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import java.io.File
import java.io.FileOutputStream

class WheelEditActivity : AppCompatActivity() {

    /**
     * Preferences holding only the HELP_WHEEL_EDIT flag, read by getState and written by setState.
     */
    private lateinit var sp : SharedPreferences

    private lateinit var rootContainer: ConstraintLayout
    private lateinit var mainContainer: RelativeLayout
    private lateinit var wheelEditView : WheelEditView
    private lateinit var btn1st: PressableImageView
    private lateinit var btn2nd : PressableImageView
    private lateinit var btn3rd : PressableImageView
    private lateinit var btn4th : PressableImageView

    /**
     * Current source image: set from the launching intent, replaced by each edit result, and left
     * null when no "pickedImageUri" extra is given.
     */
    private var mainWheelImage : Bitmap? = null
    /**
     * Makes the first-focus setup run once, so regaining focus after returning from help or image
     * editing does not reset the markers.
     */
    private var layoutInitFlg = false

    // プログレスダイアログ
    private lateinit var progressDialog: MyProgressDialog

    private lateinit var adView: AdView
    private lateinit var adContainer: LinearLayout

    companion object {
        /**
         * Each button carries one of these tags, and BtnClickListener dispatches on the tag rather
         * than the view id.
         */
        const val TAG_HELP = "HELP"
        const val TAG_EDIT = "EDIT"
        const val TAG_RESET = "RESET"
        const val TAG_OK = "OK"

        // 表示・非表示の判定
        const val HELP_WHEEL_EDIT = "HELP_WHEEL_EDIT"


        /**
         * adRetryCount is incremented before this check, so failures 1 to 3 each schedule a retry
         * and the fourth stops, giving at most four load attempts.
         */
        private const val MAX_RETRY_COUNT = 3
        private const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    /**
     * Only a RESULT_OK result carrying an "imageUri" extra replaces the image; the dialog is shown
     * before that extra is checked.
     */
    private val startImageEditForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // プログレスダイアログを表示
            progressDialog.show(supportFragmentManager, "TAG")
            // Not cancelable, so the dialog stays up until dismissDialog runs after decoding.
            progressDialog.setCancelable(false)
            val intent = result.data
            val str = intent?.getStringExtra("imageUri")
            if (str != null) {
                val uri = Uri.parse(str)

                // Decoding runs off the UI thread; view updates are posted back with runOnUiThread
                // because views may only be touched on the UI thread.
                Thread {
                    Thread.sleep(500L)
                    // ☆Android P 以上だとこちらのライン
                    val source = ImageDecoder.createSource(contentResolver, uri)
                    mainWheelImage = ImageDecoder.decodeBitmap(source)

                    runOnUiThread {
                        wheelEditView.setMainWheelImage(mainWheelImage)
                        // Markers are reset so they match the new image rather than the old one.
                        wheelEditView.resetMarker()

                        dismissDialog()
                    }
                }.start()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wheel_edit)
        ImageUtil.setNaviBar(this)
        adContainer = findViewById(R.id.ad_view_container)


        MobileAds.initialize(this)
        // The listener removes itself on its first call, so setupAdView runs once; otherwise each
        // layout pass would build a new AdView.
        adContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs = adContainer.viewTreeObserver
                if (obs.isAlive) obs.removeOnGlobalLayoutListener(this)
                setupAdView()
            }
        })



        sp = getSharedPreferences("MyAppPreferences", MODE_PRIVATE)

        // 基本的なViewの取得を優先
        rootContainer = findViewById(R.id.wheelEdotRootContainer)
        mainContainer = findViewById(R.id.wheelEditContainer)
        wheelEditView = findViewById(R.id.wheelEditView)

        // ButtonのListener
        val btnListener = BtnClickListener(this)
        btn1st = findViewById(R.id.wheel_edit_btn_1st)
        btn1st.tag = TAG_HELP
        btn1st.setOnClickListener(btnListener)

        btn2nd = findViewById(R.id.wheel_edit_btn_2nd)
        btn2nd.tag = TAG_EDIT
        btn2nd.setOnClickListener(btnListener)

        btn3rd = findViewById(R.id.wheel_edit_btn_3rd)
        btn3rd.tag = TAG_RESET
        btn3rd.setOnClickListener(btnListener)

        btn4th = findViewById(R.id.wheel_edit_btn_4th)
        btn4th.tag = TAG_OK
        btn4th.setOnClickListener(btnListener)

        // ディスプレイカットアウトの左側の幅をViewへ渡す
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { _, insets ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            wheelEditView.leftInset = cutout.left.toFloat()
            insets
        }

        // 受け取ったuriをbitmapに変換
        val imageUri = intent.getStringExtra("pickedImageUri")
        if (imageUri != null) {
            // A URI that cannot be decoded finishes the activity; a missing extra leaves the image
            // null.
            mainWheelImage = getBitmapOrNull(Uri.parse(imageUri), contentResolver)
            if (mainWheelImage == null) {
                finish()
            }
        }

        // ヘルプ表示チェック
        if (getState()) {
            showHelp()
            setState()
        }

        // プログレスダイアログ
        val message = this.resources.getString(R.string.processing)
        // The dialog is built here but shown only later from the edit result callback or the OK
        // button.
        progressDialog = MyProgressDialog.newInstance(message)
    }



    /**
     * Viewのサイズが確定した後に呼ばれるため、ここで画像を設定する
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The image and markers are set once, on the first focus change, when the view's size is
        // known.
        if (!layoutInitFlg) {
            // 受け取ったbitmapを渡す
            wheelEditView.setMainWheelImage(mainWheelImage)
            wheelEditView.setMode(WheelEditView.MODE_WHEEL_POSITION)
            wheelEditView.resetMarker()

            // 今後勝手には動かないフラグ
            layoutInitFlg = true
        }
    }

    /**
     * Builds a fresh request on each call; used both for the first load and for each retry.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }


    /**
     * Sizes the banner to the usable screen width in dp, caps its height, attaches it to the
     * container and starts loading.
     */
    private fun setupAdView() {
        adView = AdView(this)
        adView.adUnitId = AD_UNIT_ID

        val displayMetrics = resources.displayMetrics

        // 画面幅
        var adWidthPixels = displayMetrics.widthPixels

        val rootInsets = adContainer.rootWindowInsets

        // cutout も null なら画面全体を広告幅にする
        if (rootInsets != null && rootInsets.displayCutout != null) {
            // Example: 1080 px width with safe insets 0 and 0 stays 1080; with a 100 px left inset
            // it becomes 980.
            adWidthPixels -= (rootInsets.displayCutout!!.safeInsetLeft +
                    rootInsets.displayCutout!!.safeInsetRight)
        }


        // Dp に変換
        val density = displayMetrics.density
        // Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Anchored 用サイズ取得（文脈内は WheelEditActivity）
        val orientationAnchoredAdaptiveBannerAdSize =
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)

        // 実際の高さを50に制限
        val adHeight = Math.min(orientationAnchoredAdaptiveBannerAdSize.height, 50)

        // The adaptive height is capped: an adaptive height of 57 becomes 50, while 45 stays 45.
        val adSize = AdSize(adWidth, adHeight)

        adView.setAdSize(adSize)





        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Success resets the counter, so a later failure starts with a full set of
                // retries.
                adRetryCount = 0
                Log.d("AdView", "広告ロード成功")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                adRetryCount++
                Log.w("AdView", "広告ロード失敗: ${error.message} リトライ回数=${adRetryCount}")
                // Example: third failure gives count 3, 3 <= 3, retry in 2 s; fourth failure gives
                // 4 and stops.
                if (adRetryCount <= MAX_RETRY_COUNT) {
                    // 2秒後にリトライ
                    adView.postDelayed({ loadAd() }, 2_000)
                } else {
                    Log.e("AdView", "リトライ上限到達、広告表示中止")
                }
            }
        }

        // Clears the container so it holds only the AdView just built.
        adContainer.removeAllViews()
        adContainer.addView(adView)
        loadAd()
    }



    override fun onResume() {
        super.onResume()
        // adView exists only after the first layout of the ad container, which can come after
        // onResume, hence the guard here and in onPause and onDestroy.
        if (::adView.isInitialized) adView.resume()
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) adView.destroy()
    }

    /**
     * Shared by all load attempts of the single AdView; changed only inside its listener.
     */
    private var adRetryCount = 0






    /**
     * context is the activity itself, used for the cache directory, the FileProvider call and the
     * edit intent.
     */
    private inner class BtnClickListener(val context: Context) : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.tag) {
                TAG_OK -> {
                    // All four buttons are disabled so the image is not built twice; they are not
                    // re-enabled because the activity finishes.
                    btn1st.isClickable = false
                    btn2nd.isClickable = false
                    btn3rd.isClickable = false
                    btn4th.isClickable = false
                    progressDialog.show(supportFragmentManager, "TAG")
                    progressDialog.setCancelable(false)


                    // 作成後、結果を返して終了する
                    Thread {
                        Thread.sleep(500L)
                        // Builds the final image on the worker thread; bitmapToUri turns it into a
                        // URI whose string is returned as "NEW_WHEEL".
                        val resultBitmap = wheelEditView.makeWheelImage()
                        val resultIntent = Intent()
                        resultIntent.putExtra("NEW_WHEEL",
                            ImageUtil.bitmapToUri(resultBitmap, this@WheelEditActivity).toString()
                        )
                        setResult(RESULT_OK, resultIntent)
                        dismissDialog()
                        finish()
                    }.start()
                }
                TAG_RESET -> {
                    wheelEditView.resetMarker()
                }
                TAG_HELP -> {
                    showHelp()
                }
                TAG_EDIT -> {
                    // 一時ファイルにJPGで保存してImageEditActivityへ渡す
                    val tempFile = File(context.cacheDir, "temp_image.jpg")
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }

                    // 一時ファイルに画像データを書き込む
                    val fos = FileOutputStream(tempFile)
                    // Quality 100; if the image is null nothing is written, but opening the stream
                    // has already created the file empty.
                    mainWheelImage?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.close()


                    if (tempFile.exists()) {
                        // The authority is the package name plus ".fileprovider" and has to match
                        // a FileProvider declared with that authority.
                        val contentUri: Uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".fileprovider",
                            tempFile
                        )
                        // スタック方式で開き、戻ってくる
                        val intent = Intent(context, ImageEditActivity::class.java)
                        intent.putExtra("imageUri", contentUri.toString())
                        // The grant flags give ImageEditActivity read and write access to the
                        // content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        // Launching through the registered launcher sends the result back to
                        // startImageEditForResult.
                        startImageEditForResult.launch(intent)
                    }
                }
            }
        }
    }

    /**
     * Called from both worker paths, after decoding an edit result and after building the final
     * image.
     */
    fun dismissDialog() {
        progressDialog.dismiss()
    }


    /**
     * Stores false so that getState stops returning true; apply writes in the background.
     */
    private fun setState() {
        val editor = sp.edit()
        editor.putBoolean(HELP_WHEEL_EDIT, false)
        editor.apply()
    }

    /**
     * Returns true when the key has never been written.
     */
    private fun getState(): Boolean {
        return sp.getBoolean(HELP_WHEEL_EDIT, true)
    }

    private fun showHelp() {
        val intent = Intent(this, HelpActivity::class.java)
        // The extra picks which help image HelpActivity shows.
        intent.putExtra(HelpActivity.EXTRA_IMAGE_ID, HelpActivity.HELP_IMAGE_5)
        startActivity(intent)
    }




}
