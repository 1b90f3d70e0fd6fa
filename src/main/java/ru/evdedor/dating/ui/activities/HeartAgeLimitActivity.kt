/*
 * Shows the age-limit screen with HeartAgeLimitFragment, started as the new root of a cleared task
 * so no earlier screen stays below it.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.HeartAgeLimitFragment

class HeartAgeLimitActivity : BaseToolbarActivity() {

    companion object {

        @JvmStatic
        fun start(context: Activity) {
            val intent = Intent(context, HeartAgeLimitActivity::class.java)
            // CLEAR_TASK takes effect only together with NEW_TASK; with both set, every activity
            // of the existing task is finished before this one starts.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_heart_age_limit)
        replaceRootFragment(HeartAgeLimitFragment.create())
    }

}
