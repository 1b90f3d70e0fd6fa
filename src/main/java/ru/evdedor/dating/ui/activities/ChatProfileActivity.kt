/*
 * Shows ChatProfileFragment for the ChatUser passed as "extra_user". Its only entry point starts
 * it for a result from a BaseFragment, so that fragment receives the outcome under the given
 * requestCode.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.ChatProfileFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment

class ChatProfileActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_chat_profile)

        // The cast fails if the extra is absent, which is why startForResult always puts it under
        // the same key.
        val user = intent.getSerializableExtra("extra_user") as ChatUser
        replaceRootFragment(ChatProfileFragment.create(user))
    }

    companion object {

        @JvmStatic
        fun startForResult(fragment: BaseFragment, requestCode: Int, user: ChatUser) {
            val intent = Intent(fragment.context, ChatProfileActivity::class.java)
            intent.putExtra("extra_user", user)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

}
