/*
 * Landing screen with a single connect button that opens ConnectEnterMsisdnActivity. An optional
 * Push travels in the arguments bundle: create writes it, and onCreate reads it back into mPush.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.ConnectEnterMsisdnActivity
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.utils.Push

class ConnectSplashFragment : BaseErrorFragment() {

    private var mPush: Push? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle without EXTRA_PUSH, which create builds for a null push, leaves mPush null.
        arguments?.let { mPush = it.getSerializable(EXTRA_PUSH) as Push? }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.splashConnectButton)
    internal fun connect() {
        ConnectEnterMsisdnActivity.start(activity)
    }

    companion object {

        private val EXTRA_PUSH = "extra_push"

        fun create(push: Push?): ConnectSplashFragment {
            val fragment = ConnectSplashFragment()

            val args = Bundle()
            // A null push is left out rather than stored. The bundle is attached either way, so
            // onCreate finds arguments whenever the fragment comes from create.
            if (push != null)
                args.putSerializable(EXTRA_PUSH, push)
            fragment.arguments = args

            return fragment
        }
    }
}
