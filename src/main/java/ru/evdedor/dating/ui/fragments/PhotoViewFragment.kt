/*
 * Shows a swipeable set of photos, one PhotoFragment per path, starting at a given index. create
 * stores the paths, the start position and a PhotoType in the arguments. onViewCreated builds the
 * pager from them and logs an analytics event for the Instagram photo types whenever a page is
 * selected. Tapping any photo finishes the hosting activity.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

import android.support.v4.view.ViewPager

class PhotoViewFragment : BaseToolbarFragment() {

    /**
     * All three are read lazily from the arguments set by create and throw if there are no
     * arguments; a missing photo_type key fails the cast.
     */
    private val mPath by lazy {
        arguments!!.getStringArray("path")
    }
    private val mPosition by lazy {
        arguments!!.getInt("position")
    }
    private val mPhotoType by lazy {
        arguments!!.getSerializable("photo_type") as PhotoType
    }

    @BindView(R.id.viewPager) lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_photo_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))
        // Pages are child fragments, so they follow this fragment's lifecycle.
        viewPager.adapter = PhotoPagerAdapter(childFragmentManager, mPath)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // CHAT and HEAT both log the other-user event, told apart by the boolean; OTHER
                // logs nothing.
                when(mPhotoType){
                    PhotoType.MY_INSTAGRAM -> {
                        analyticsManager.logViewInstagramPhotoMy()
                    }
                    PhotoType.CHAT_INSTAGRAM ->{
                        analyticsManager.logViewInstagramPhotoOther(true)
                    }
                    PhotoType.HEAT_INSTAGRAM ->{
                        analyticsManager.logViewInstagramPhotoOther(false)
                    }
                    else -> {}
                }
            }
        })
        // false jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(mPosition, false)

    }

    /**
     * inner gives the page callbacks access to this fragment's activity so a tap can finish it.
     * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again, so each call
     * builds a fresh PhotoFragment.
     */
    inner
    class PhotoPagerAdapter(fragmentManager: FragmentManager, private val objects: Array<String>) :
            FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment =
                PhotoFragment.create(objects[position], object : PhotoFragment.PhotoFragmentCallbackAdapter() {
                    override fun onClick() {
                        activity?.finish()
                    }
                })

        override fun getCount(): Int = objects.size
    }

    enum class PhotoType{MY_INSTAGRAM, HEAT_INSTAGRAM, CHAT_INSTAGRAM, OTHER}

    companion object {

        fun create(photoType: PhotoViewFragment.PhotoType, position: Int, vararg path: String): BaseFragment {
            val fragment = PhotoViewFragment()
            val args = Bundle()
            args.putStringArray("path", path)
            args.putInt("position", position)
            args.putSerializable("photo_type", photoType)
            fragment.arguments = args
            return fragment
        }
    }

}
