/*
 * An image view that dims itself when disabled and tints its image to match its current drawable
 * state, using the press_image color state list.
 */
package jp.pririrex.shakocho

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

class PressableImageView : AppCompatImageView {
    /**
     * A null context throws here because of the non-null assertion.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(
        context!!, attrs
    ) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {}

    /**
     * Disabling stops clicks and halves the opacity; enabling restores both.
     */
    fun setIsUserEnable(enable: Boolean) {
        if (enable) {
            this.isClickable = true
            this.alpha = 1.0f
        } else {
            this.isClickable = false
            this.alpha = 0.5f
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val colorStateList: ColorStateList? =
            ContextCompat.getColorStateList(getContext(), R.color.press_image)
        var btnColor: Int? = null
        // The color for the current state is reapplied as a color filter on every state change; 0
        // is the fallback when no state matches.
        if (colorStateList != null) {
            btnColor = colorStateList.getColorForState(getDrawableState(), 0)
        }
        if (btnColor != null) {
            setColorFilter(btnColor)
        }
        invalidate()
    }
}
