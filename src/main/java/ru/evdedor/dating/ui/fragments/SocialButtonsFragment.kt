/*
 * Abstract base for fragments offering social or phone sign-in: subclasses implement enter, and a
 * callback reports which sign-in option was picked.
 */
package ru.evdedor.dating.ui.fragments

import android.support.design.widget.Snackbar
import com.beeline.oneplusone.client.R
import java.io.Serializable
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.utils.Social

abstract class SocialButtonsFragment : BaseErrorFragment() {
	abstract fun enter(social: Social, token: String, referer: String? = null)
	/**
	 * Being Serializable, a callback instance can be stored in a Bundle.
	 */
	abstract class AuthorizeFragmentCallback : Serializable {
		abstract fun onSignInSocialClick(social: Social)
		abstract fun onSignInMsisdnClick()
		abstract fun onManualRegistrationClick()
		abstract fun startConnectSplash()
	}

	fun showNoInternetError() {
		// The view is null before the layout is created or after it is destroyed, so the error is
		// then skipped silently.
		this.view?.let { view ->
			Snackbar
				.make(view, getString(R.string.alert_no_internet_connection), Snackbar.LENGTH_LONG)
				.show()
		}
	}
}
