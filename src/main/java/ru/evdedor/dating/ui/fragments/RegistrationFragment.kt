/*
 * Runs the first registration step: it fills name, sex and birth date from saved login
 * preferences, lets the user edit or pick them, checks all three when Next is tapped and sends
 * them to the server. Each field's icon is a level-list drawable whose level (1, 2 or 3) marks an
 * idle, highlighted or error state; selectView, deSelectView and setErrorView switch it. Fields
 * already filled after a social login are locked, and the others get focus, click or popup
 * handlers that write selectedSex and selectedBirthDay. onNextClick saves every filled field to
 * preferences even when another field fails, and calls putUsersMe only when all three are set.
 */
package ru.evdedor.dating.ui.fragments

import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import java.text.SimpleDateFormat

import com.beeline.oneplusone.client.R

import org.apache.commons.lang3.StringUtils
import org.joda.time.LocalDate

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.PutUsersMeResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.PostSplashActivity
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.ui.fragments.dialog.SelectBirthdayDialogFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.utils.Utils

class RegistrationFragment : BaseToolbarFragment() {

    @BindView(R.id.name_layout)
    lateinit var nameLayout: TextInputLayout
    @BindView(R.id.sex_layout)
    lateinit var sexLayout: TextInputLayout
    @BindView(R.id.birth_date_layout)
    lateinit var birthDayLayout: TextInputLayout
    @BindView(R.id.name_edit_text)
    lateinit var nameEditText: EditText
    @BindView(R.id.ic_name)
    lateinit var nameImage: ImageView
    @BindView(R.id.ic_sex)
    lateinit var sexImage: ImageView
    @BindView(R.id.ic_birthday)
    lateinit var birthDayImage: ImageView
    @BindView(R.id.personal_data_agreement)
    lateinit var personalDataAgreement: View

    /**
     * Found in the hosting activity, not in this fragment's layout, so it is looked up after the
     * activity exists; it collapses when the name field gains focus.
     */
    lateinit var appBarLayout: AppBarLayout
    /**
     * Stays null until read from preferences or picked in the birthday dialog; onNextClick treats
     * null as a missing field.
     */
    var selectedBirthDay: LocalDate? = null
    var selectedSex: Sex? = null

