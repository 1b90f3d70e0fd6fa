/*
 * Horizontal, vertically centred like widget that inflates its icon and counter into itself and
 * binds them with ButterKnife; callers then set the liked state and the count separately.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

class LikeView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  @BindView(R.id.widget_like) lateinit var likedByMeView: ImageView
  @BindView(R.id.widget_like_count) lateinit var likeCountView: TextView

  init {
    val view = inflate(context, R.layout.widget_like, this)
    ButterKnife.bind(view, this)
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
  }

  /**
   * The flags are inverted, so liked set to true disables both views and false enables them again.
   */
  fun setLikedByMe(liked: Boolean) {
    likedByMeView.isEnabled = !liked
    likeCountView.isEnabled = !liked
  }

  fun setCount(count: Int) {
    likeCountView.text = count.toString()
  }
}
