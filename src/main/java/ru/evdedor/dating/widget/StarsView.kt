/*
 * Row of five StarView hearts bound by ButterKnife that works as a rating input. A tap on a star
 * selects that star and every star before it, then reports the count from 1 to 5 to the optional
 * onStarClick listener. Setting isClickable to false turns the row into a read-only display that
 * callers still fill through setStars.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

class StarsView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  interface OnStarClick {
    fun onClick(count: Int)
  }

  var onStarClick: OnStarClick? = null

  @BindViews(R.id.star_view_1, R.id.star_view_2, R.id.star_view_3, R.id.star_view_4, R.id.star_view_5)
  lateinit var starViews: List<StarView>

  init {
    val v = inflate(context, R.layout.widget_stars, this)
    ButterKnife.bind(v, this)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    orientation = HORIZONTAL
    // Clicks are accepted by default, and onStarViewClick checks this flag before it does
    // anything.
    isClickable = true
  }

  @OnClick(R.id.star_view_1, R.id.star_view_2, R.id.star_view_3, R.id.star_view_4, R.id.star_view_5)
  fun onStarViewClick(star: StarView) {
    if (isClickable) {
      when (star.id) {
        R.id.star_view_1 -> {
          setStars(1)
          onStarClick?.onClick(1)
        }
        R.id.star_view_2 -> {
          setStars(2)
          onStarClick?.onClick(2)
        }
        R.id.star_view_3 -> {
          setStars(3)
          onStarClick?.onClick(3)
        }
        R.id.star_view_4 -> {
          setStars(4)
          onStarClick?.onClick(4)
        }
        R.id.star_view_5 -> {
          setStars(5)
          onStarClick?.onClick(5)
        }
      }
    }
  }

  /**
   * All stars are cleared first, and zip then selects only the first count of them; for example, 3
   * pairs stars 1 to 3 with 0, 1 and 2, 0 or a negative count selects none, and anything above 5
   * is cut to all five.
   */
  fun setStars(count: Int) {
    starViews.forEach {
      it.setUnselected()
    }
    starViews.zip(0..(count - 1)).forEach {
      it.first.setSelected()
    }
  }
}
