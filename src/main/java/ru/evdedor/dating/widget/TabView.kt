/*
 * Inflates a tab with an icon and a count badge, and its setters return the same TabView so calls
 * can be chained, e.g. setIcon(icon).setNumber(3).showBadge().
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

/**
 * Виджет представления вкладки
 */
class TabView : RelativeLayout {

    @BindView(R.id.widget_tab_icon)
    protected lateinit var tabIcon: ImageView

    @BindView(R.id.widget_tab_badge)
    protected lateinit var tabBadge: TextView

    constructor(context: Context?) : super(context) {
        // Inflating with this as the root attaches the layout and returns this view, so binding
        // can find both child views.
        val layout = inflate(context, R.layout.widget_tab, this)

        ButterKnife.bind(layout, this)
    }

    fun setIcon(resId: Int): TabView {
        tabIcon.setImageResource(resId)

        return this
    }

    fun showBadge(): TabView {
        tabBadge.visibility = View.VISIBLE

        return this
    }

    fun hideBadge(): TabView {
        tabBadge.visibility = View.GONE

        return this
    }

    /**
     * Caps the text at two digits: 42 shows "42", and 100 or more shows "99+". Visibility stays as
     * it is.
     */
    fun setNumber(n: Int): TabView {
        if (n < 100) {
            tabBadge.text = n.toString()
        } else {
            tabBadge.text = "99+"
        }

        return this
    }
}
