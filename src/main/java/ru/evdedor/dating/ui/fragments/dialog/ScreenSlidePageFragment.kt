/*
 * Builds one page of the subscription slider, an image and a text picked by index from resource
 * arrays. The position comes from the arguments, and the loginPrefs flag chooses between the
 * test_b arrays and the default ones, so each index the pager asks for must exist in whichever
 * pair is chosen.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.res.TypedArray
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.utils.AdvertisementType

class ScreenSlidePageFragment : Fragment {

    /** Kept in the arguments, which the framework hands to a page it recreates. */
    private val position: Int
        get() = arguments!!.getInt("position")

    /**
     * A no-argument constructor lets the framework recreate the fragment, whose saved arguments
     * then replace the super-like slide position set here.
     */
    constructor() : this(AdvertisementType.SUPER_LIKE.positionInBuySubscriptionDialog)

    constructor(position: Int) {
        arguments = Bundle().apply { putInt("position", position) }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.subscribe_api_pager_item, container, false) as ViewGroup
        val isNewSuperlikeABTest = MtsZnakomstvaApp.appComponent.loginPrefs.isNewSuperlikeABTest()
        val textView = rootView.findViewById<TextView>(R.id.text)
        val slideView = rootView.findViewById<ImageView>(R.id.image)

        val slidesDrawables: TypedArray

        // Both branches read the text and the image at the same index, so each pair of arrays must
        // keep the same order; position 2 takes the third entry of each.
        if (isNewSuperlikeABTest) {
            slidesDrawables = resources.obtainTypedArray(R.array.subscribe_slides_images_test_b)
            val slidesText = resources.getStringArray(R.array.subscribe_slides_text_test_b)
            textView.text = slidesText[position]
        } else {
            slidesDrawables = resources.obtainTypedArray(R.array.subscribe_slides_images)
            val slidesText = resources.getStringArray(R.array.subscribe_slides_text)
            textView.text = slidesText[position]
        }
        slideView.setImageResource(slidesDrawables.getResourceId(position, -1))
        // Recycling must come after getResourceId, because a released TypedArray may no longer be
        // read.
        slidesDrawables.recycle()

        return rootView
    }
}
