/*
 * Turns app actions into named analytics events with small parameter maps and hands them to a
 * backend that a subclass supplies. Each public log method builds a fresh HashMap and fills it
 * from its arguments, from the bucketing helpers (age, sex, count) or from LoginPrefs. It then
 * calls the protected two-argument logEvent, which subclasses implement along with initialize.
 * Events without parameters go through logEvent(event), which passes null rather than an empty
 * map. Nothing is kept between calls: processValue and the registration figures are read from
 * LoginPrefs each time.
 */
package ru.evdedor.dating.analytics

import android.content.Context
import ru.evdedor.dating.analytics.Event.*
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Social

/**
 * Subclasses must implement initialize and the two-argument logEvent. loginPrefs is the only state
 * held, and processValue and logRegistaritionComplete read it on demand.
 */
abstract class Analytics(protected val loginPrefs: LoginPrefs) {

  /**
   * Recomputed on every read from the stored social network: FB gives 1, VK 2, OK 3 and any other
   * result 4. A change saved in LoginPrefs therefore shows up in the next event.
   */
  protected val processValue: Int
    get() = when (loginPrefs.getSocial()) {
      Social.FB -> 1
      Social.VK -> 2
      Social.OK -> 3
      else -> 4
    }

  /**
   * Branches are tested top to bottom and the ranges share their end points, so a boundary age
   * goes to the earlier bucket. For example, 21 gives "18-21", 25 gives "21-25", 30 gives "25-30"
   * and 31 gives ">30".
   */
  protected fun getAgeValue(age: Int): String =
      when {
        age in 18..21 -> "18-21"
        age in 21..25 -> "21-25"
        age in 25..30 -> "25-30"
        else -> ">30"
      }

  /**
   * A null sex, as logViewDateOfBirth or logViewSearchTools may pass, yields "not set".
   */
  protected fun getSexValue(sex: Sex?): String =
      when (sex) {
        Sex.MAN -> "male"
        Sex.WOMAN -> "female"
        Sex.BOTH -> "both"
        else -> "not set"
      }

  /**
   * Zero is checked first so it gets its own label. After that, shared end points go to the lower
   * bucket: 10 gives "0-10", 11 gives "10-20", 100 gives "60-100" and 101 gives ">100".
   */
  protected fun getCountValue(count: Int): String =
      when {
        count == 0 -> "0"
        count in 0..10 -> "0-10"
        count in 10..20 -> "10-20"
        count in 20..40 -> "20-40"
        count in 40..60 -> "40-60"
        count in 60..100 -> "60-100"
        else -> ">100"
      }

  /**
   * Setup hook for the backend; nothing in this class calls it.
   */
  abstract fun initialize(context: Context)

  /**
   * Sink for every event. Parameters hold the Int, String or Boolean values put in by the methods
   * below, and are null for events sent without parameters.
   */
  protected abstract fun logEvent(event: Event, parameters: Map<String, Any>?)

  /**
   * Forwards with null parameters, so every implementation of the two-argument logEvent must
   * accept null.
   */
  fun logEvent(event: Event) {
    logEvent(event, null)
  }

  fun logViewDateOfBirth(sex: Sex?) {
    val bundle = HashMap<String, Any>()
    bundle["Process"] = processValue
    bundle["SexValue"] = getSexValue(sex)
    logEvent(VIEW_DATE_OF_BIRTH, bundle)
  }

  fun logTapRegistrationEnd(exist: Boolean) {
    val bundle = HashMap<String, Any>()
    // Photo here is a Boolean, while logRegistaritionComplete sends a count under the same key.
    bundle["Photo"] = exist
    logEvent(TAP_REGISTRATION_END, bundle)
  }

