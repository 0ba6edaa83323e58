/*
 * Serves as the app's start screen: it sets up the window, asks for a banner ad once the layout is
 * measured, and sends four buttons to an image picker, a help screen, a wheel screen or a license
 * dialog. Ad setup waits for the first global layout so that the container's window insets can be
 * read. setupAdView creates both adView and licenseDialog, so both exist only after that first
 * layout pass. adRetryCount is shared by the ad listener and loadAd to limit how often loading is
 * retried after failures.
 */
package jp.pririrex.shakocho

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsetsController
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class TopActivity : AppCompatActivity() {

    private lateinit var nextBtn: PressableImageView
    private lateinit var helpBtn: PressableImageView
    private lateinit var wheelBtn: PressableImageView
    private lateinit var infoBtn: PressableImageView

    private lateinit var adContainer: LinearLayout
    private lateinit var adView: AdView
    /**
     * Goes up by one on each failed load and back to zero on success, so the limit counts only
     * consecutive failures.
     */
    private var adRetryCount = 0 // リトライ回数カウンタ

    companion object {
        /**
         * With 3, failures one to three each schedule another request and the fourth stops, so a
         * failing streak makes at most four load attempts.
         */
        private const val MAX_RETRY_COUNT = 3
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    private lateinit var licenseDialog: LicenseDialog

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started.
     */
    private val receivePicture =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The picker may return no data; the URI is passed to MainActivity as a string
                // under "pickedImageUri".
                val uri: Uri? = result.data?.data

                // MainActivityへ遷移し、引数でURIを渡す
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("pickedImageUri", uri.toString())
                }
                startActivity(intent)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate so the splash theme is applied
        // before the content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // スプラッシュスクリーンインストール
            installSplashScreen()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)
        ImageUtil.setNaviBar(this)

        // ナビゲーションバーのライト表示を解除
        if (Build.VERSION.SDK_INT >= 30)
            // Passing 0 as the value and the light-navigation flag as the mask clears just that
            // appearance bit.
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        else
            @Suppress("DEPRECATION")
            @SuppressLint("InlinedApi")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()

        // --- バナー広告関連の初期化 ---
        adContainer = findViewById(R.id.ad_view_container)
        // SDKの初期化
        MobileAds.initialize(this)

        // adContainerが描画された後にバナーを読み込むための処理
        // adContainerを測定し終え、サイズが確定した段階でコールバックが呼ばれます。
        adContainer.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Removing itself on the first call makes setupAdView run once; otherwise each
                // later layout pass would build another AdView.
                override fun onGlobalLayout() {
                    // リスナーの削除
                    if (adContainer.viewTreeObserver.isAlive) {
                        adContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    setupAdView()
                }
            }
        )

        // 掴み判定の領域（画面左端／上下高さ1000／左右幅100）
        val rootContainer = findViewById<ConstraintLayout>(R.id.topRootContainer)
        val width = 100
        val height = 1000
        // Covers x 0–100 and y 0–1000 pixels in the root view's coordinates, so system edge
        // gestures starting in that left strip reach the app.
        val exclusionRect_l = Rect(0, 0, width, height)
        rootContainer?.systemGestureExclusionRects = listOf(exclusionRect_l)

        // オブジェクト取得
        val btnClickListener = BtnClickListener()
        nextBtn = findViewById(R.id.topNextBtn)
        nextBtn.setOnClickListener(btnClickListener)
        helpBtn = findViewById(R.id.topHelpBtn)
        helpBtn.setOnClickListener(btnClickListener)
        wheelBtn = findViewById(R.id.topWheelBtn)
        wheelBtn.setOnClickListener(btnClickListener)
        infoBtn = findViewById(R.id.infoBtn)
        infoBtn.setOnClickListener(btnClickListener)
    }

    /**
     * adView is set only in setupAdView, which may not have run yet, so each lifecycle hook checks
     * isInitialized before forwarding.
     */
    override fun onResume() {
        super.onResume()
        // ライフサイクルの更新
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // ライフサイクルの更新
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ライフサイクルの更新
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    /**
     * 広告リクエストを作成・実行する
     */
    private fun loadAd() {
        // A new request is built on each call, and both the first load and every retry go through
        // here.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun setupAdView() {
        // AdViewの生成
        adView = AdView(this)
        
        // 広告ユニットIDの設定
        adView.adUnitId = AD_UNIT_ID
        
        // 広告サイズ計算
        val displayMetrics = resources.displayMetrics
        // Usable width is the screen width minus the cutout's left and right safe insets, e.g.
        // 1080 px with no insets at density 2.625 gives 411 dp after truncation.
        var adWidthPixels = displayMetrics.widthPixels

        val rootWindowInsets = adContainer.rootWindowInsets
        if (rootWindowInsets != null && rootWindowInsets.displayCutout != null) {
            val displayCutout = rootWindowInsets.displayCutout!!
            adWidthPixels -= displayCutout.safeInsetLeft + displayCutout.safeInsetRight
        }

        val adWidthDp = (adWidthPixels / displayMetrics.density).toInt()
        
        // 広告サイズの判定と設定
        // 画面幅に合わせたアダプティブ広告サイズ（固定幅）を取得
        val adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp)
        
        // 広告の高さを 50dp に制限
        // 元の高さが 50dp より大きい場合のみ 50 に制限し、小さい場合はそのまま使う
        val finalHeight = minOf(adaptiveSize.height, 50)
        // Width stays the adaptive width and height is capped, e.g. an adaptive height of 62
        // becomes 50 while 45 stays 45.
        val newAdSize = AdSize(adWidthDp, finalHeight)
        adView.adSize = newAdSize

        // リスナー設定
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // ロードに成功したらカウントをリセット
                adRetryCount = 0
                Log.d("AdView", "広告ロード成功")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                
                // カウントをインクリメントして判定
                adRetryCount++
                Log.w("AdView", "広告ロード失敗: ${adError.message} リトライ回数=$adRetryCount")

                // 上限以内なら遅延再読み込み
                if (adRetryCount <= MAX_RETRY_COUNT) {
                    // 2秒後に再リクエスト（遅延処理）
                    adView.postDelayed({
                        // Posting on adView runs the retry on the UI thread after 2000 ms.
                        loadAd()
                    }, 2000)
                } else {
                    Log.e("AdView", "リトライ上限到達、広告表示中止")
                }
            }
        }

        // 既存の子要素をクリアして追加
        adContainer.removeAllViews()
        // The container is emptied first so it holds only this one AdView.
        adContainer.addView(adView)

        // 初回ロード実行
        loadAd()

        val licenseTitle = resources.getString(R.string.licence_title)
        // licenseDialog is assigned only here, so it exists only once the first layout pass has
        // run.
        licenseDialog = LicenseDialog(
            this, // context
            licenseTitle, // title
            "ここにライセンス文言を入力します", // content
        )
        licenseDialog.setCancelable(true)
    }

    /**
     * One shared listener picks the action by the clicked view's id; ids not listed do nothing.
     */
    private inner class BtnClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.topNextBtn -> {
                    // The picked image comes back through receivePicture, which starts
                    // MainActivity only on RESULT_OK.
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setType("image/*")
                    receivePicture.launch(intent)
                }

                R.id.topHelpBtn -> {
                    val i = Intent(this@TopActivity, HelpActivity::class.java)
                    i.putExtra(HelpActivity.EXTRA_IMAGE_ID, HelpActivity.HELP_IMAGE_1)
                    startActivity(i)
                }

                R.id.topWheelBtn -> {
                    val i = Intent(this@TopActivity, WheelActivity::class.java)
                    // Tells WheelActivity that it was opened from this screen.
                    i.putExtra("fromTopFlg", true)
                    startActivity(i)
                }

                R.id.infoBtn -> {
                    licenseDialog.show()
                }
            }
        }
    }
}
