/*
 * Shows a comment icon and a count in one horizontal row, inflated and bound in the constructor;
 * the two setters update the pair for one item.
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

class CommentView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    @BindView(R.id.widget_comment)
    lateinit var commentView: ImageView
    @BindView(R.id.widget_comment_count)
    lateinit var commentCountView: TextView

    init {
        val view = LinearLayout.inflate(context, R.layout.widget_comment, this)
        ButterKnife.bind(view, this)
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Both views become disabled when commented is true and enabled when it is false.
     */
    fun setCommented(commented: Boolean) {
        commentView.setEnabled(!commented)
        commentCountView.setEnabled(!commented)
    }

    /**
     * Shown as a plain decimal, e.g. 12 becomes "12".
     */
    fun setCount(count: Int) {
        commentCountView.setText(Integer.toString(count))
    }
}
