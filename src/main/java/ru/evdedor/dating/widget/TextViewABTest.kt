/*
 * A TextView that, while the new-superlike A/B test is on, takes a drawable resource from its
 * ABTest XML attributes and shows it as the left compound drawable. The one-argument constructor
 * skips init, so views built that way never apply it.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.R

class TextViewABTest : TextView {
    /**
     * Resource id read from the attribute. It stays 0 when the test is off or the attribute is
     * absent.
     */
    var drawableLeftTestB = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        val isNewSuperLike = MtsZnakomstvaApp.appComponent.loginPrefs.isNewSuperlikeABTest()
        if (isNewSuperLike) {
            val typedArray = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.ABTest,
                0, 0
            )

            try {
                // attribute index within R.styleable.ABTest
                drawableLeftTestB = typedArray.getResourceId(1, 0)
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading it throws.
                typedArray.recycle()
            }
            // An id of 0 leaves no left drawable, which replaces any drawableLeft set in XML.
            setCompoundDrawablesWithIntrinsicBounds(drawableLeftTestB, 0, 0, 0)
        }
    }

}
