/*
 * Keeps the user's wheels as PNG files in the app's private storage, with their order held as one
 * separator-joined string in shared preferences. loadWheels rebuilds two parallel lists, of
 * bitmaps and of file names, and the grid adapter from that order plus the presets. A grid tap
 * stores selectedPosition and switches to the preview; the two bottom buttons then carry string
 * tags that onButtonClick dispatches on, so the current mode decides what each press does. Adding
 * runs two launches in turn: the image picker, then WheelEditActivity with the picked URI, whose
 * returned URI addWheel stores.
 */
package jp.pririrex.shakocho

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import jp.pririrex.shakocho.databinding.ActivityWheelBinding

/**
 * The wheel library: the user's own wheels (files in the app's storage, named in a saved list)
 * first, then the preset wheels. A tap shows the wheel large with its reflection. Opened from
 * the car screen ("fromTopFlg" false) the shown wheel can be selected; opened from the top
 * screen an own wheel can be removed. In the list, add makes a new wheel from a photo.
 */
class WheelActivity : AppCompatActivity(), MyWheelItemAdapter.RecyclerViewHolder.ItemClickListener {

    /**
     * One grid entry: the wheel, its upside-down copy drawn below it as a reflection, and whether
     * it is a file of the user's own (true) or a preset.
     */
    class WheelItem(val wheelBmp: Bitmap, val wheelReflectBmp: Bitmap, val isOriginal: Boolean)

    private lateinit var binding: ActivityWheelBinding
    private lateinit var addBmp: Bitmap
    private lateinit var selectBmp: Bitmap
    private lateinit var removeBmp: Bitmap
    /**
     * Read in onCreate; when the caller sets no extra it stays true, which gives the top screen's
     * remove mode.
     */
    private var fromTopFlg = true

    /** File names of the user's own wheels, newest first. */
    private var wheelArray = ArrayList<String>()
    /**
     * Rebuilt together with itemFileNames by loadWheels, so an index means the same wheel in both
     * lists.
     */
    private val wheelItems = ArrayList<WheelItem>()
    /** The file name behind each listed wheel; null for a preset. */
    private val itemFileNames = ArrayList<String?>()
    /**
     * Index into wheelItems and itemFileNames of the wheel shown large; -1 until the first tap,
     * and not reset when the grid returns.
     */
    private var selectedPosition = RECYCLER_NO_POSITION
    /**
     * Whether the preview is mirrored left-right; every mode switch clears it, so each newly
     * chosen wheel starts unmirrored.
     */
    private var mirrorFlg = false

    /**
     * Null until the container's first layout, hence the safe calls in the lifecycle methods.
     */
    private var adView: AdView? = null
    private var adRetryCount = 0

