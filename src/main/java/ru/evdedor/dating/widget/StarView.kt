/*
 * Heart icon for one rating slot, filling its parent and switching between two image levels of the
 * ic_heart_rating drawable.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import com.beeline.oneplusone.client.R

class StarView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {

  init {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    setImageResource(R.drawable.ic_heart_rating)
  }

  /**
   * Level 0 shows the unselected state and level 1 the selected state.
   */
  fun setUnselected() {
    setImageLevel(0)
  }

  fun setSelected() {
    setImageLevel(1)
  }
}
