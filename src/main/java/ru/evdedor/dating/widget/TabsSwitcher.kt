/*
 * Shows two text buttons that act as a two-way tab switch. The only constructor inflates the
 * layout and binds the buttons. init then sets the labels, the active-tab look and the two
 * callbacks. It must run before any tap, because the click methods call lateinit actions that
 * throw while unset.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import rx.functions.Action0

class TabsSwitcher : FrameLayout {

    enum class ActiveTab {
        LEFT,
        RIGHT
    }

    @BindView(R.id.right_button)
    lateinit var rightButton: TextView

    @BindView(R.id.left_button)
    lateinit var leftButton: TextView

    /**
     * Run on each tap of the left button; each call to init replaces it.
     */
    lateinit var leftButtonClick: Action0

    lateinit var rightButtonClick: Action0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.widget_tabs_switcher, this)
        ButterKnife.bind(this, this)
    }


    fun init(
            activeTab: ActiveTab,
            leftButtonClick: Action0,
            rightButtonClick: Action0,
            leftButtonNameRes: Int,
            rightButtonNameRes: Int
    ) {
        this.leftButtonClick = leftButtonClick
        this.rightButtonClick = rightButtonClick

        rightButton.setText(rightButtonNameRes)
        leftButton.setText(leftButtonNameRes)

        // Both backgrounds get the same drawable level, 1 when RIGHT is active and 0 otherwise.
        // The two buttons always take opposite text colours.
        if (activeTab == ActiveTab.RIGHT) {
            leftButton.background.level = 1
            rightButton.background.level = 1
            leftButton.setTextColor(ContextCompat.getColor(context, R.color.tab_you_liked_text_selected))
            rightButton.setTextColor(ContextCompat.getColor(context, R.color.tab_you_liked_text_deselected))
        } else {
            leftButton.background.level = 0
            rightButton.background.level = 0
            leftButton.setTextColor(ContextCompat.getColor(context, R.color.tab_you_liked_text_deselected))
            rightButton.setTextColor(ContextCompat.getColor(context, R.color.tab_you_liked_text_selected))
        }
    }


    @OnClick(R.id.left_button)
    fun leftButtonClick() {
        // ButterKnife routes the left button's clicks here through the binding made in the
        // constructor.
        leftButtonClick.call()
    }

    @OnClick(R.id.right_button)
    fun rightButtonClick() {
        rightButtonClick.call()
    }


}
