/*
 * Collects a phone number and passes it to the subclass's onMsisdnReady once it has the expected
 * length. The field takes focus after layout and listens for the keyboard's done/next actions.
 * Those actions and the toolbar done item both call sendMsisdn, which strips separators, checks
 * the length against an integer resource, hides the keyboard and only then reports the number.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.Utils

abstract class EnterMsisdnFragment : BaseToolbarFragment() {

    override val actionBarTitle : String by lazy { getString(R.string.fragment_authorize_title) }

    abstract fun onMsisdnReady(msisdn : String)

    override fun onCreateView(
            inflater : LayoutInflater,
            container : ViewGroup?,
            savedInstanceState : Bundle?
    ) : View? = inflater.inflate(R.layout.fragment_authorize_with_msisdn, container, false)

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        with(view.findViewById(R.id.phone_number) as EditText) {
            setOnEditorActionListener(mEditorActionListener)
            // Posting defers the focus request until the view is attached and the current layout
            // pass has run.
            post { requestFocus() }
        }
    }

    override fun onCreateOptionsMenu(menu : Menu?, inflater : MenuInflater?) {
        inflater?.inflate(R.menu.menu_done, menu)
    }

    /**
     * The done item is handled and consumed; other items reach the superclass only when the when
     * yields false.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        return when (item.itemId) {
            R.id.action_done -> {
                sendMsisdn()
                true
            }
            else -> false
        } || super.onOptionsItemSelected(item)
    }

    private val mEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v : TextView?, actionId : Int, event : KeyEvent?) : Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> sendMsisdn()
            }
            // Every editor action is consumed, whatever its action id.
            return true
        }
    }

    /**
     * Expected length of the number after separators are removed, read once from resources.
     */
    private val mPhoneNumberLength : Int by lazy { resources.getInteger(R.integer.phone_number_length) }

    private fun sendMsisdn() {
        // Returns silently when the view or the field is gone, for example after the view is
        // destroyed.
        val view = view ?: return
        val phoneNumberView = view.findViewById(R.id.phone_number) as EditText? ?: return
        // Formatting such as spaces and dashes is dropped, so "912 345-67-89" becomes "9123456789"
        // (length 10).
        val msisdn = PhoneNumberUtils.stripSeparators(phoneNumberView.text.toString())

        // Any other length is ignored without feedback; the number is passed on only when its
        // length matches exactly.
        if (msisdn.length == mPhoneNumberLength) {
            Utils.hideKeyboard(context, phoneNumberView.windowToken)
            onMsisdnReady(msisdn)
        }
    }
}