  fun logRegistaritionComplete() {
    val bundle = HashMap<String, Any>()
    // Values come from LoginPrefs at call time: the photo count, whether an about text is set, and
    // the number of interests.
    bundle["Photo"] = loginPrefs.getPhotos().size()
    bundle["InfoUser"] = loginPrefs.getAbout() != null
    bundle["InterestUser"] = loginPrefs.getInterests().size
    bundle["Process"] = processValue
    logEvent(REGISTRATION_COMPLETE, bundle)
  }

  fun logRegistarionFail() {
    val bundle = HashMap<String, Any>()
    bundle["Process"] = processValue
    logEvent(REGISTRATION_FAIL, bundle)
  }

  /**
   * Age is sent as a bucket label, not the raw number; for example, age 19 goes out as "18-21".
   * The next three methods follow the same pattern.
   */
  fun logLike(age: Int, sex: Sex) {
    val bundle = HashMap<String, Any>()
    bundle["AgeValue"] = getAgeValue(age)
    bundle["SexValue"] = getSexValue(sex)
    logEvent(LIKE, bundle)
  }

  fun logDislike(age: Int, sex: Sex) {
    val bundle = HashMap<String, Any>()
    bundle["AgeValue"] = getAgeValue(age)
    bundle["SexValue"] = getSexValue(sex)
    logEvent(DISLIKE, bundle)
  }

  fun logLikeIn(age: Int, sex: Sex) {
    val bundle = HashMap<String, Any>()
    bundle["AgeValue"] = getAgeValue(age)
    bundle["SexValue"] = getSexValue(sex)
    logEvent(LIKE_IN, bundle)
  }

  fun logDislikeIn(age: Int, sex: Sex) {
    val bundle = HashMap<String, Any>()
    bundle["AgeValue"] = getAgeValue(age)
    bundle["SexValue"] = getSexValue(sex)
    logEvent(DISLIKE_IN, bundle)
  }

  fun logViewProfile(age: Int, sex: Sex, hasSuperLike: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["AgeValue"] = getAgeValue(age)
    bundle["SexValue"] = getSexValue(sex)
    // The super-like flag is sent as a Boolean, unlike the tap_* methods, which send 0 or 1.
    bundle["superlike"] = hasSuperLike
    logEvent(VIEW_PROFILE, bundle)
  }

  fun logViewSearchTools(radiusMax: Int, sex: Sex?, ageFrom: Int, ageTo: Int) {
    val bundle = HashMap<String, Any>()
    // Search bounds are sent as raw numbers without bucketing, while the sex filter goes through
    // getSexValue.
    bundle["GeoSearch"] = radiusMax
    bundle["SexSearch"] = getSexValue(sex)
    bundle["AgeSearchDown"] = ageFrom
    bundle["AgeSearchUp"] = ageTo
    logEvent(VIEW_SEARCH_TOOLS, bundle)
  }

  fun logChangeSearchToolsInvisible(invisible: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["Invisible"] = invisible
    logEvent(CHANGE_SEARCH_TOOLS_INVISIBLE, bundle)
  }

  fun logChangeSearchToolsGeo(radiusMax: Int) {
    val bundle = HashMap<String, Any>()
    bundle["NewGeoSearch"] = radiusMax
    logEvent(CHANGE_SEARCH_TOOLS_GEO, bundle)
  }

  fun logChangeSearchToolsAgeDown(age: Int) {
    val bundle = HashMap<String, Any>()
    bundle["AgeSearchDown"] = age
    logEvent(CHANGE_SEARCH_TOOLS_AGEDOWN, bundle)
  }

  fun logChangeSearchToolsAgeUp(age: Int) {
    val bundle = HashMap<String, Any>()
    bundle["AgeSearchUp"] = age
    logEvent(CHANGE_SEARCH_TOOLS_AGEUP, bundle)
  }

  fun logChangeSearchToolsMale(newValue: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["Male"] = newValue
    logEvent(CHANGE_SEARCH_TOOLS_MALE, bundle)
  }

  fun logChangeSearchToolsFemale(newValue: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["Female"] = newValue
    logEvent(CHANGE_SEARCH_TOOLS_FEMALE, bundle)
  }

