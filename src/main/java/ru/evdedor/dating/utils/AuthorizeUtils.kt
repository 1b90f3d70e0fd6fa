/*
 * Builds the sign-in condition text with the terms-of-use phrase turned into a clickable link.
 */
package ru.evdedor.dating.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan

import com.beeline.oneplusone.client.R

object AuthorizeUtils {

    @JvmStatic
    fun getSignInCondition(context: Context, termOfUseClickableSpan: ClickableSpan,
                           privacyPolicyClickableSpan: ClickableSpan?): CharSequence {
        val termsOfUse = context.getString(R.string.fragment_authorize_terms_of_use)
        val conditionTermsOfUse = context.getString(R.string.fragment_authorize_condition, termsOfUse)
        // Takes the first occurrence of the phrase; if the formatted text lacked it, the index
        // would be -1 and setSpan would throw.
        val termsOfUseStart = conditionTermsOfUse.indexOf(termsOfUse)
        val termsOfUseEnd = termsOfUseStart + termsOfUse.length
        val spannableString = SpannableString(conditionTermsOfUse)
        spannableString.setSpan(termOfUseClickableSpan,
                termsOfUseStart,
                termsOfUseEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }
}
