/*
 * A card that shows one gallery photo with optional add or edit overlays. Construction inflates
 * the layout, binds the three child views and wraps the photo view in one reusable Glide bitmap
 * target. The mode setter switches overlay visibility, while setPhoto crops the loaded image to
 * the card's size into that target, which is cleared on detach.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.CropTransformation

class GalleryImageView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    enum class Mode {
        WITHOUT_ACTIONS, ADD_PHOTO, EDIT_PHOTO;
    }

    @BindView(R.id.photo_view) lateinit var photoView: ImageView

    @BindView(R.id.edit_photo_view) lateinit var editPhotoView: View

    @BindView(R.id.add_photo_view) lateinit var addPhotoView: View

    /**
     * Only assignment runs this setter; the initial WITHOUT_ACTIONS value does not, so overlays
     * keep their layout visibility until mode is first set.
     */
    var mode = Mode.WITHOUT_ACTIONS
        set(value) {
            field = value
            when (value) {
                Mode.WITHOUT_ACTIONS -> {
                    addPhotoView.visibility = View.GONE
                    editPhotoView.visibility = View.GONE
                }
                Mode.EDIT_PHOTO -> {
                    addPhotoView.visibility = View.GONE
                    editPhotoView.visibility = View.VISIBLE
                }
                Mode.ADD_PHOTO -> {
                    addPhotoView.visibility = View.VISIBLE
                    editPhotoView.visibility = View.GONE
                }
            }
        }

    /**
     * Built once and reused for every load, so a later setPhoto replaces the earlier request and
     * Glide.clear can cancel it.
     */
    private val target: Target<Bitmap>

    init {
        val view = CardView.inflate(context, R.layout.gallery_image_view, this)
        // Binding must come first: building the target reads the lateinit photoView, which would
        // throw if unbound.
        ButterKnife.bind(view, this)

        target = BitmapImageViewTarget(photoView)

        if (isInEditMode) {
            photoView.setImageResource(R.drawable.ic_ava_female_default_profile)
        }
    }

    fun setPlaceholder(resourceId: Int) {
        photoView.setImageResource(resourceId)
    }

    fun setPhoto(photo: String) {
        // Deferred until layout so the crop can use the measured size
        post {
            val w = width
            val h = height
            // A card still zero-sized when the posted block runs, such as one that is GONE, loads
            // nothing and the call is dropped.
            if (w > 0 && h > 0) {
                Glide.with(context).load(photo).asBitmap()
                        .transform(CropTransformation(Glide.get(context).bitmapPool, w, h))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(target)
            }
        }
    }

    override fun onDetachedFromWindow() {
        Glide.clear(target)
        super.onDetachedFromWindow()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other?.javaClass != javaClass) {
            return false
        } else {
            other as GalleryImageView
            // Equality uses only the view id, so two cards with the same id are equal whatever
            // photo they show.
            return id == other.id
        }
    }

    /**
     * Hashes the same id that equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
