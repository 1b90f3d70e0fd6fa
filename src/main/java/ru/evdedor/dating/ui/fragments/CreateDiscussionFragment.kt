/*
 * Form for starting a new discussion. It shows the user's photo as a circular avatar. The
 * toolbar's done action posts the trimmed title and text together with the last known location.
 * The post is skipped silently when the location or access token is missing, or when either field
 * is blank. A successful response sets RESULT_OK and finishes the host activity. Failures go
 * through the overridden onLoadFailed, which turns server error code 200 into a too-often message
 * and leaves everything else to the base class.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.ConversationsResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.ObserverAdapter

class CreateDiscussionFragment : BaseToolbarFragment() {

    @BindView(R.id.create_discussion_avatar) lateinit var avatarView: ImageView
    @BindView(R.id.create_discussion_title) lateinit var titleView: EditText
    @BindView(R.id.create_discussion_text) lateinit var textView: EditText

    override val actionBarTitle: String by lazy { getString(R.string.fragment_create_discussion_title) }

    /**
     * Read on first use, once the fragment is attached, because resources needs a host. The pixel
     * dimension is truncated, so 48.6 becomes 48.
     */
    private val createDiscussionAvatarSize: Int by lazy {
        resources.getDimension(R.dimen.create_discussion_avatar_size).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_create_discussion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))

        analyticsManager.logEvent(Event.VIEW_CONVERSATION_NEW)

        // Transformations run in order. First a centered crop to a square
        // createDiscussionAvatarSize on each side, then a circle cut from that square. Both share
        // Glide's bitmap pool.
        Glide.with(context).load(loginPrefs.getPhoto())
                .asBitmap()
                .placeholder(R.drawable.ic_ava_default_chat)
                .transform(CropTransformation(Glide.get(context).bitmapPool, createDiscussionAvatarSize, createDiscussionAvatarSize),
                        CropCircleTransformation(Glide.get(context).bitmapPool))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into<Target<Bitmap>>(BitmapImageViewTarget(avatarView))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_fragment_create_discussion, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = when (item.itemId) {
            R.id.action_done -> {
                analyticsManager.logEvent(Event.TAP_NEW_CONVERSATION_COMPLETE)
                createConversation()
                true
            }
            else -> false
        }

        // Items other than action_done fall back to the superclass, so menu handling defined there
        // still applies.
        return handled || super.onOptionsItemSelected(item)
    }

    private fun createConversation() {
        // Each early return below ends the action without any message to the user.
        val location = locationPublisher.lastLocation() ?: return
        val accessToken = authPrefs.accessToken ?: return

        val title = titleView.text
        val text = textView.text

        // isBlank treats whitespace-only input as empty, so a title of three spaces cancels the
        // post. Accepted values are trimmed before sending.
        if (title.isBlank() || text.isBlank()) return

        val subscription = conversationApi.postConversation(accessToken, location.latitude,
                location.longitude, title.trim().toString(), text.trim().toString())
                .doOnSubscribe { showWaitProgressDialog() }
                .doOnTerminate { dismissProgressDialog() }
                .subscribe(object : ObserverAdapter<ConversationsResponse>() {
                    override fun onNext(result: ConversationsResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            // Explicitly routed to this fragment's override below, so code 200
                            // gets its own message.
                            LoaderResult.FAILED -> this@CreateDiscussionFragment.onLoadFailed(loaderResult, false, false)
                            LoaderResult.OK -> {
                                // The result is set before finish so the calling activity receives
                                // RESULT_OK.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    override fun onLoadFailed(result: LoaderResult, exitOnBackClick: Boolean, closeLastFragment: Boolean) {
        // Per-error codes are examined only when the response code is 0. For example, code 0 with
        // first error 200 shows the too-often message. Code 0 with error 500 or with no errors,
        // and any nonzero response code, take the default path.
        when (result.response.code) {
            0 -> {
                val code = result.response.errors.firstOrNull()?.code

                // Error code 200 means conversations are being created too often
                if (code != null && code == 200) {
                    val error = getString(R.string.dialog_error_too_often)
                    proceedToErrorDefaultFragment(error, exitOnBackClick, closeLastFragment, false)
                } else {
                    super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
                }
            }
            else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
        }
    }

    companion object {

        /**
         * Declared to return BaseFragment, so callers only see the base type.
         */
        fun create(): BaseFragment {
            return CreateDiscussionFragment()
        }
    }
}
