/*
 * Shows the connect splash screen by placing a ConnectSplashFragment into the layout of
 * BaseErrorActivity, passing along an optional Push read from the launching intent.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.ConnectSplashFragment
import ru.evdedor.dating.utils.Push

class ConnectSplashActivity : BaseErrorActivity() {

    companion object {

        private const val EXTRA_PUSH = "extra_push"

        fun start(context: Activity) {
            val intent = Intent(context, ConnectSplashActivity::class.java)
            // Clearing the task and starting a new one finishes every activity already in it, so
            // this splash becomes the task root.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_splash)
        val push = intent.getSerializableExtra(EXTRA_PUSH) as? Push
        replaceRootFragment(ConnectSplashFragment.create(push))
    }

}
