/*
 * Shows a super-like image button whose look depends on layout attributes and an A/B flag from
 * login prefs, and whose click can only be wired through init. The constructors that take
 * attributes read the flags and may swap in the test-B drawables. init stores the collaborators
 * and installs the click handler. A subscribed tap plays a press animation, restores the saved
 * look and then opens the short-message dialog through showDialog; an unsubscribed tap opens the
 * subscription purchase screen instead. Gaining or losing window focus starts or stops an optional
 * bounce animation.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.R
import ru.evdedor.dating.analytics.AnalyticsManager
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.prefs.SubscriptionPrefs
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.activities.base.BaseDialogActivity
import ru.evdedor.dating.ui.fragments.dialog.SuperLikeButtonDialogFragment
import ru.evdedor.dating.utils.AdvertisementType

class SuperLikeButton : ImageButton {

    lateinit var analyticsManager: AnalyticsManager

    /**
     * Receives the short message from the dialog. This is the nested OnClickListener interface,
     * not View.OnClickListener, and it is handed to the dialog even while null.
     */
    var onClickListener: OnClickListener? = null

    lateinit var subscriptionPrefs: SubscriptionPrefs

    /**
     * Set only by init; the ?. call in showDialog skips the dialog while it is null.
     */
    private var activity: BaseDialogActivity? = null

    lateinit var user: HeartUser

    /**
     * Taken from the first SuperLikeButton styleable attribute; together with isNewSuperLike it
     * decides whether the bounce animation runs.
     */
    var hasBounceAnimation = false

    /**
     * Set from login prefs in initAttributes and picks which press animation plays. It stays false
     * for a button built with the one-argument constructor, which skips initAttributes.
     */
    var isNewSuperLike = false

    /**
     * Kept so that losing window focus can stop the running bounce; it is null until
     * startBounceAnimation runs with both flags on.
     */
    var bounceAnimation: AnimationDrawable? = null

    var testBSrc: Drawable? = null
    var testBBackground: Drawable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs)
    }

    fun init(analyticsManager: AnalyticsManager, subscriptionPrefs: SubscriptionPrefs, activity: BaseDialogActivity, user: HeartUser) {
        this.analyticsManager = analyticsManager
        this.subscriptionPrefs = subscriptionPrefs
        this.activity = activity
        this.user = user
        // Goes through super because this class's setOnClickListener always throws. Calling init
        // again replaces both the handler and the stored collaborators.
        super.setOnClickListener(View.OnClickListener {
            analyticsManager.tap_superlike(subscriptionPrefs.isSubscribed())
            if (!subscriptionPrefs.isSubscribed()) {
                BuySubscriptionActivity.start(activity, AdvertisementType.SUPER_LIKE)
            } else {
                //значения атрибутов кнопки, которые нужно будет восстановить
                val savedBackGround = background
                // The current drawable may be the bounce animation; it is put back as it is once
                // the press animation ends.
                val savedSrcDrawable = drawable
                val savedPaddingLeft = paddingLeft
                val savedPaddingRight = paddingRight
                val savedPaddingTop = paddingTop
                val savedPaddingBottom = paddingBottom
                // кнопка не кликабельная на время анимации
                isClickable = false
                //уровень паддинга нулевой на время анимации
                setPadding(0, 0, 0, 0)
                // The test-B press animation is used when isNewSuperLike is set, and the regular
                // one otherwise.
                val animation = if (isNewSuperLike) {
                    ContextCompat.getDrawable(context, com.beeline.oneplusone.client.R.drawable.ic_super_like_animation_on_pressed_test_b) as AnimationDrawable
                } else {
                    ContextCompat.getDrawable(context, com.beeline.oneplusone.client.R.drawable.ic_super_like_animation_on_pressed) as AnimationDrawable
                }
                setImageDrawable(animation)
                setBackgroundResource(com.beeline.oneplusone.client.R.drawable.white_circle_cover)
                animation.start()
                // Counts every frame as long as frame 0, e.g. 40 ms × 25 frames gives a 1000 ms
                // delay before the restore.
                val animationLength = animation.getDuration(0) * animation.numberOfFrames
                // Handler() binds to the looper of the thread handling the click, so the restore
                // runs on the UI thread.
                Handler().postDelayed({
                    //после анимации восстанавливаем значения аттрибутов кнопки и показываем диалог
                    setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom)
                    background = savedBackGround
                    setImageDrawable(savedSrcDrawable)
                    isClickable = true
                    // The dialog opens only after the look is restored and clicks are re-enabled,
                    // so it never appears mid-animation.
                    showDialog()
                }, animationLength.toLong())

            }
        })
    }

    /**
     * Logs the short-message view and asks the activity to host the dialog with the listener and
     * user. init must run first, because reading the lateinit analyticsManager or user while unset
     * throws.
     */
    internal fun showDialog() {
        analyticsManager.view_short_message_superlike()
        activity?.createDialog(SuperLikeButtonDialogFragment.create(onClickListener, user))
    }

    //Интерфейс для слушателей
    interface OnClickListener {
        fun onClick(shortMessage: String)
    }

    /*
    Запрещаем вызов метода setOnClickListener(View.OnClickListener) родительского класса
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        // Blocks outside click wiring; callers supply the nested OnClickListener through the
        // onClickListener property instead.
        throw UnsupportedOperationException("use setOnclickListener(Action0)")
    }


    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Both typed arrays come from the same attribute set and are recycled in finally even if a
        // read throws. The numbers passed to the getters are positions within each styleable
        // array.
        val superLikeAttributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SuperLikeButton,
                0, 0)
        val abTestAttributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ABTest,
                0, 0)
        try {
            hasBounceAnimation = superLikeAttributes.getBoolean(0, false)
            testBSrc = abTestAttributes.getDrawable(2)
            testBBackground = abTestAttributes.getDrawable(0)

        } finally {
            superLikeAttributes.recycle()
            abTestAttributes.recycle()
        }

        // This is read after the attributes, so the test-B drawables from XML are already loaded.
        // If those drawables were not set, the button is left without an image or background.
        isNewSuperLike = MtsZnakomstvaApp.appComponent.loginPrefs.isNewSuperlikeABTest()
        if (isNewSuperLike) {
            setImageDrawable(testBSrc)
            background = testBBackground
        }
    }

    /**
     * Restarts the bounce each time the window regains focus and stops it while focus is lost.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startBounceAnimation()
        } else {
            if (bounceAnimation != null) {
                bounceAnimation!!.stop()
            }
        }
    }


    /**
     * Запустить анимацию подпрыгивания для кнопки,
     * если она включена атрибутом и включён новый суперлайк
     */
    private fun startBounceAnimation() {
        // Builds a new bounce drawable on each call and replaces whatever image and background are
        // showing.
        if (hasBounceAnimation && isNewSuperLike) {
            bounceAnimation = ContextCompat.getDrawable(context, com.beeline.oneplusone.client.R.drawable.ic_super_like_animation_bounce) as AnimationDrawable
            setImageDrawable(bounceAnimation)
            setBackgroundResource(com.beeline.oneplusone.client.R.drawable.ic_card_superlike_bg)
            bounceAnimation?.let { it.start() }
        }

    }


}
