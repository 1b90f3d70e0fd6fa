/*
 * Shows one or more photos in PhotoViewFragment. The start overloads pack the paths, the starting
 * index and the PhotoType into the intent, and onCreate unpacks the same three extras and passes
 * them on.
 */
package ru.evdedor.dating.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.PhotoViewFragment

class PhotoViewActivity : BaseToolbarActivity() {

    companion object {

        private const val EXTRA_PATH = "path"
        private const val EXTRA_POSITION = "position"
        private const val PHOTO_TYPE = "photo_type"

        @JvmStatic
        fun start(photoType: PhotoViewFragment.PhotoType, context: Context, vararg path: String) {
            // Delegates to the full overload with a starting position of 0.
            start(photoType, context, 0, *path)
        }

        fun start(photoType: PhotoViewFragment.PhotoType, context: Context, position: Int, vararg path: String) {
            val intent = Intent(context, PhotoViewActivity::class.java)
            // The vararg arrives as an Array<String>, so it is stored as a string-array extra and
            // read back with getStringArrayExtra.
            intent.putExtra(EXTRA_PATH, path)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(PHOTO_TYPE, photoType)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_view)
        // If this extra is absent the result is null, and spreading it into create below throws.
        val path = intent.getStringArrayExtra(EXTRA_PATH)
        val position = intent.getIntExtra(EXTRA_POSITION, 0)
        val photoType = intent.getSerializableExtra(PHOTO_TYPE) as PhotoViewFragment.PhotoType
        replaceRootFragment(PhotoViewFragment.create(photoType, position, *path))
    }

}
