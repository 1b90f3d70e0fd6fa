/*
 * Sends each analytics call in the app on to a list of Analytics backends, so callers log once and
 * every backend gets the same event. Each override walks the list in its order and passes its
 * arguments on unchanged. It does no filtering or buffering and keeps no state of its own beyond
 * the list. Calls run synchronously on the caller's thread, and an exception from one backend
 * stops the loop, so later backends miss that event. The class sets no call order of its own, and
 * initialize is forwarded like any other method.
 */
package ru.evdedor.dating.analytics

import android.content.Context

import ru.evdedor.dating.utils.Sex

/**
 * The list is fixed at construction. An empty list makes every method a no-op, and a backend
 * placed in the list twice receives each event twice.
 */
class AnalyticsManagerImpl(private val analytics: List<Analytics>) : AnalyticsManager {

    override fun logSecondOpen() {
        // Backends are called in list order, so an earlier element always sees an event before a
        // later one.
        analytics.forEach { it.logSecondOpen() }
    }

    override fun logSuccessRegistration() {
        analytics.forEach { it.logSuccessRegistration() }
    }

    /**
     * The same Context instance goes to every backend. Nothing here stops a log call from reaching
     * a backend before initialize, so keeping that order is up to the caller.
     */
    override fun initialize(context: Context) {
        analytics.forEach { it.initialize(context) }
    }

    override fun logEvent(event: Event) {
        // The lambda parameter is named analytics and shadows the list property, so inside these
        // lambdas the name means one backend, not the list. Using it instead, as later methods do,
        // behaves the same.
        analytics.forEach { analytics -> analytics.logEvent(event) }
    }

    /**
     * A null sex is passed through as null, and each backend decides how to report a missing
     * value.
     */
    override fun logViewDateOfBirth(sex: Sex?) {
        analytics.forEach { analytics -> analytics.logViewDateOfBirth(sex) }
    }

    override fun logTapRegistrationEnd(exist: Boolean) {
        analytics.forEach { analytics -> analytics.logTapRegistrationEnd(exist) }
    }

    override fun logRegistaritionComplete() {
        analytics.forEach { analytics -> analytics.logRegistaritionComplete() }
    }


    override fun logRegistarionFail() {
        analytics.forEach { analytics -> analytics.logRegistarionFail() }
    }

    /**
     * Example: with two backends, logLike(25, sex) calls first.logLike(25, sex) and then
     * second.logLike(25, sex). If the first throws, the second is not called and the exception
     * reaches the caller.
     */
    override fun logLike(age: Int, sex: Sex) {
        analytics.forEach { analytics -> analytics.logLike(age, sex) }
    }

    override fun logDislike(age: Int, sex: Sex) {
        analytics.forEach { analytics -> analytics.logDislike(age, sex) }
    }

    override fun logLikeIn(age: Int, sex: Sex) {
        analytics.forEach { analytics -> analytics.logLikeIn(age, sex) }
    }

    override fun logDislikeIn(age: Int, sex: Sex) {
        analytics.forEach { analytics -> analytics.logDislikeIn(age, sex) }
    }

    override fun logViewProfile(age: Int, sex: Sex, hasSuperLike: Boolean) {
        analytics.forEach { analytics -> analytics.logViewProfile(age, sex, hasSuperLike) }
    }

    /**
     * No range check happens here, so ageFrom greater than ageTo or a negative radiusMax reaches
     * every backend as given.
     */
    override fun logViewSearchTools(radiusMax: Int, sex: Sex?, ageFrom: Int, ageTo: Int) {
        analytics.forEach { analytics -> analytics.logViewSearchTools(radiusMax, sex, ageFrom, ageTo) }
    }