    override val actionBarTitle: String by lazy { getString(R.string.welcome_step_one_title) }
    /**
     * True when preferences hold a social network other than NONE; being lazy, it is read once on
     * first use and not refreshed.
     */
    val isSocial: Boolean by lazy { loginPrefs.getSocial() != null && loginPrefs.getSocial() != Social.NONE }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loginPrefs.updateRegistrationProgress(true)
        // Binding must happen before the init methods below, which read the lateinit view fields.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        appBarLayout = activity!!.findViewById(R.id.app_bar_layout)
        initName()
        initSex()
        initBirthDay()
        analyticsManager.logEvent(Event.VIEW_INPUT_NAME_SEX)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        // The agreement view keeps its layout visibility unless the app-name constant equals this
        // literal.
        if (Utils.BEELINE_APP_NAME == "beeline")
            personalDataAgreement.visibility = View.VISIBLE
    }

    private fun initName() {
        val name = loginPrefs.getName()
        if (!StringUtils.isEmpty(name)) {
            nameEditText.setText(name)
        }
        // The name stays editable when no name is saved or the login is not social; a social login
        // with a saved name disables the field instead.
        if (StringUtils.isEmpty(name) || !isSocial) {
            nameEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    // Focus can change while the activity is closing; returning early keeps
                    // hideKeyboard and the app bar from being touched then.
                    if (activity == null || activity!!.isFinishing) return
                    if (!hasFocus) {
                        Utils.hideKeyboard(context, nameEditText.windowToken)
                        deSelectView(nameImage)
                    } else {
                        selectView(nameImage)
                        appBarLayout.setExpanded(false)
                    }
                }
            }
        } else {
            nameEditText.isEnabled = false
        }
    }

    /**
     * Level 2 highlights the field being edited; the cast throws if the icon is not a
     * LevelListDrawable.
     */
    private fun selectView(view: ImageView) {
        (view.drawable as LevelListDrawable).level = 2
    }

    /**
     * Level 1 is the idle state, also used by applyError to clear an error.
     */
    private fun deSelectView(view: ImageView) {
        (view.drawable as LevelListDrawable).level = 1
    }

    /**
     * Level 3 marks a field that failed the checks in onNextClick.
     */
    private fun setErrorView(view: ImageView) {
        (view.drawable as LevelListDrawable).level = 3
    }

    private fun initBirthDay() {
        // The cast throws if the fragment has no view yet, so this must run after onCreateView.
        val birthDayEditText = view?.findViewById<View>(R.id.birth_date_edit_text) as EditText

        val date = loginPrefs.getBirthDate()
        if (date != null) {
            selectedBirthDay = date
            // For example, 5 March 1990 is shown as 05.03.1990.
            birthDayEditText.setText(SimpleDateFormat("dd.MM.yyyy").format(date.toDate()))
        }
        if (selectedBirthDay != null && isSocial) {
            birthDayEditText.isEnabled = false
        } else {
            // The dialog is built once, with the date known now, and the same instance is shown on
            // every click.
            val dialogFragment = SelectBirthdayDialogFragment.create(selectedBirthDay)
            dialogFragment.callBack = object : SelectBirthdayDialogFragment.SelectBirthdayDialogFragmentCallback {
                override fun onSuccess(birthDate: LocalDate) {
                    selectedBirthDay = birthDate
                    birthDayEditText.setText(SimpleDateFormat("dd.MM.yyyy").format(birthDate.toDate()))
                }

                override fun onDismiss() {
                    deSelectView(birthDayImage)
                }
            }
            view?.findViewById<View>(R.id.birth_date_holder)?.setOnClickListener {
                selectView(birthDayImage)
                // Clearing focus fires the name focus listener, when one is attached, which hides
                // the keyboard and resets the name icon.
                nameEditText.clearFocus()
                showDialogFragment(dialogFragment)
                // Logs the sex chosen so far, which may still be null.
                analyticsManager.logViewDateOfBirth(selectedSex)
            }
        }
    }

    private fun initSex() {
        val view = view
        val sexHolder = view?.findViewById<View>(R.id.sex_holder)
        val sexEditText = view?.findViewById<EditText>(R.id.sex_edit_text)
        // Without the sex field in the layout nothing here runs, so selectedSex stays null and
        // Next reports a sex error.
        if (sexEditText != null) {
            val sex = loginPrefs.getSex()
            if (sex != null) {
                selectedSex = sex
                sexEditText.setText(getSexText(sex))
            }
            if (selectedSex != null && isSocial) {
                sexEditText.isEnabled = false
            } else {
                sexHolder?.setOnClickListener {
                    val menu = PopupMenu(activity!!, sexEditText, Gravity.CENTER)
                    menu.inflate(R.menu.menu_select_sex)
                    menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                        when (item?.itemId) {
                            R.id.male -> {
                                sexEditText.setText(getSexText(Sex.MAN))
                                selectedSex = Sex.MAN
                            }
                            else -> {
                                sexEditText.setText(getSexText(Sex.WOMAN))
                                selectedSex = Sex.WOMAN
                            }
                        }
                        true
                    })
                    // Picking an item or cancelling both dismiss the popup and return the icon to
                    // idle.
                    menu.setOnDismissListener { deSelectView(sexImage) }

                    nameEditText.clearFocus()
                    selectView(sexImage)
                    menu.show()
                }
            }
        }
    }

    /**
     * Returns a string resource id, which EditText.setText accepts directly; any value other than
     * MAN gives the girl label.
     */
    private fun getSexText(sex: Sex): Int {
        return if (sex == Sex.MAN) R.string.fragment_settings_profile_edit_gender_boy else R.string.fragment_settings_profile_edit_gender_girl
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        // Trimmed so a name made only of spaces counts as empty.
        val name = nameEditText.text.trim()
        // check name
        var hasError = StringUtils.isEmpty(name)
        // All three fields are checked before anything returns, so every error shows at once and a
        // field fixed since the last tap loses its old error.
        applyError(hasError, nameLayout, R.string.registration_name_error, nameImage)

        // check sex
        hasError = selectedSex == null
        applyError(hasError, sexLayout, R.string.registration_sex_error, sexImage)

        // check birth day
        hasError = selectedBirthDay == null
        applyError(hasError, birthDayLayout, R.string.registration_birth_day_error, birthDayImage)

        // Filled fields are saved even when another field failed, so the init methods prefill them
        // if the screen is built again.
        if (StringUtils.isNotEmpty(name)) {
            loginPrefs.updateName(name.toString())
        }
        if (selectedSex != null) {
            loginPrefs.updateSex(selectedSex)
        }
        if (selectedBirthDay != null) {
            loginPrefs.updateBirthDate(selectedBirthDay)
        }

        if (!StringUtils.isEmpty(name) && selectedSex != null && selectedBirthDay != null) {
            // authPrefs.accessToken must be set here, or the !! throws before any request is made.
            newApi.putUsersMe(authPrefs.accessToken!!, name.toString(), selectedBirthDay, sex = selectedSex)
                    .doOnSubscribe(showWaitingProgressDialog)
                    .doOnUnsubscribe(dismissProgressDialog)
                    .subscribe(object : ObserverAdapter<PutUsersMeResponse>() {
                        override fun onNext(putUsersMeResponse: PutUsersMeResponse) {
                            val result = LoaderResult.getResult(putUsersMeResponse)
                            // Only OK and FAILED have branches; any other result leaves the screen
                            // unchanged.
                            when (result) {
                                LoaderResult.OK -> {
                                    // A null response body skips loginPrefs.init, yet registration
                                    // still completes below.
                                    putUsersMeResponse.response?.let { user ->
                                        loginPrefs.init(user)
                                    }
                                    analyticsManager.logRegistaritionComplete()
                                    // Tutorial preferences are reset, then PostSplashActivity is
                                    // started and this activity is finished.
                                    MtsZnakomstvaApp.appComponent.tutorialPrefs.clear()
                                    PostSplashActivity.start(activity, null)
                                    activity?.finish()
                                }
                                LoaderResult.FAILED -> {
                                    analyticsManager.logRegistarionFail()
                                    onLoadFailed(result, false, false)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * On error the layout shows the message and the icon goes to level 3; otherwise the error text
     * is removed and the icon goes to level 1.
     */
    private fun applyError(hasError: Boolean, layout: TextInputLayout, errorMessage: Int, imageView: ImageView) {
        if (hasError) {
            layout.error = getString(errorMessage)
            setErrorView(imageView)
        } else {
            layout.error = null
            deSelectView(imageView)
        }
    }

    companion object {

        /**
         * Plain factory that takes no arguments and sets no fragment arguments.
         */
        fun create(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
