/*
 * Shows a chat partner's profile. onViewCreated reads the user passed in the arguments, subscribes
 * to that user's online status and asks the API for a fresh copy of the user. The API result, or
 * the passed user if the request fails or returns an empty list, is stored in heartUser and drawn
 * by initFragment. The super-like button and the ban menu item both end in setResult, which hands
 * the user and the chosen Rate back to the calling activity and then finishes it. Every
 * subscription is added to mSubscription, and both API calls show a progress dialog on subscribe
 * and dismiss it on unsubscribe.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.GetUsersIdResponse
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.enums.BanReason
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.base.BaseGcmNewActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.BalloonHelper
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.widget.SuperLikeButton

/**
 * Профиль из чата
 */
class DiscussionProfileFragment : InstagramProfileFragment() {

    /**
     * Stays null until loadUser gets a FAILED or OK result. While it is null, onResume hides the
     * super-like button, and the ban action's `!!` assumes it has already been set.
     */
    var heartUser: HeartUser? = null
    private var balloonHelper: BalloonHelper? = null

    override val photoType: PhotoViewFragment.PhotoType get() = PhotoViewFragment.PhotoType.CHAT_INSTAGRAM

    /**
     * Set from the arguments in onViewCreated. A missing argument, or one that is not a HeartUser,
     * makes the cast there throw.
     */
    lateinit var heartUserParam: HeartUser

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        // Must be read before the subscriptions below, because both of them use its userId.
        heartUserParam = arguments?.getSerializable(EXTRA_USER) as HeartUser
        // The balloon is attached to the activity's content root, so the activity must be a
        // BaseGcmNewActivity or this cast throws.
        balloonHelper = BalloonHelper(activity as BaseGcmNewActivity, activity!!.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT), analyticsManager)
        mSubscription.add(chatClient.onlineChangedObservable(heartUserParam.userId)
                .subscribe(object : ObserverAdapter<Boolean>() {
                    // Updates the online indicator on every change, whether or not the profile has
                    // loaded yet.
                    override fun onNext(result: Boolean) { updateOnline(result) }
                })
        )

        loadUser(heartUserParam.userId)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_chat_profile, container, false)!!

    /**
     * Показываем Супер-лайковскую иконку с возможностью отправить сообщение
     */
    private fun initSuperLikeButton(heartUser: HeartUser?) {
        // Looked up in the activity's views rather than this fragment's layout, so it may be null;
        // that is why every use below is a safe call.
        val superLikeImageButton = activity?.findViewById<SuperLikeButton>(R.id.btn_super_like)
        if (heartUser == null) {
            superLikeImageButton?.visibility = View.GONE
        } else {
            superLikeImageButton?.init(analyticsManager, subscriptionPrefs, baseDialogActivity!!, heartUser)
            // A click sends SUPER_LIKE with the typed message, and setResult then closes the
            // activity.
            superLikeImageButton?.onClickListener = object : SuperLikeButton.OnClickListener {
                override fun onClick(message: String) {
                    analyticsManager.click_floating_superlike()
                    setResult(Rate.SUPER_LIKE, message)
                }
            }
            superLikeImageButton?.visibility = View.VISIBLE
        }
    }

    public override fun onResume() {
        super.onResume()
        // heartUser is still null on the first resume, so the button stays hidden; initFragment
        // shows it again once the user has loaded.
        initSuperLikeButton(heartUser)
    }

    fun showAdvertisementBalloon() {
        // The super-like advert is shown only to users who are not subscribed.
        if (!subscriptionPrefs.isSubscribed()) balloonHelper?.showAdvertisementBalloon(AdvertisementType.SUPER_LIKE)
    }

    private fun loadUser(userId: String) {
        mSubscription.add(newApi.getUsersId(authPrefs.accessToken!!, userId)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<GetUsersIdResponse>() {
                    override fun onNext(result: GetUsersIdResponse) {
                        // Only FAILED and OK fill the view; any other result leaves the profile
                        // empty.
                        when (LoaderResult.getResult(result)) {
                        // при ошибке показываем данные пользователя, которые уже есть
                            LoaderResult.FAILED -> {
                                heartUser = this@DiscussionProfileFragment.heartUserParam
                                initFragment(heartUser ?: return)
                            }
                            LoaderResult.OK -> {
                                val users = result.response
                                // An empty or null list falls back to the passed user; otherwise
                                // only the first entry is converted and used.
                                heartUser = if (users == null || users.isEmpty()) this@DiscussionProfileFragment.heartUserParam else HeartUser.valueOf(users.get(0))
                                initFragment(heartUser ?: return)

                            }
                            else -> {}
                        }
                    }
                }))
    }

    /** Заполняет фрагмент пользователем */
    private fun initFragment(heartUser: HeartUser) {
        // Called after each FAILED or OK load. It also re-runs the super-like button setup and the
        // advert balloon with the loaded user.
        initAgeAndName(heartUser.age, heartUser.name)
        initAbout(heartUser.about)
        initAdapter(heartUser.photos, heartUser.sex, null, null)
        initInterests(heartUser.commonInterests, loginPrefs.getInterests())
        initInstagram(heartUser.instagramPhotos, heartUser.instagramUrl, heartUser.instagramPhotosCount)
        initDistanceAndCity(heartUser.distance, heartUser.city)
        initSuperLikeIcon(heartUser.isSuperLikedMe)
        initSuperLikeButton(heartUser)
        initSuperLikeMessage(heartUser.sex, heartUser.superLikeMessage)

        showAdvertisementBalloon()
        updateOnline(heartUser.isOnline)
        initZodiac(heartUser.zodiac)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_fragment_heart_profile, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            R.id.action_ban -> {
                val dialogFragment = HeartBanDialogFragment.create(object : HeartBanDialogFragment.SimpleHeartBanListener(){
                    // The ban request is sent only after the user confirms a reason in the dialog.
                    override fun doOkClick(reason: BanReason) { startBanLoader(heartUser!!, reason) }
                })
                baseDialogActivity!!.createDialog(dialogFragment)
                result = true
            }
        }
        // Returns true for the ban item; any other item is passed on to the superclass.
        return result || super.onOptionsItemSelected(item)
    }

    private fun startBanLoader(user: HeartUser, reason: BanReason) {
        mSubscription.add(newApi.postComplaints(authPrefs.accessToken!!, user.userId, reason, null)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        when (LoaderResult.getResult(result)) {
                            LoaderResult.OK -> {
                                // A successful complaint first shows an alert. Only pressing OK in
                                // it reports DELETE and closes the activity.
                                val dialog = CreateAlertDialogFragment.newInstanceAlertComplaintsOk(resources.getString(R.string.dialog_fragment_heart_complaints), resources.getString(R.string.dialog_fragment_heart_complaints_text),
                                    object : AlertDialogFragment.SimpleBtnListener() {
                                        override fun doOkClick() { setResult(Rate.DELETE, null) }
                                    })
                                baseDialogActivity!!.createDialog(dialog)
                            }
                            // Reports the failure through onLoadFailed, passing true for both
                            // flags.
                            LoaderResult.FAILED -> onLoadFailed(LoaderResult.FAILED, true, true)
                            else -> {}
                        }
                    }
                }))
    }

    /** закрываем текущее окно и передаём выбранное действие */
    internal fun setResult(rate: Rate, message: String?) {
        // The caller reads the keys "user", "user_rate" and "user_rate_message". The message is
        // null for DELETE.
        val resultIntent = Intent()
        resultIntent.putExtra("user", (heartUser))
        resultIntent.putExtra("user_rate", rate)
        resultIntent.putExtra("user_rate_message", message)
        // If the fragment is detached, activity is null, and neither the result nor finish is
        // applied.
        activity?.setResult(Activity.RESULT_OK, resultIntent)
        activity?.finish()
    }


    companion object {
        val EXTRA_USER = "EXTRA_USER"

        /**
         * Stores the user under EXTRA_USER, which is where onViewCreated reads it back.
         */
        fun create(user: HeartUser): BaseFragment {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_USER, user)
            val fragment = DiscussionProfileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