  fun logViewConversation(myConv: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["my_conv"] = myConv
    logEvent(VIEW_CONVERSATION, bundle)
  }

  fun logSendCommentConversation(myConv: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["my_conv"] = myConv
    logEvent(SEND_COMMENT_CONVERSATION, bundle)
  }

  fun logTapClaimComment(myConv: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["my_conv"] = myConv
    logEvent(TAP_CLAIM_COMMENT, bundle)
  }

  fun logLikeComment(myConv: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["my_conv"] = myConv
    logEvent(LIKE_COMMENT, bundle)
  }

  fun logErrorPopup(message: String) {
    val bundle = HashMap<String, Any>()
    bundle["text"] = message
    logEvent(VIEW_ERROR_POPUP, bundle)
  }

  fun logTapMessageOut(age: Int) {
    val bundle = HashMap<String, Any>()
    bundle["Dialog_Age"] = age
    logEvent(TAP_MESSAGE_OUT, bundle)
  }

  fun logViewDialog(fromPush: Boolean, age: Int) {
    val bundle = HashMap<String, Any>()
    bundle["Push"] = fromPush
    bundle["Dialog_Age"] = age
    logEvent(VIEW_DIALOG, bundle)
  }

  fun logViewNobody(count: Int) {
    val bundle = HashMap<String, Any>()
    // The swipe count is bucketed, so 15 swipes are sent as "10-20".
    bundle["Swipe_in_session"] = getCountValue(count)
    logEvent(VIEW_NOBODY, bundle)
  }

  fun logViewMyProfile(sex: Sex, age: Int) {
    val bundle = HashMap<String, Any>()
    bundle["SexValue"] = getSexValue(sex)
    // Own age is sent raw, unlike the bucketed AgeValue used for other users' profiles.
    bundle["Age"] = age
    logEvent(VIEW_MY_PROFILE, bundle)
  }

  fun logViewTutorialScreen(screenNumber: Int) {
    // Only screens 1 and 2 map to events; any other number logs nothing.
    when (screenNumber) {
      1 -> logEvent(VIEW_TUTORIAL_1)
      2 -> logEvent(VIEW_TUTORIAL_2)
    }
  }

  fun logViewGeoTutorial() {
    logEvent(VIEW_GEO_TUTORIAL)
  }

  fun logTapOnViewConversationOnGeoTutorial() {
    logEvent(TAP_VIEW_CONV_GEO_TUTORIAL)
  }

  fun logTapOnCreateFirstConversationOnGeoTutorial() {
    logEvent(TAP_CREATE_FIRST_CONV_GEO_TUTORIAL)
  }

  fun logViewOtherInstagramPhotos() {
    logEvent(VIEW_OTHER_INSTA_PHOTOS)
  }

  fun logTapIntegrateInstagram(source: Int) {
    // Sources 1 to 3 each have their own event; other values log nothing.
    when (source) {
      1 -> logEvent(TAP_INTEGRATE_INSTA_1)
      2 -> logEvent(TAP_INTEGRATE_INSTA_2)
      3 -> logEvent(TAP_INTEGRATE_INSTA_3)
    }
  }

  fun logViewInstagramAuth() {
    logEvent(VIEW_INSTA_AUTH)
  }

  fun logTapInstagramAuthEnter() {
    logEvent(TAP_ENTER_INSTA_AUTH)
  }

  fun logTapInstagramAuthBack() {
    logEvent(TAP_BACK_INSTA_AUTH)
  }

  fun logInstagramAuthCompleted() {
    logEvent(COMPLETE_INSTA_AUTH)
  }

  fun logInstagramAuthError(errorMessage: String) {
    val bundle = HashMap<String, Any>()
    bundle["Error"] = errorMessage
    logEvent(ERROR_AUTH_INSTA, bundle)
  }

  fun logViewInstagramPhotoOther(match: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["Match"] = match
    logEvent(VIEW_INSTA_PHOTO_OTHER, bundle)
  }

