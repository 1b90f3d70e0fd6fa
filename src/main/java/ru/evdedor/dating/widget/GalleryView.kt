/*
 * A six-slot photo grid with one large avatar slot and five small slots, where the user drags a
 * small photo onto another filled slot to swap the two. initGallery fills the slots from a URL
 * list and records which slots may be dragged. A ViewDragHelper, fed by onInterceptTouchEvent and
 * onTouchEvent, captures a draggable slot; on release, getTargetView picks the slot under its
 * centre and two animations trade the slots' positions and sizes. When the swap finishes,
 * photoViews is reordered so each list index still names a grid position, and the listener gets
 * the URLs in that order. Each slot's URL lives in a view tag, not in a separate list.
 */
package ru.evdedor.dating.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import java.util.ArrayList
import java.util.LinkedList

import ru.evdedor.dating.utils.BaseAnimatorListener

class GalleryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : RelativeLayout(context, attrs){

    /**
     * Passed to setPlaceholder for the avatar slot; applyAvatarToView does nothing while this is
     * null.
     */
    @SuppressLint("SupportAnnotationUsage")
    var bigPlaceholder: Int? = null
    /**
     * Placeholder for the first empty slot, the one that gets the add-photo mode; if null,
     * initGallery leaves empty slots untouched.
     */
    var smallPlaceholder: Int? = null
    /**
     * Placeholder for filled small slots and for the empty slots after the add-photo slot.
     */
    var smallPlaceholderLight: Int? = null
    var photoShadow: Float = 0f
    private var avatarX: Float = 0f
    private var avatarY: Float = 0f
    private var smallPhotoSize: Int = 0
    private var avatarSize: Int = 0
    var galleryViewListener: GalleryViewListener? = null

    /**
     * Set when a drag starts and cleared when a photo animation ends; while true, tryCaptureView
     * refuses every capture.
     */
    var isAnimationWorking: Boolean = false

    /**
     * Index 0 is the avatar position and 1 to 5 are the small positions in setUpViews order;
     * entries are swapped after a drag so an index follows the position, not the view.
     */
    private var photoViews: LinkedList<GalleryImageView> = LinkedList()

    /**
     * Ids of views that tryCaptureView may capture: applyPhotoToView adds them and
     * applyAvatarToView removes them, so the avatar slot never starts a drag.
     */
    private val draggableViews = ArrayList<Int>()

    private val PHOTO_URL_TAG = R.id.gallery_photo_url

    /**
     * The dragged view's pre-drag position, where the target view animates to during a swap.
     */
    private var capturedX: Float = 0f
    private var capturedY: Float = 0f

    var mDragHelper: ViewDragHelper

    var callback: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return draggableViews.contains(child.id) && !isAnimationWorking
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {}

        // Returning the proposed offset unchanged lets the view follow the finger with no bounds.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return left
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return top
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            // Stops ancestor views from taking over the gesture while a photo is held; released
            // again in onViewReleased.
            requestDisallowInterceptTouchEvent(true)
            capturedX = ViewCompat.getX(capturedChild)
            capturedY = ViewCompat.getY(capturedChild)
            isAnimationWorking = true

