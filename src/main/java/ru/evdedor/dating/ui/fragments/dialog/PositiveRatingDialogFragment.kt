/*
 * Shows a non-cancelable dialog with a read-only star row and forwards cancel and done to a
 * host-set callback. create() stores the star count in the arguments, the lazy mStars reads it
 * back once the view is built, and a framework cancel goes to the same onCancelClick as the
 * button.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.widget.StarsView

class PositiveRatingDialogFragment : BaseDialogFragment() {

    var positiveRatingDialogCallback: PositiveRatingDialogCallback? = null

    @BindView(R.id.stars)
    lateinit var starsView: StarsView

    /**
     * Null only when the fragment has no arguments; with arguments but no "stars" key, getInt
     * gives 0.
     */
    private val mStars : Int? by lazy {
        arguments?.getInt("stars")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_positive_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        // Falls back to one star when there are no arguments; for example, create(4) shows four
        // stars but a bare constructor call shows one.
        starsView.setStars(mStars ?: 1)
        starsView.setClickable(false)
    }

    @OnClick(R.id.cancel) fun onCancelClick() {
        positiveRatingDialogCallback?.onCancelClick()
    }

    @OnClick(R.id.done) fun onDoneClick() {
        positiveRatingDialogCallback?.onDoneClick()
    }

    override fun onCancel(dialog: DialogInterface?) {
        positiveRatingDialogCallback?.onCancelClick()
    }

    interface PositiveRatingDialogCallback {
        fun onCancelClick()

        fun onDoneClick()
    }

    companion object {

        fun create(stars: Int): PositiveRatingDialogFragment {
            val dialogFragment = PositiveRatingDialogFragment()
            val bundle = Bundle()
            bundle.putInt("stars", stars)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }


}
