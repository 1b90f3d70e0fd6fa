/*
 * Shows an alternate image and background when the app's login preferences enable the new
 * superlike A/B test, and otherwise keeps the plain ImageView behaviour. Each constructor that
 * receives attributes calls init once, and init reads two drawables from the ABTest styleable and
 * applies whichever are present. The context-only constructor skips init.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.R

class ImageViewABTest : ImageView {
  var testBSrc: Drawable? = null
  var testBBackground: Drawable? = null

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context, attrs)
  }

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    init(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
    init(context, attrs)
  }

  private fun init(context: Context, attrs: AttributeSet?) {
    // The flag is read only once, at construction, so a later change to the preference does not
    // affect views that already exist.
    val isNewSuperLike = MtsZnakomstvaApp.appComponent.loginPrefs.isNewSuperlikeABTest()
    if (isNewSuperLike) {
      val abTestAttributes =
          context.theme.obtainStyledAttributes(attrs, R.styleable.ABTest, 0, 0)

      try {
        // indices into the R.styleable.ABTest attribute array
        testBSrc = abTestAttributes.getDrawable(2)
        testBBackground = abTestAttributes.getDrawable(0)
      } finally {
        // Recycling in finally returns the TypedArray even when reading a drawable throws.
        abTestAttributes.recycle()
      }

      // A missing attribute leaves its drawable null, so the inflated background or image is kept.
      testBBackground?.let { background = it }
      testBSrc?.let { setImageDrawable(it) }
    }
  }

}
