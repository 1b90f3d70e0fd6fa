/*
 * Shows a chat-unavailable message while it tries again to connect the chat client, and on success
 * replaces the root fragment with the chat for the given user. create stores the user and the push
 * flag in fields. onViewCreated binds the views, sets the text and starts the connection. The
 * result either navigates away or is only logged, which leaves this screen visible.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.ui.fragments.ChatFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.ObserverAdapter

class ErrorChatUnavailableFragment : BaseToolbarFragment() {

    @BindView(R.id.text)
    lateinit var errorTitle: TextView

    private lateinit var chatUser: ChatUser
    /**
     * The log tag is the full class name.
     */
    private val TAG = ErrorChatUnavailableFragment::class.java.name
    private var fromPush: Boolean = false

    fun getTAG(): String {
        return TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's text view is reused, and onViewCreated sets the chat message on it.
        return inflater.inflate(R.layout.fragment_error_service_anavailable, container, false)
    }

    override val actionBarTitle: String
        get() = getText(R.string.app_name).toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Passing the unbinder to bind lets the base class release the views later.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        errorTitle.setText(R.string.fragment_error_chat_unavailable_title)

        initChatClient()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Unlike the base class, this goes back through the plain activity, so it works
                // whatever the host type is.
                activity?.onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun initChatClient() {
        val id = loginPrefs.getId()
        // For id 42 the login is "user_42". The access token serves as the password and must be
        // non-null, or this line throws.
        val userName = "user_$id"
        val password = authPrefs.accessToken!!

        val chatClient = chatClient
        mSubscription.add(chatClient.connect(userName, password)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Unit>() {
                    override fun onNext(result: Unit) {
                        // Uses the user and push flag given to create.
                        baseStackActivity?.replaceRootFragment(ChatFragment.create(chatUser, fromPush))
                    }

                    override fun onError(t: Throwable) {
                        // A failed connection is only logged, and the error screen stays.
                        Log.e(getTAG(), t.message, t)
                    }
                }))
    }

    companion object {
        fun create(chatUser: ChatUser, fromPush: Boolean): BaseFragment {
            val fragment = ErrorChatUnavailableFragment()
            // These are set as fields, not arguments, so create must be used to initialize
            // chatUser before onViewCreated.
            fragment.chatUser = chatUser
            fragment.fromPush = fromPush
            return fragment
        }
    }
}