    /**
     * Second step of adding: WheelEditActivity returns the new wheel as a URI string under
     * NEW_WHEEL; a cancel or a missing extra adds nothing. Registered as a field, so it exists
     * before the activity starts, as the result API requires.
     */
    private val makeWheel = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.getStringExtra("NEW_WHEEL")?.let { addWheel(Uri.parse(it)) }
        }
    }

    /**
     * First step of adding: the picked image's URI goes on as a string to WheelEditActivity, whose
     * result arrives in makeWheel.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.data?.let { uri ->
                val intent = Intent(this, WheelEditActivity::class.java)
                intent.putExtra("pickedImageUri", uri.toString())
                makeWheel.launch(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWheelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImageUtil.setNaviBar(this)
        fromTopFlg = intent.getBooleanExtra("fromTopFlg", true)

        // Decoded once, because setWheelselectedBtnMode swaps these three images onto the same
        // button.
        addBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_add)
        selectBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_wheel_select)
        removeBmp = BitmapFactory.decodeResource(resources, R.drawable.btn_remove)

        MobileAds.initialize(this)
        // The ad width needs the window's cutout insets, which are only readable after layout; the
        // listener removes itself so setupAdView runs once.
        binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val observer = binding.adViewContainer.viewTreeObserver
                if (observer.isAlive) observer.removeOnGlobalLayoutListener(this)
                setupAdView()
            }
        })

        // Filtering out empty pieces means a missing key or stray separators give no bogus file
        // names.
        val sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        setWheelArray(ArrayList(sp.getString(KEY_WHEEL_ARRAY, "")!!.split(SEPARATOR).filter { it.isNotEmpty() }))
        binding.wheelList.layoutManager = GridLayoutManager(this, 3)
        loadWheels()

        // One listener for the three buttons: the tag, not the id, picks the action, and
        // wheelSelectBtn01 and the close button change tags with the mode.
        val listener = View.OnClickListener { v -> onButtonClick(v) }
        binding.wheelSelectBtn01.setOnClickListener(listener)
        binding.wheelSelectBtnClose.setOnClickListener(listener)
        binding.wheelMirrorBtn.setOnClickListener(listener)
        // The mirror button's tag is set once and never changes.
        binding.wheelMirrorBtn.tag = TAG_MIRROR
        // Starts on the grid, with add on the first button and close on the other.
        setWheelselectedBtnMode(false, false)
    }

    fun setWheelArray(array: ArrayList<String>) {
        wheelArray = array
    }

    /**
     * apply() writes in the background. Names made by addWheel contain no separator, so the split
     * in onCreate gives them back unchanged.
     */
    fun saveWheelArray() {
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_WHEEL_ARRAY, wheelArray.joinToString(SEPARATOR)).apply()
    }

    /** Lists the own wheels that can be read, then the presets wheel00..wheel023. */
    private fun loadWheels() {
        // Both lists are refilled in the same order, keeping each index paired; the adapter is
        // then replaced, which redraws the whole grid.
        wheelItems.clear()
        itemFileNames.clear()
        for (name in wheelArray) {
            val bmp = try {
                openFileInput(name).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } ?: continue
            wheelItems.add(WheelItem(bmp, ImageUtil.flipBmp(bmp, true, false), true))
            itemFileNames.add(name)
        }
        for (i in 0 until PRESET_COUNT) {
            // Names are wheel0 plus the index, so the presets run wheel00 to wheel09, then
            // wheel010 to wheel023.
            val id = resources.getIdentifier("wheel0$i", "drawable", packageName)
            val bmp = BitmapFactory.decodeResource(resources, id)
            wheelItems.add(WheelItem(bmp, ImageUtil.flipBmp(bmp, true, false), false))
            itemFileNames.add(null)
        }
        binding.wheelList.adapter = MyWheelItemAdapter(this, this, wheelItems)
    }

    override fun onItemClick(view: View, position: Int) {
        // -1 means the tap has no adapter position, so it is ignored.
        if (position == RECYCLER_NO_POSITION) return
        selectedPosition = position
        setWheelselectedBtnMode(true, wheelItems[position].isOriginal)
    }

    /**
     * [selected] shows the chosen wheel large, with mirror and the screen's action on the first
     * button: select from the car screen, remove for an own wheel from the top screen (a preset
     * has none). Otherwise the list shows, with add.
     */
    fun setWheelselectedBtnMode(selected: Boolean, isOriginal: Boolean) {
        // The preview, its reflection and the mirror button show only while a wheel is chosen; the
        // grid is hidden meanwhile.
        val preview = if (selected) View.VISIBLE else View.INVISIBLE
        binding.wheelSelectPreviewIV.visibility = preview
        binding.wheelSelectPreviewReflectIV.visibility = preview
        binding.wheelMirrorBtn.visibility = preview
        binding.wheelList.visibility = if (selected) View.INVISIBLE else View.VISIBLE
        // Made visible first, so only the preset-from-top case below hides it again.
        binding.wheelSelectBtn01.visibility = View.VISIBLE
        // Cleared before showPreview, so every switch drops the mirroring.
        mirrorFlg = false
        if (selected) {
            showPreview()
            binding.wheelSelectBtnClose.tag = TAG_BACK
            // The caller is checked before the wheel's kind: from the car screen every wheel, own
            // or preset, gets select; remove appears only from the top screen.
            when {
                !fromTopFlg -> {
                    binding.wheelSelectBtn01.setImageBitmap(selectBmp)
                    binding.wheelSelectBtn01.tag = TAG_SELECT
                }
                isOriginal -> {
                    binding.wheelSelectBtn01.setImageBitmap(removeBmp)
                    binding.wheelSelectBtn01.tag = TAG_REMOVE
                }
                else -> binding.wheelSelectBtn01.visibility = View.INVISIBLE
            }
        } else {
            binding.wheelSelectBtn01.setImageBitmap(addBmp)
            binding.wheelSelectBtn01.tag = TAG_ADD
            binding.wheelSelectBtnClose.tag = TAG_CLOSE
        }
    }

    /** The chosen wheel as the preview shows it: mirrored left-right when mirror is on. */
    private fun shownWheel(): Bitmap {
        // The mirrored copy is made on each call, so the stored bitmap itself stays unmirrored.
        val wheel = wheelItems[selectedPosition].wheelBmp
        return if (mirrorFlg) ImageUtil.flipBmp(wheel, false, true) else wheel
    }

    private fun showPreview() {
        val wheel = shownWheel()
        binding.wheelSelectPreviewIV.setImageBitmap(wheel)
        // The reflection follows the mirroring because it is flipped from the already mirrored
        // wheel.
        binding.wheelSelectPreviewReflectIV.setImageBitmap(ImageUtil.flipBmp(wheel, true, false))
    }

    private fun onButtonClick(v: View) {
        when (v.tag) {
            TAG_ADD -> pickImage.launch(Intent(Intent.ACTION_PICK).setType("image/*"))
            TAG_CLOSE -> finish()
            // Returns to the grid; passing false for both arguments hides the preview and puts add
            // and close back.
            TAG_BACK -> setWheelselectedBtnMode(false, false)
            TAG_MIRROR -> {
                mirrorFlg = !mirrorFlg
                showPreview()
            }
            TAG_SELECT -> {
                // The wheel as shown, mirroring included, goes back under SELECTED_WHEEL as a URI
                // of a PNG in the cache folder, where it stays until the cache is next emptied.
                val data = Intent().putExtra(MainActivity.SELECTED_WHEEL, ImageUtil.bitmapToUri(shownWheel(), this).toString())
                setResult(RESULT_OK, data)
                finish()
            }
            // Removal waits for confirmation; cancel leaves the preview as it was.
            TAG_REMOVE -> AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_remove_wheel))
                .setPositiveButton(getString(R.string.remove_wheel)) { _, _ -> removeWheel() }
                .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                .show()
        }
    }

    private fun removeWheel() {
        // Presets have no file name and so cannot be removed.
        val name = itemFileNames[selectedPosition] ?: return
        // File, list entry and saved order go before the reload, so grid and preferences agree;
        // the grid then returns because selectedPosition may no longer point at the same wheel.
        deleteFile(name)
        wheelArray.remove(name)
        saveWheelArray()
        loadWheels()
        setWheelselectedBtnMode(false, false)
    }

    /** Stores the wheel that WheelEditActivity made as a new file, listed first. */
    private fun addWheel(uri: Uri) {
        val bmp = getBitmapOrNull(uri, contentResolver) ?: return
        // The millisecond time gives each added wheel its own name, free of the separator.
        val name = "wheel_${System.currentTimeMillis()}.png"
        openFileOutput(name, Context.MODE_PRIVATE).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Empties the whole cache folder, which may hold the file behind uri, so it runs only
        // after the bitmap is decoded and written.
        ImageUtil.deleteCache(this)
        // Inserted at the front, so the new wheel heads the grid after the reload.
        wheelArray.add(0, name)
        saveWheelArray()
        loadWheels()
    }

    private fun loadAd() {
        adView?.loadAd(AdRequest.Builder().build())
    }

    private fun setupAdView() {
        val view = AdView(this)
        adView = view
        view.adUnitId = AD_UNIT_ID
        val metrics = resources.displayMetrics
        // Screen width less the left and right cutout insets, then converted to dp; e.g. 2400 px
        // with a 100 px inset at density 3 gives 766 dp.
        var widthPx = metrics.widthPixels
        binding.adViewContainer.rootWindowInsets?.displayCutout?.let {
            widthPx -= it.safeInsetLeft + it.safeInsetRight
        }
        val widthDp = (widthPx / metrics.density).toInt()
        val adaptive = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp)
        // Keeps the adaptive height but caps it at 50 dp.
        view.adSize = AdSize(widthDp, minOf(adaptive.height, 50))
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // A success resets the count, so later failures get their retries again.
                adRetryCount = 0
            }

            // Like the other screens: three retries 2 seconds apart, then no more.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Counted before the check, so failures 1 to 3 each schedule a reload and the
                // fourth does not.
                adRetryCount++
                Log.w("AdView", "広告ロード失敗: ${adError.message} リトライ回数=$adRetryCount")
                if (adRetryCount <= MAX_RETRY_COUNT) {
                    view.postDelayed({ loadAd() }, 2000)
                }
            }
        }
        binding.adViewContainer.removeAllViews()
        binding.adViewContainer.addView(view)
        loadAd()
    }

    override fun onResume() {
        super.onResume()
        // Once made, the ad view follows the activity's resume, pause and destroy.
        adView?.resume()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    companion object {
        private const val PREFERENCES = "MyAppPreferences"
        private const val KEY_WHEEL_ARRAY = "WHEEL_ARRAY"
        /**
         * A slash cannot occur in a file name, so no stored name is split apart.
         */
        private const val SEPARATOR = "/"
        /**
         * loadWheels decodes this many presets, indices 0 to 23.
         */
        private const val PRESET_COUNT = 24
        private const val RECYCLER_NO_POSITION = -1
        private const val MAX_RETRY_COUNT = 3
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003"
        private const val TAG_ADD = "ADD"
        private const val TAG_SELECT = "SELECT"
        private const val TAG_REMOVE = "REMOVE"
        private const val TAG_CLOSE = "CLOSE"
        private const val TAG_BACK = "BACK"
        private const val TAG_MIRROR = "MIRROR"
    }
}
