/*
 * Shows a star rating view in a dialog and passes each star tap, with its count, on to whatever
 * OnStarClick the caller has put in onStarClick.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.widget.StarsView

class StarsDialogFragment : BaseDialogFragment() {
    companion object
    @BindView(R.id.stars)
    lateinit var starsView: StarsView

    /**
     * Read at tap time rather than at binding, so it may be set before or after the view exists;
     * while it is null, taps are dropped.
     */
    public var onStarClick: OnStarClick? = null

    interface OnStarClick {
        fun onClick(starsCount: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_stars, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        starsView.onStarClick = object : StarsView.OnStarClick {
            override fun onClick(starCount: Int) {
                onStarClick?.onClick(starCount)
            }
        }
    }
}