    override fun logChangeSearchToolsInvisible(invisible: Boolean) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsInvisible(invisible) }
    }

    override fun logChangeSearchToolsGeo(radiusMax: Int) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsGeo(radiusMax) }
    }

    override fun logChangeSearchToolsAgeDown(age: Int) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsAgeDown(age) }
    }

    override fun logChangeSearchToolsAgeUp(age: Int) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsAgeUp(age) }
    }

    override fun logChangeSearchToolsMale(newValue: Boolean) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsMale(newValue) }
    }

    override fun logChangeSearchToolsFemale(newValue: Boolean) {
        analytics.forEach { analytics -> analytics.logChangeSearchToolsFemale(newValue) }
    }

    override fun logViewConversation(myConv: Boolean) {
        analytics.forEach { analytics -> analytics.logViewConversation(myConv) }
    }

    override fun logSendCommentConversation(myConv: Boolean) {
        analytics.forEach { analytics -> analytics.logSendCommentConversation(myConv) }
    }

    override fun logTapClaimComment(myConv: Boolean) {
        analytics.forEach { analytics -> analytics.logTapClaimComment(myConv) }
    }

    override fun logLikeComment(myConv: Boolean) {
        analytics.forEach { analytics -> analytics.logLikeComment(myConv) }
    }

    /**
     * The message is forwarded as is, so any length limit or cleanup is up to each backend.
     */
    override fun logErrorPopup(message: String) {
        analytics.forEach { it.logErrorPopup(message) }
    }

    override fun logTapMessageOut(age: Int) {
        analytics.forEach { it.logTapMessageOut(age) }
    }

    override fun logViewDialog(fromPush: Boolean, age: Int) {
        analytics.forEach { it.logViewDialog(fromPush, age) }
    }

    /**
     * count is not checked, so zero or a negative value is logged as given.
     */
    override fun logViewNobody(count: Int) {
        analytics.forEach { it.logViewNobody(count) }
    }

    override fun logViewMyProfile(sex: Sex, age: Int) {
        analytics.forEach { it.logViewMyProfile(sex, age) }
    }


    /**
     * screenNumber goes through unchanged. Whether it counts from zero or one is settled by
     * callers and backends, not here.
     */
    override fun logViewTutorialScreen(screenNumber: Int) {
        analytics.forEach { it.logViewTutorialScreen(screenNumber) }
    }

    override fun logViewGeoTutorial() {
        analytics.forEach { it.logViewGeoTutorial() }
    }

    override fun logTapOnViewConversationOnGeoTutorial() {
        analytics.forEach { it.logTapOnViewConversationOnGeoTutorial() }
    }

    override fun logTapOnCreateFirstConversationOnGeoTutorial() {
        analytics.forEach { it.logTapOnCreateFirstConversationOnGeoTutorial() }
    }

    override fun logViewOtherInstagramPhotos() {
        analytics.forEach { it.logViewOtherInstagramPhotos() }
    }

    override fun logTapIntegrateInstagram(source: Int) {
        analytics.forEach { it.logTapIntegrateInstagram(source) }
    }

    override fun logViewInstagramAuth() {
        analytics.forEach { it.logViewInstagramAuth() }
    }

    override fun logTapInstagramAuthEnter() {
        analytics.forEach { it.logTapInstagramAuthEnter() }
    }

    override fun logTapInstagramAuthBack() {
        analytics.forEach { it.logTapInstagramAuthBack() }
    }

    override fun logInstagramAuthCompleted() {
        analytics.forEach { it.logInstagramAuthCompleted() }
    }

    override fun logInstagramAuthError(errorMessage: String) {
        analytics.forEach { it.logInstagramAuthError(errorMessage) }
    }

    override fun logViewInstagramPhotoOther(match: Boolean) {
        analytics.forEach { it.logViewInstagramPhotoOther(match) }
    }

    override fun logViewInstagramPhotoMy() {
        analytics.forEach { it.logViewInstagramPhotoMy() }
    }

    /**
     * From here on, method names use snake_case. Each must match the interface member exactly
     * because it is an override, so renaming one here alone will not compile.
     */
    override fun tap_banner_superlike() {
        analytics.forEach { it.tap_banner_superlike() }
    }

    override fun tap_banner_repeat() {
        analytics.forEach { it.tap_banner_repeat() }
    }

    override fun tap_banner_ilikemewrite() {
        analytics.forEach { it.tap_banner_ilikemewrite() }
    }

    override fun tap_banner_flame() {
        analytics.forEach { it.tap_banner_flame() }
    }

    /**
     * hasSubscription is only passed on. This class neither reads nor caches subscription state,
     * so callers must supply the current value on each call.
     */
    override fun tap_superlike(hasSubscription: Boolean) {
        analytics.forEach { it.tap_superlike(hasSubscription) }
    }

    override fun tap_repeat(hasSubscription: Boolean) {
        analytics.forEach { it.tap_repeat(hasSubscription) }
    }

    override fun tap_list_flame(hasSubscription: Boolean) {
        analytics.forEach { it.tap_list_flame(hasSubscription) }
    }

    override fun tap_flame(hasSubscription: Boolean) {
        analytics.forEach { it.tap_flame(hasSubscription) }
    }

    override fun tap_list_like_conv(hasSubscription: Boolean) {
        analytics.forEach { it.tap_list_like_conv(hasSubscription) }
    }

    override fun tap_wholike_conv(hasSubscription: Boolean) {
        analytics.forEach { it.tap_wholike_conv(hasSubscription) }
    }

    override fun tap_list_like_comment(hasSubscription: Boolean) {
        analytics.forEach { it.tap_list_like_comment(hasSubscription) }
    }

    override fun tap_wholike_comment(hasSubscription: Boolean) {
        analytics.forEach { it.tap_wholike_comment(hasSubscription) }
    }

    override fun tap_answer_comment(hasSubscription: Boolean) {
        analytics.forEach { it.tap_answer_comment(hasSubscription) }
    }

    override fun view_pay_info() {
        analytics.forEach { it.view_pay_info() }
    }

    override fun slide_right_pay_info() {
        analytics.forEach { it.slide_right_pay_info() }
    }

    override fun slide_left_pay_info() {
        analytics.forEach { it.slide_left_pay_info() }
    }

    override fun click_buy_pay() {
        analytics.forEach { it.click_buy_pay() }
    }

    /**
     * To forward a new event, a matching member must exist in both Analytics and AnalyticsManager,
     * since this class overrides one and calls the other.
     */
    override fun view_error_pay_MTS_only() {
        analytics.forEach { it.view_error_pay_MTS_only() }
    }

    override fun view_error_pay_other() {
        analytics.forEach { it.view_error_pay_other() }
    }

    override fun view_popup_msisdn_integr() {
        analytics.forEach { it.view_popup_msisdn_integr() }
    }

    override fun choose_yes_msisdn_integr() {
        analytics.forEach { it.choose_yes_msisdn_integr() }
    }

    override fun choose_no_msisdn_integr() {
        analytics.forEach { it.choose_no_msisdn_integr() }
    }

    override fun view_paid() {
        analytics.forEach { it.view_paid() }
    }

    /**
     * amount is forwarded without bounds, so zero or negative amounts reach every backend.
     */
    override fun click_more_superlikes(amount: Int) {
        analytics.forEach { it.click_more_superlikes(amount) }
    }

    override fun view_nearby() {
        analytics.forEach { it.view_nearby() }
    }

    override fun click_profile_from_nearby() {
        analytics.forEach { it.click_profile_from_nearby() }
    }

    override fun click_floating_superlike() {
        analytics.forEach { it.click_floating_superlike() }
    }

    override fun view_short_message_superlike() {
        analytics.forEach { it.view_short_message_superlike() }
    }

    override fun click_send_short_message() {
        analytics.forEach { it.click_send_short_message() }
    }

    /**
     * Like every method above, this returns Unit and collects nothing from the backends, so a
     * backend failure shows up only as an exception thrown from this call.
     */
    override fun view_not_enough_superlikes() {
        analytics.forEach { it.view_not_enough_superlikes() }
    }

}
