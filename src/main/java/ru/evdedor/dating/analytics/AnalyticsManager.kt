/*
 * Declares the app-facing analytics contract: one initialize call plus one method per tracked
 * action. The names and parameters match the public methods of Analytics. A class that extends
 * Analytics and also declares this interface therefore inherits an implementation of every method
 * from its base class.
 */
package ru.evdedor.dating.analytics

import android.content.Context
import ru.evdedor.dating.utils.Sex

interface AnalyticsManager {

  fun initialize(context: Context)

  /**
   * Sends an event with no parameters; the form that takes a parameter map is not part of this
   * contract.
   */
  fun logEvent(event: Event)

  /**
   * Sex may be null, which Analytics reports as "not set".
   */
  fun logViewDateOfBirth(sex: Sex?)

  fun logTapRegistrationEnd(exist: Boolean)

  fun logRegistaritionComplete()

  fun logRegistarionFail()

  fun logLike(age: Int, sex: Sex)

  fun logDislike(age: Int, sex: Sex)

  fun logLikeIn(age: Int, sex: Sex)

  fun logDislikeIn(age: Int, sex: Sex)

  fun logViewProfile(age: Int, sex: Sex, hasSuperLike: Boolean)

  /**
   * Only the sex argument is nullable here; the radius and age bounds are plain Ints.
   */
  fun logViewSearchTools(radiusMax: Int, sex: Sex?, ageFrom: Int, ageTo: Int)

  fun logChangeSearchToolsInvisible(invisible: Boolean)

  fun logChangeSearchToolsGeo(radiusMax: Int)

  fun logChangeSearchToolsAgeDown(age: Int)

  fun logChangeSearchToolsAgeUp(age: Int)

  fun logChangeSearchToolsMale(newValue: Boolean)

  fun logChangeSearchToolsFemale(newValue: Boolean)

  fun logViewConversation(myConv: Boolean)

  fun logSendCommentConversation(myConv: Boolean)

  fun logTapClaimComment(myConv: Boolean)

  fun logLikeComment(myConv: Boolean)

  fun logErrorPopup(message: String)

  fun logTapMessageOut(age: Int)

  fun logViewDialog(fromPush: Boolean, age: Int)

  /**
   * Callers pass the raw count; Analytics turns it into a range label.
   */
  fun logViewNobody(count: Int)

  fun logViewMyProfile(sex: Sex, age: Int)

  /**
   * In Analytics, only screens 1 and 2 produce an event.
   */
  fun logViewTutorialScreen(screenNumber: Int)

  fun logViewGeoTutorial()

  fun logTapOnViewConversationOnGeoTutorial()

  fun logTapOnCreateFirstConversationOnGeoTutorial()

  fun logViewOtherInstagramPhotos()

  /**
   * Analytics recognizes only sources 1, 2 and 3.
   */
  fun logTapIntegrateInstagram(source: Int)

  fun logViewInstagramAuth()

  fun logTapInstagramAuthEnter()

  fun logTapInstagramAuthBack()

  fun logInstagramAuthCompleted()

  fun logInstagramAuthError(errorMessage: String)

  fun logViewInstagramPhotoOther(match: Boolean)

  fun logViewInstagramPhotoMy()

  fun logSecondOpen()

  fun logSuccessRegistration()

  fun tap_banner_superlike()

  fun tap_banner_repeat()

  fun tap_banner_ilikemewrite()

  fun tap_banner_flame()

  /**
   * Analytics sends the hasSubscription flag as 1 or 0; the same holds for the other tap_* methods
   * with this argument.
   */
  fun tap_superlike(hasSubscription: Boolean)

  fun tap_repeat(hasSubscription: Boolean)

  fun tap_list_flame(hasSubscription: Boolean)

  fun tap_flame(hasSubscription: Boolean)

  fun tap_list_like_conv(hasSubscription: Boolean)

  fun tap_wholike_conv(hasSubscription: Boolean)

  fun tap_list_like_comment(hasSubscription: Boolean)

  fun tap_wholike_comment(hasSubscription: Boolean)

  fun tap_answer_comment(hasSubscription: Boolean)

  fun view_pay_info()

  fun slide_right_pay_info()

  fun slide_left_pay_info()

  fun click_buy_pay()

  fun view_error_pay_MTS_only()

  fun view_error_pay_other()

  fun view_popup_msisdn_integr()

  fun choose_yes_msisdn_integr()

  fun choose_no_msisdn_integr()

  fun view_paid()

  fun view_not_enough_superlikes()

  fun click_more_superlikes(amount: Int)

  fun view_nearby()

  fun click_profile_from_nearby()

  fun click_floating_superlike()

  fun view_short_message_superlike()

  fun click_send_short_message()
}
