/*
 * Shows an image loaded from a URL, cropped to the view's own layout size, and reports each click
 * to an optional listener. Construction inflates the layout and binds the image view, then posts
 * the image load so it runs after the view has layout params. The listener is read at click time,
 * so it can be set or replaced at any point.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget

import jp.wasabeef.glide.transformations.CropTransformation

class CheckableImageView(
        context: Context?,
        imageUrl: String
) : FrameLayout(context) {
    /**
     * Fixed at construction and read-only from outside; the posted load reads it.
     */
    var imageUrl: String = imageUrl
        private set

    public var checkedChangeListener: CheckableImageView.OnCheckedChangeListener? = null

    @BindView(R.id.checkable_image_view)
    lateinit var imageView: ImageView

    init {
        init()
    }

    private fun init() {
        val view = FrameLayout.inflate(context, R.layout.widget_checkable_image_view, this)
        ButterKnife.bind(view, this)
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Copied to a local so the null check holds for the mutable property; a null
                // listener makes clicks do nothing.
                val checkedChangeListener = this@CheckableImageView.checkedChangeListener
                if (checkedChangeListener != null) {
                    checkedChangeListener.onChecked()
                }
            }
        })

        // The layout params are only known once the view is attached
        post(object : Runnable {
            override fun run() {
                setImage(imageUrl)
            }
        })
    }

    /**
     * The crop size comes from layoutParams width and height, so layoutParams must be set before
     * the posted task runs.
     */
    private fun setImage(imageUrl: String) {
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .transform(CropTransformation(Glide.get(context).bitmapPool, layoutParams.width, layoutParams.height))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(BitmapImageViewTarget(imageView))
    }

    fun interface OnCheckedChangeListener {
        fun onChecked()
    }
}