            // Lifts the dragged view above its siblings so it draws on top while moving.
            photoViews.forEach { ViewCompat.setZ(it, 0f) }
            ViewCompat.setZ(capturedChild, 1f)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)

            val captured = releasedChild as GalleryImageView
            // When no slot qualifies, this returns the released view itself, so the animation
            // slides it back.
            val target = getTargetView(captured)
            startAnimationChangeAvatar(captured, target)

            requestDisallowInterceptTouchEvent(false)
        }

    }

    init {
        // The layout is inflated into this view, so findViewById below finds its children.
        val root = RelativeLayout.inflate(context, R.layout.widget_gallery, this)
        ButterKnife.bind(root, this)

        mDragHelper = ViewDragHelper.create(findViewById<ViewGroup>(R.id.holder), 1f, callback)

        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo1))
        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo2))
        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo3))
        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo4))
        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo5))
        photoViews.add(findViewById<GalleryImageView>(R.id.gallery_photo6))

        photoShadow = resources.getDimension(R.dimen.profile_photo_edit_shadow)

        // Deferred to after layout because width is still 0 during construction and setUpViews
        // derives every size from it.
        post { setUpViews() }
    }

    fun initGallery(photos: List<String>) {
        // Cleared first so repeated calls rebuild the draggable set from scratch.
        draggableViews.clear()
        photoViews.forEach { view ->
            view.findViewById<View>(R.id.gallery_image_edit_photo).setOnClickListener {
                galleryViewListener?.onAddOrEditPhoto(getPhotoUrl(view))
            }
            view.findViewById<View>(R.id.gallery_image_add_photo).setOnClickListener {
                galleryViewListener?.onAddOrEditPhoto(null)
            }
            // Clearing every tag makes getPhotoUrl return null for empty slots. For example, with
            // 3 URLs, slot 0 gets the avatar, slots 1 and 2 get photos, slot 3 gets add-photo and
            // slots 4 and 5 get no actions.
            setPhotoUrl(view, null)
        }

        if (photos.isNotEmpty()) {
            applyAvatarToView(photoViews[0], photos[0])
        }

        // Keeps the first photos.size - 1 small slots, at most five, pairing small slot i with
        // photos[i + 1].
        photoViews.drop(1).filterIndexed { i, _ -> i < photos.size - 1 }.forEachIndexed { i, view ->
            applyPhotoToView(view, photos[i + 1])
        }

        // With six or more URLs there is no free slot, so this is null. With an empty list it is
        // slot 0.
        val addPhotoView = photoViews.drop(photos.size).firstOrNull()
        val smallPlaceholder = smallPlaceholder
        if (smallPlaceholder != null) {
            addPhotoView?.setPlaceholder(smallPlaceholder)
            addPhotoView?.mode = GalleryImageView.Mode.ADD_PHOTO

            for (view in photoViews.drop(photos.size + 1)) {
                // If the light placeholder is null, the whole method returns here, so the
                // remaining slots keep their previous mode.
                val smallPlaceholderLight = smallPlaceholderLight ?: return
                view.setPlaceholder(smallPlaceholderLight)
                view.mode = GalleryImageView.Mode.WITHOUT_ACTIONS
            }
        }
    }

    /**
     * Uses each view's current frame, which the drag has moved. A slot qualifies only if it holds
     * a URL and contains the centre of the dragged view; the first match in list order wins.
     */
    private fun getTargetView(view: GalleryImageView): GalleryImageView {
        return photoViews.firstOrNull {
            val r1 = Rect(it.left, it.top, it.right, it.bottom)
            val r2 = Rect(view.left, view.top, view.right, view.bottom)

            it != view
            && getPhotoUrl(it) != null
            && r1.contains(r2.centerX(), r2.centerY())
        } ?: view
    }

    /**
     * The dragged view is drawn above the target, and both above the rest. Each scale factor is
     * the ratio of the two widths. With a 210 px avatar and 100 px small slots, dropping a small
     * photo on the avatar scales the avatar by 0.48 and the small photo by 2.1.
     */
    private fun startAnimationChangeAvatar(captured: GalleryImageView, target: GalleryImageView) {

        photoViews.forEach { ViewCompat.setZ(it, 0f) }
        ViewCompat.setZ(target, 1f)
        ViewCompat.setZ(captured, 2f)

        startAnimationPhoto(
                target,
                ViewCompat.getX(target),
                capturedX,
                ViewCompat.getY(target),
                capturedY,
                captured.width / target.width.toFloat(),
                captured.width)

        // A dropped view with no target only runs the first animation, which returns it to its
        // start at scale 1.
        if (captured != target) {
            startAnimationPhoto(
                    captured,
                    ViewCompat.getX(captured),
                    ViewCompat.getX(target),
                    ViewCompat.getY(captured),
                    ViewCompat.getY(target),
                    target.width / captured.width.toFloat(),
                    target.width,
                    object : BaseAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            val capturedViewIndex = getViewIndex(captured)
                            val targetViewIndex = getViewIndex(target)
                            // The captured view becomes the avatar, so it leaves the draggable set
                            // and the former avatar joins it; a null URL keeps each view's image
                            // and tag.
                            if (targetViewIndex == 0) {
                                applyAvatarToView(captured, null)
                                applyPhotoToView(target, null)
                            }

                            // Both indexes are read before this write, so the two entries trade
                            // places without losing either one.
                            photoViews[targetViewIndex] = captured
                            photoViews[capturedViewIndex] = target

                            galleryViewListener?.onChangePhotoOrder(getPhotos())
                        }
                    })
        }
    }

    /**
     * The pivot is the top-left corner, so the scaled view's corner stays on the animated X and Y.
     * At the end, setPositionAndSize turns the visual scale into a real layout size of newSize.
     */
    private fun startAnimationPhoto(
            view: GalleryImageView,
            xFrom: Float,
            xTo: Float,
            yFrom: Float,
            yTo: Float,
            scaleTo: Float,
            newSize: Int,
            lis: Animator.AnimatorListener? = null) {
        val viewXAnim = ObjectAnimator.ofFloat(view, View.X, xFrom, xTo)
        val viewYAnim = ObjectAnimator.ofFloat(view, View.Y, yFrom, yTo)
        val viewScaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleTo)
        val viewScaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleTo)

        ViewCompat.setPivotX(view, 0f)
        ViewCompat.setPivotY(view, 0f)

        val animSet = AnimatorSet()
        animSet.duration = 300
        if (lis != null) {
            animSet.addListener(lis)
        }

        // Runs for every animation, so either view finishing clears isAnimationWorking.
        animSet.addListener(object : BaseAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                setPositionAndSize(view, newSize, xTo.toInt(), yTo.toInt())
                isAnimationWorking = false
            }
        })

        animSet.playTogether(viewXAnim, viewYAnim, viewScaleXAnim, viewScaleYAnim)
        animSet.start()
    }

    /**
     * With a null URL only the mode and draggable state change; the image and tag stay as they
     * are. With no light placeholder, even those steps are skipped.
     */
    private fun applyPhotoToView(view: GalleryImageView, photoUrl: String?) {
        if (photoUrl != null) {
            val smallPlaceholderLight = smallPlaceholderLight ?: return
            view.setPlaceholder(smallPlaceholderLight)
            view.setPhoto(photoUrl)

            setPhotoUrl(view, photoUrl)
        }

        view.mode = GalleryImageView.Mode.EDIT_PHOTO
        draggableViews.add(view.id)
    }

    private fun applyAvatarToView(view: GalleryImageView, url: String?) {
        if (url != null) {
            val placeholder = bigPlaceholder ?: return
            view.setPlaceholder(placeholder)
            view.setPhoto(url)

            setPhotoUrl(view, url)
        }

        view.mode = GalleryImageView.Mode.EDIT_PHOTO
        draggableViews.remove(view.id)
    }

    /**
     * Three columns with two gaps of p. For example, a width of 320 and p of 10 give 100 px small
     * slots and a 210 px avatar at (0, 0). The right column is at x 220 with y 0 and 110, the
     * bottom row at y 220 with x 0, 110 and 220, and the height is 320.
     */
    private fun setUpViews() {
        val p = resources.getDimensionPixelOffset(R.dimen.gallery_photo_margin)
        val photosSize = (width - p * 2) / 3

        layoutParams.height = (photosSize * 3) + (p * 2)
        setLayoutParams(layoutParams)

        setPositionAndSize(photoViews[0], photosSize * 2 + p, 0, 0)

        setPositionAndSize(photoViews[1], photosSize, photosSize * 2 + p * 2, 0)
        setPositionAndSize(photoViews[2], photosSize, photosSize * 2 + p * 2, photosSize + p)

        setPositionAndSize(photoViews[3], photosSize, 0, photosSize * 2 + p * 2)
        setPositionAndSize(photoViews[4], photosSize, photosSize + p, photosSize * 2 + p * 2)
        setPositionAndSize(photoViews[5], photosSize, photosSize * 2 + p * 2, photosSize * 2 + p * 2)

        avatarY = 0f
        avatarX = 0f
        avatarSize = photosSize * 2 + p
        smallPhotoSize = photosSize
    }

    /**
     * Clears the X, Y, translation and scale left by dragging or animating, so the margins alone
     * place the view.
     */
    private fun setPositionAndSize(view: GalleryImageView, size: Int, left: Int, top: Int) {

        ViewCompat.setX(view, 0f)
        ViewCompat.setY(view, 0f)

        ViewCompat.setTranslationX(view, 0f)
        ViewCompat.setTranslationY(view, 0f)

        ViewCompat.setScaleX(view, 1f)
        ViewCompat.setScaleY(view, 1f)

        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = top
        layoutParams.leftMargin = left
        layoutParams.height = size
        layoutParams.width = size
        view.layoutParams = layoutParams
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked

        // At the end of a gesture the drag helper is reset and the event passes on to children,
        // such as the edit and add buttons.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel()
            return false
        }

        val interceptTap = mDragHelper.shouldInterceptTouchEvent(ev)

        return interceptTap
    }

    /**
     * Returning true keeps this view receiving the rest of the gesture so the helper can track it.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        mDragHelper.processTouchEvent(ev)
        return true
    }

    fun getPhotoUrl(view: GalleryImageView): String? {
        return view.getTag(PHOTO_URL_TAG) as String?
    }

    fun setPhotoUrl(view: GalleryImageView, value: String?) {
        view.setTag(PHOTO_URL_TAG, value)
    }

    /**
     * Throws if the view is not in photoViews.
     */
    private fun getViewIndex(view: GalleryImageView): Int {
        var i = 0
        photoViews.forEach {
            if (view == it) return i

            i++
        }

        throw RuntimeException("view not found")
    }

    /**
     * Empty slots have no tag and are skipped, so the list holds only filled slots in position
     * order.
     */
    private fun getPhotos(): List<String> {
        val photos = ArrayList<String>()
        photoViews.forEach {
            val url = getPhotoUrl(it)
            if (url != null) {
                photos.add(url)
            }
        }

        return photos
    }

    interface GalleryViewListener {
        /**
         * Called with null from the add-photo button and with the slot's URL from the edit button.
         */
        fun onAddOrEditPhoto(url: String?)
        fun onChangePhotoOrder(photos: List<String>)
    }
}
