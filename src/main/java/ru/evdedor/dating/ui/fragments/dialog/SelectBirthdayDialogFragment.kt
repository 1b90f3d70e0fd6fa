/*
 * Lets the user pick a birthday in a non-cancelable dialog and returns it as a Joda LocalDate
 * through a host-set callback. create() may put a starting date in the arguments, and
 * onViewCreated bounds the picker and applies that date. Every dismissal also reports onDismiss.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import org.joda.time.LocalDate

class SelectBirthdayDialogFragment : BaseDialogFragment() {

    interface SelectBirthdayDialogFragmentCallback {
        fun onSuccess(date: LocalDate)

        fun onDismiss()
    }

    var callBack: SelectBirthdayDialogFragmentCallback? = null

    @BindView(R.id.welcome_step_date_picker)
    lateinit var mDateView: DatePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        loginPrefs.getSex()?.let { analyticsManager.logViewDateOfBirth(it) }

        // The latest allowed date is today minus AGE_MIN years and the earliest is today minus
        // AGE_MAX, so the chosen age lies between 18 and 85.
        mDateView.maxDate = LocalDate().minusYears(AGE_MIN).toDate().time
        mDateView.minDate = LocalDate().minusYears(AGE_MAX).toDate().time
        val localDate = arguments?.getSerializable("local_date") as? LocalDate

        if (localDate != null) {
            // DatePicker months run 0 to 11 while Joda's run 1 to 12, so June (6) is passed as 5,
            // and doneClick adds the one back.
            mDateView.updateDate(localDate.year, localDate.monthOfYear - 1, localDate.dayOfMonth)
        }
    }

    @OnClick(R.id.done_button)
    fun doneClick() {
        // A done click gives the host onSuccess here as well as onDismiss from the dismissal.
        dismissAllowingStateLoss()
        callBack?.let {
            it.onSuccess(LocalDate(mDateView.year, mDateView.month + 1, mDateView.dayOfMonth))
        }
    }

    @OnClick(R.id.btnCancel)
    fun cancelClick() {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        callBack?.onDismiss()
    }

    companion object {
        private var AGE_MIN = 18
        private var AGE_MAX = 85

        @JvmStatic
        fun create(localDate: LocalDate?): SelectBirthdayDialogFragment {
            val dialogFragment = SelectBirthdayDialogFragment()
            // Without a date the arguments stay unset, and the picker opens on its own default
            // date.
            if (localDate != null) {
                val bundle = Bundle()
                bundle.putSerializable("local_date", localDate)
                dialogFragment.arguments = bundle
            }
            return dialogFragment
        }
    }
}