  fun logViewInstagramPhotoMy() {
    logEvent(VIEW_INSTA_PHOTO_MY)
  }

  fun logSecondOpen() {
    logEvent(SECOND_OPEN)
  }

  fun logSuccessRegistration() {
    logEvent(REGISTRATION_SUCCESS)
  }

  fun tap_banner_superlike() {
    logEvent(TAP_BANNER_SUPERLIKE)
  }

  fun tap_banner_repeat() {
    logEvent(TAP_BANNER_REPEAT)
  }

  fun tap_banner_ilikemewrite() {
    logEvent(TAP_BANNER_ILIKEMEWRITE)
  }

  fun tap_banner_flame() {
    logEvent(TAP_BANNER_FLAME)
  }

  fun tap_superlike(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    // Subscription is encoded as 1 or 0 rather than a Boolean. Each tap_* method that takes
    // hasSubscription uses the same encoding.
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_SUPERLIKE, bundle)
  }

  fun tap_repeat(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_REPEAT, bundle)
  }

  fun tap_list_flame(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_LIST_FLAME, bundle)
  }

  fun tap_flame(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_FLAME, bundle)
  }

  fun tap_list_like_conv(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_LIST_LIKE_CONV, bundle)
  }

  fun tap_wholike_conv(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_WHOLIKE_CONV, bundle)
  }

  fun tap_list_like_comment(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_LIST_LIKE_COMMENT, bundle)
  }

  fun tap_wholike_comment(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_WHOLIKE_COMMENT, bundle)
  }

  fun tap_answer_comment(hasSubscription: Boolean) {
    val bundle = HashMap<String, Any>()
    bundle["subscription"] = if (hasSubscription) 1 else 0
    logEvent(TAP_ANSWER_COMMENT, bundle)
  }

  /**
   * From here on, the methods send events with no parameters, except click_more_superlikes.
   */
  fun view_pay_info() {
    logEvent(VIEW_PAY_INFO)
  }

  fun slide_right_pay_info() {
    logEvent(SLIDE_RIGHT_PAY_INFO)
  }

  fun slide_left_pay_info() {
    logEvent(SLIDE_LEFT_PAY_INFO)
  }

  fun click_buy_pay() {
    logEvent(CLICK_BUY_PAY)
  }

  fun view_error_pay_MTS_only() {
    logEvent(VIEW_ERROR_PAY_MTS_ONLY)
  }

  fun view_error_pay_other() {
    logEvent(VIEW_ERROR_PAY_OTHER)
  }

  fun view_popup_msisdn_integr() {
    logEvent(VIEW_POPUP_MSISDN_INTEGR)
  }

  fun choose_yes_msisdn_integr() {
    logEvent(CHOOSE_YES_MSISDN_INTEGR)
  }

  fun choose_no_msisdn_integr() {
    logEvent(CHOOSE_NO_MSISDN_INTEGR)
  }

  fun view_paid() {
    logEvent(VIEW_PAID)
  }

  fun view_not_enough_superlikes() {
    logEvent(VIEW_NOT_ENOUGH_SUPERLIKES)
  }

  fun click_more_superlikes(amount: Int) {
    val bundle = HashMap<String, Any>()
    // The amount is sent as given, without bucketing.
    bundle["count_superlikes"] = amount
    logEvent(CLICK_MORE_SUPERLIKES, bundle)
  }

  fun view_nearby() {
    logEvent(VIEW_NEARBY)
  }

  fun click_profile_from_nearby() {
    logEvent(CLICK_PROFILE_FROM_NEARBY)
  }

  fun click_floating_superlike() {
    logEvent(CLICK_FLOATING_SUPERLIKE)
  }

  fun view_short_message_superlike() {
    logEvent(VIEW_SHORT_MESSAGE_SUPERLIKE)
  }

  fun click_send_short_message() {
    logEvent(CLICK_SEND_SHORT_MESSAGE)
  }
}
