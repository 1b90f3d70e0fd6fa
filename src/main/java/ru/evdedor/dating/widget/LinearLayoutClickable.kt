/*
 * LinearLayout that captures every touch itself, so the whole row works as one clickable area.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class LinearLayoutClickable : LinearLayout {

  constructor(context: Context?) : super(context)

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

  /**
   * Returning true sends each gesture to this layout's own touch handling, so no child receives
   * touch events.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent) = true
}
