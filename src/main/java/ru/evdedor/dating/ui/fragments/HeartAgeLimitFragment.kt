/*
 * Shows a static age-limit screen from its layout under a toolbar with a fixed title, and turns
 * off the toolbar's up button once the activity exists.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

class HeartAgeLimitFragment : BaseToolbarFragment() {

    /**
     * Resolved lazily because getString needs the fragment to be attached to a context, which is
     * not the case at construction.
     */
    override val actionBarTitle by lazy {
        getString(R.string.fragment_heart_age_limit)
    }

    companion object {
        fun create(): BaseFragment = HeartAgeLimitFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_heart_age_limit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe call makes this a no-op when the activity has no action bar.
        actionBar?.setDisplayHomeAsUpEnabled(false)
    }
}
