/*
 * Shows a picture passed in the "imageUri" extra so the user can crop, rotate or mirror it, then
 * saves the result as a JPEG in the cache directory and returns a content URI for it as the
 * activity result. All six buttons share one click listener that dispatches on each view's tag.
 * The fourth button's tag switches between FINISH (save and leave) and OK (apply the open mode's
 * edit), so the same button means different things depending on the mode. The first image is
 * placed only after both the background decode and the view's layout are done, with layoutInitFlg
 * making sure that happens once. A banner ad is built after its container is first laid out, sized
 * to the screen width minus any cutout, and retried a few times if it fails to load.
 */
package jp.pririrex.shakocho

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageEditActivity : AppCompatActivity() {

    private lateinit var mirrorBtnContainer: ConstraintLayout
    private lateinit var rotateContainer: ConstraintLayout
    lateinit var imageEditView: ImageEditView
    private lateinit var mainContainer: RelativeLayout

    /**
     * The working image. It stays null until setInitialImage runs, each applied crop, rotate or
     * mirror replaces it, and the finish path writes it out. The finish and mirror paths use it
     * with !!, so they assume the first image has been set.
     */
    private var mainImage: Bitmap? = null
    private lateinit var btn1st: PressableImageView
    private lateinit var btn2nd: PressableImageView
    private lateinit var btn3rd: PressableImageView
    private lateinit var btn4th: PressableImageView
    private lateinit var verticalBtn: PressableImageView
    private lateinit var horizontalBtn: PressableImageView
    private lateinit var rootContainer: ConstraintLayout
    private lateinit var progressDialog: MyProgressDialog
    private lateinit var rotateSeekBar: SeekBar
    private lateinit var adContainer: LinearLayout
    private lateinit var adView: AdView

    /**
     * Set once the first image has reached the view, so a second call to setInitialImage, whether
     * from the immediate path or from the layout listener, does nothing.
     */
    private var layoutInitFlg = false
    /**
     * Holds the decoded bitmap between the end of the decode and the layout pass. setInitialImage
     * clears it after handing it over.
     */
    private var loadedBitmapForInit: Bitmap? = null

    /**
     * Pending mirror toggles that only change the preview. They are turned into pixels on OK, and
     * both are set back to false on OK and on cancel.
     */
    private var horizontalFlg = false
    private var verticalFlg = false
    /**
     * Counts failed ad loads in a row and is reset on success. Because it is increased before the
     * check against MAX_RETRY_COUNT, failures 1 to 3 schedule a retry and the 4th stops, giving at
     * most four attempts in all.
     */
    private var adRetryCount = 0

    /**
     * These strings are stored as view tags and used as the keys of the click dispatch. TAG_OK and
     * TAG_FINISH are swapped onto btn4th as modes open and close.
     */
    companion object {
        const val TAG_CROP: String = "CROP"
        const val TAG_ROTATE: String = "ROTATE"
        const val TAG_MIRROR: String = "MIRROR"
        const val TAG_FINISH: String = "FINISH"
        const val TAG_OK: String = "OK"
        const val TAG_VERTICAL: String = "VERTICAL"
        const val TAG_HORIZONTAL: String = "HORIZONTAL"

        private const val AD_UNIT_ID: String = "ca-app-pub-0000000000000000/0000000000"
        private const val MAX_RETRY_COUNT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_edit)

        val message = resources.getString(R.string.processing)
        progressDialog = MyProgressDialog.newInstance(message)
        // The dialog is shown before decoding starts and is not cancelable, which blocks input
        // until setInitialImage or the decode-failure path dismisses it.
        progressDialog.show(supportFragmentManager, "TAG")
        progressDialog.isCancelable = false

        ImageUtil.setNaviBar(this)

        adContainer = findViewById(R.id.ad_view_container)

        // AdMob は SDK 初期化だけ先にやっておく（UI は後で）
        MobileAds.initialize(this)

        // adContainer のサイズが決まってから安全に AdView を作る
        val vto = adContainer.viewTreeObserver
        // A global layout listener fires on every layout pass, so it removes itself on the first
        // call. By then the container has its size and rootWindowInsets can be read in
        // setupAdView.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 一度だけ呼びたいのでリスナー解除
                val vo = adContainer.viewTreeObserver
                // Calling remove on a ViewTreeObserver that is no longer alive throws, so the
                // observer is fetched again and checked first.
                if (vo.isAlive) vo.removeOnGlobalLayoutListener(this)
                setupAdView()
            }
        })

        rootContainer = findViewById(R.id.mainRootContainer)
        mainContainer = findViewById(R.id.mainContainer)
        imageEditView = findViewById(R.id.mainImageView)
        rotateContainer = findViewById(R.id.rotateSliderContainer)
        mirrorBtnContainer = findViewById(R.id.mirrorBtnContainer)
        rotateSeekBar = findViewById(R.id.rotateSeekBar)

        // One listener instance serves all six buttons and tells them apart only by tag.
        val listener = BtnClickListener(this)

        this.btn1st = findViewById(R.id.btn_1st)
        this.btn1st.tag = TAG_CROP
        this.btn1st.setOnClickListener(listener)

        this.btn2nd = findViewById(R.id.btn_2nd)
        this.btn2nd.tag = TAG_ROTATE
        this.btn2nd.setOnClickListener(listener)

        this.btn3rd = findViewById(R.id.btn_3rd)
        this.btn3rd.tag = TAG_MIRROR
        this.btn3rd.setOnClickListener(listener)

        this.btn4th = findViewById(R.id.btn_4th)
        this.btn4th.tag = TAG_FINISH
        this.btn4th.setOnClickListener(listener)

        this.verticalBtn = findViewById(R.id.vetricalBtn)
        this.verticalBtn.setOnClickListener(listener)
        this.verticalBtn.tag = TAG_VERTICAL

        this.horizontalBtn = findViewById(R.id.horizontalBtn)
        this.horizontalBtn.setOnClickListener(listener)
        this.horizontalBtn.tag = TAG_HORIZONTAL

        // ノッチの位置に応じて画像ビューの左余白を設定するリスナーを登録する
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { _, windowInsets ->
            val cutouts = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

            // ディスプレイカットアウトによる左余白を取得
            imageEditView.leftInset = cutouts.left.toFloat()

            // insets はそのまま返す
            windowInsets
        }

        // Loading starts only when the extra is present.
        val imageUriStr = intent.getStringExtra("imageUri")
        imageUriStr?.let {
            val imageUri = Uri.parse(it)

            // The coroutine is tied to the activity's lifecycle. The decode runs on the IO
            // dispatcher and the rest resumes on the main thread, where views can be touched.
            lifecycleScope.launch {
                // 画像のデコードは非同期で行う
                // A picture that can't be read closes the screen, as back does.
                val loadedBitmap = withContext(Dispatchers.IO) {
                    val source = ImageDecoder.createSource(contentResolver, imageUri)
                    // runCatching turns any decode exception into null, which the elvis branch
                    // below turns into dismissing the dialog and finishing.
                    runCatching { ImageDecoder.decodeBitmap(source) }.getOrNull()
                } ?: run { progressDialog.dismiss(); finish(); return@launch }

                // Stored in a field so setInitialImage can pick it up no matter which path below
                // calls it.
                loadedBitmapForInit = loadedBitmap

                // ビューのレイアウト確定を待ってから描画・モード設定を実行
                if (imageEditView.width > 0 && imageEditView.height > 0) {
                    // すでにサイズが確定していれば即時実行
                    setInitialImage()
                } else {
                    // サイズ未確定なら、リスナーで待つ
                    imageEditView.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removed before the work is done so this stays a one-shot listener.
                            imageEditView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            setInitialImage()
                        }
                    })
                }
            }
        }


        rotateSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // 値が変更された時に呼ばれる
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic changes, such as the reset to 180 on cancel or OK, arrive with
                // fromUser false and only log, so they never rotate the preview.
                if (!fromUser) {
                    Log.d(
                        "shakochoTest", "SeekBarの値が変更されました"
                    )
                } else {
                    // 変更後の進捗が -180～180の範囲に変更
                    val shapedVal = progress - 180
                    imageEditView.setRotate(shapedVal)
                }
            }

            // つまみをタッチした時に呼ばれる
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // つまみを離した時に呼ばれる
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * 初回の画像セットと描画初期化を行う。レイアウト確定後と画像デコード後の両方が完了している場合に実行されます。
     */
    fun setInitialImage() {
        // 画像のデコードが完了しており、まだ画像が設定されていない場合のみ実行
        if (loadedBitmapForInit != null && !layoutInitFlg) {

            // メイン画像に設定
            mainImage = loadedBitmapForInit
            // The view gets the same bitmap as mainImage, and the mode is then set back to normal
            // editing.
            imageEditView.setMainImage(mainImage)

            // 初期モード (通常モード) を設定
            imageEditView.setMode(ImageEditView.MODE_IMAGE_EDIT)

            // 初期化完了
            layoutInitFlg = true
            loadedBitmapForInit = null // 一時保持していたデコード済みBitmapの参照を解放
            // Closes the dialog opened in onCreate, now that the picture is on screen.
            progressDialog.dismiss()
            Log.d("ImageEditActivity", "Initial image set and layout initialized.")
        }
    }

    // drawMode: 0=通常, 1=クロップ, 2=ミラー, 3=回転
    private inner class BtnClickListener(val context: Context) : View.OnClickListener {
        /**
         * Each mode button works as a toggle: pressed outside its mode it opens that mode,
         * disables the other mode buttons and turns btn4th into OK; pressed again inside its mode
         * it cancels, re-enables everything and turns btn4th back into FINISH.
         */
        override fun onClick(v: View) {
            when (v.tag) {
                TAG_FINISH -> {
                    progressDialog.show(supportFragmentManager, "TAG")
                    progressDialog.isCancelable = false
                    val outputDir = context.cacheDir
                    // A fixed name in cacheDir, so each finish overwrites the previous output,
                    // which is deleted first.
                    val outputFile = File(outputDir, "temp_image.jpg")
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }
                    val fos = FileOutputStream(outputFile)
                    // Encodes at JPEG quality 100 on the main thread while the dialog is showing.
                    mainImage!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.close()
                    if (outputFile.exists()) {
                        // The authority is the package name plus ".fileprovider", which has to
                        // match a FileProvider declared for the app, or getUriForFile throws.
                        val uri = FileProvider.getUriForFile(
                            context, context.packageName + ".fileprovider", outputFile
                        )
                        // Intentの作成と実行
                        val replyIntent = Intent(context, ImageEditActivity::class.java)
                        replyIntent.putExtra("imageUri", uri.toString())
                        // The grant flags let whoever receives the result open the content URI.
                        replyIntent.flags =
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        setResult(RESULT_OK, replyIntent)

                        // 処理が完了したらダイアログを閉じ、Activityを終了
                        progressDialog.dismiss()
                        finish()
                    } else {
                        return
                    }
                }

                // Entering crop disables only rotate and mirror, so the crop button stays usable
                // for cancelling.
                TAG_CROP -> if (imageEditView.drawMode == ImageEditView.MODE_CROP) {
                    btn1st.setIsUserEnable(true)
                    btn2nd.setIsUserEnable(true)
                    btn3rd.setIsUserEnable(true)
                    btn4th.tag = TAG_FINISH
                    imageEditView.setMode(ImageEditView.MODE_IMAGE_EDIT)
                } else {
                    btn2nd.setIsUserEnable(false)
                    btn3rd.setIsUserEnable(false)
                    btn4th.tag = TAG_OK
                    imageEditView.setMode(ImageEditView.MODE_CROP)
                }

                // Cancelling rotate hides the slider, puts the thumb back at 180 (0 degrees) and
                // clears the preview rotation without changing mainImage.
                TAG_ROTATE -> {
                    if (imageEditView.drawMode == ImageEditView.MODE_ROTATE) {
                        //キャンセル
                        Log.d("shakochoo", "回転モードキャンセル")
                        btn1st.setIsUserEnable(true)
                        btn2nd.setIsUserEnable(true)
                        btn3rd.setIsUserEnable(true)
                        btn4th.tag = TAG_FINISH
                        imageEditView.setMode(ImageEditView.MODE_IMAGE_EDIT)
                        rotateContainer.visibility = View.INVISIBLE
                        // Setting progress here reports fromUser false, so the listener will not
                        // call setRotate, which is why setRotate(0) follows explicitly.
                        rotateSeekBar.progress = 180
                        imageEditView.setRotate(0)
                    } else {
                        btn1st.setIsUserEnable(false)
                        btn3rd.setIsUserEnable(false)
                        btn4th.tag = TAG_OK
                        imageEditView.setMode(ImageEditView.MODE_ROTATE)
                        rotateContainer.visibility = View.VISIBLE
                    }
                }

                // Cancelling mirror clears both toggles and the preview, so the next mirror
                // session starts unflipped.
                TAG_MIRROR -> if (imageEditView.drawMode == ImageEditView.MODE_MIRROR) {
                    //キャンセル
                    btn1st.setIsUserEnable(true)
                    btn2nd.setIsUserEnable(true)
                    btn3rd.setIsUserEnable(true)
                    btn4th.tag = TAG_FINISH
                    imageEditView.setMode(ImageEditView.MODE_IMAGE_EDIT)
                    mirrorBtnContainer.visibility = View.INVISIBLE
                    horizontalFlg = false
                    verticalFlg = false
                    imageEditView.resetMirror()
                } else {
                    btn2nd.setIsUserEnable(false)
                    btn1st.setIsUserEnable(false)
                    btn4th.tag = TAG_OK
                    imageEditView.setMode(ImageEditView.MODE_MIRROR)
                    mirrorBtnContainer.visibility = View.VISIBLE
                }

                // Turns the open mode's preview into a new mainImage, then returns to normal
                // editing with all mode buttons enabled and btn4th set to FINISH.
                TAG_OK -> {
                    val mode = imageEditView.drawMode
                    if (mode == ImageEditView.MODE_CROP) {
                        // The view produces the cropped bitmap, which then becomes both the
                        // working image and the displayed one.
                        mainImage = imageEditView.cropImage()
                        imageEditView.setMainImage(mainImage)
                    } else if (mode == ImageEditView.MODE_ROTATE) {
                        // After the rotated bitmap is applied, the slider and preview angle are
                        // reset so the next rotation starts from 0 degrees.
                        mainImage = imageEditView.rotateImage()
                        imageEditView.setMainImage(mainImage)
                        rotateContainer.visibility = View.INVISIBLE
                        rotateSeekBar.progress = 180
                        imageEditView.setRotate(0)
                    } else if (mode == ImageEditView.MODE_MIRROR) {
                        mirrorBtnContainer.visibility = (View.INVISIBLE)
                        // Both toggles are applied in one flip; with both true the bitmap is
                        // flipped on both axes. The flags are then cleared so the new bitmap is
                        // not mirrored twice in the preview.
                        mainImage = ImageUtil.flipBmp(mainImage!!, verticalFlg, horizontalFlg)
                        imageEditView.setMainImage(mainImage!!)
                        horizontalFlg = false
                        verticalFlg = false
                        imageEditView.resetMirror()
                    }
                    btn1st.setIsUserEnable(true)
                    btn2nd.setIsUserEnable(true)
                    btn3rd.setIsUserEnable(true)
                    btn4th.tag = TAG_FINISH
                    imageEditView.setMode(ImageEditView.MODE_IMAGE_EDIT)
                }

                TAG_VERTICAL -> {
                    // Only the preview changes here; pressing twice returns to unflipped, and the
                    // bitmap is flipped only on OK.
                    verticalFlg = !verticalFlg
                    imageEditView.setMirror(verticalFlg, horizontalFlg)
                }

                TAG_HORIZONTAL -> {
                    horizontalFlg = !horizontalFlg
                    imageEditView.setMirror(verticalFlg, horizontalFlg)
                }
            }
        }
    }

    /**
     * Builds a fresh request on every call, used for the first load and for each retry.
     */
    private fun loadAd() {
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
    }

    /**
     * Called once, from the container's first layout pass. It creates the AdView, sizes it,
     * attaches the retry listener and starts the first load.
     */
    private fun setupAdView() {
        adView = AdView(this)
        adView.adUnitId = AD_UNIT_ID

        // 画面幅を取得
        val display = resources.displayMetrics
        val screenWidthPx = display.widthPixels

        // ノッチ込み対応（安全にインセットが取れるとき）
        val rootInsets = adContainer.rootWindowInsets
        var usableWidthPx = screenWidthPx
        if (rootInsets != null) {
            rootInsets.displayCutout?.let { cut ->
                val left = cut.safeInsetLeft
                val right = cut.safeInsetRight
                // For example, a 2400 px wide screen with a 100 px left cutout and no right cutout
                // leaves 2300 px.
                usableWidthPx = screenWidthPx - left - right
            }
        }

        // dp に変換（AdSize は dp 単位の integer を要求）
        val adWidthDp = (usableWidthPx / display.density).toInt()

        // The adaptive size is only used for its recommended height; the width is always
        // adWidthDp.
        val adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp)

        // 推奨の高さが 50dp を超える場合は 50dp に抑える
        val minAdaptiveSize = 50
        val recommendedHeightDp = adaptiveSize.getHeight()
        // For example, a recommended height of 60 dp gives AdSize(836, 50), while 50 dp or less is
        // kept as it is.
        val shouldApplyFixedHeight = recommendedHeightDp > minAdaptiveSize
        val finalAdSize = when {
            shouldApplyFixedHeight -> {
                AdSize(adWidthDp, minAdaptiveSize)
            }

            else -> {
                AdSize(adWidthDp, recommendedHeightDp)
            }
        }
        adView.setAdSize(finalAdSize)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adRetryCount = 0 // 成功したらリセット
                Log.d("AdView", "広告ロード成功")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // Increased before the comparison below, so the count includes the failure being
                // handled.
                adRetryCount++
                Log.w("AdView", "広告ロード失敗: ${adError.message} リトライ回数=$adRetryCount")

                if (adRetryCount <= MAX_RETRY_COUNT) {
                    // The retry is posted on the AdView itself after 2000 ms and makes a new
                    // request through loadAd.
                    adView.postDelayed({ loadAd() }, 2000) // 2秒後に再リクエスト
                } else {
                    Log.e("AdView", "リトライ上限到達、広告表示中止")
                }
            }
        }

        // 既存のAdViewを削除してから追加
        adContainer.removeAllViews()
        // The container is emptied first so it holds only this AdView.
        adContainer.addView(adView)

        loadAd()
    }

    override fun onResume() {
        super.onResume()
        // adView is only assigned after the first layout pass, so the lifecycle callbacks check
        // that it is initialized before using it.
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }
}
