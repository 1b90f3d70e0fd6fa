/*
 * Shared UCrop options, created on first access, for a square crop with a dark toolbar and status
 * bar and hidden bottom controls.
 */
package ru.evdedor.dating.utils

import android.graphics.Color
import com.yalantis.ucrop.UCrop

object UCropUtils {

    @JvmStatic
    val options by lazy {
        UCrop.Options().apply {

            setToolbarTitle(" ")
            setToolbarColor(Color.rgb(26, 26, 26))
            setStatusBarColor(Color.rgb(16, 16, 16))
            withAspectRatio(1.0f, 1.0f)
            setHideBottomControls(true)
        }
    }

}
