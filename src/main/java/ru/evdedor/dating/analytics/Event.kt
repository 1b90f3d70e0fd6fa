/*
 * Pairs each tracked screen view, tap or outcome with the exact string that analytics reporters
 * send as its name. FirebaseAnalyticsImpl passes strRepr unchanged as the Firebase event name.
 * YandexAnalyticsImpl instead hands the whole constant to YandexMetricaAdapter. Casing and
 * spelling vary from constant to constant, and the string is used verbatim, so it is the string,
 * not the constant name, that identifies an event in reports.
 */
package ru.evdedor.dating.analytics

/**
 * strRepr is the only field. Renaming a constant leaves reports untouched, but editing a string
 * makes Firebase record the event under a new name. Firebase event names may hold only letters,
 * digits and underscores, must start with a letter and may be at most 40 characters long. The
 * longest current string, "tap_create_first_conv_geo_tutorial", has 34.
 */
enum class Event(val strRepr: String) {
    //Инит, авторизация, регистрация
    VIEW_REGISTRATION("View_registration"),
    /**
     * The four sign-up taps differ only in their suffix. Each is a separate event name with no
     * shared parent.
     */
    TAP_REG_FB("tap_Reg_Fb"),
    TAP_REG_VK("tap_Reg_Vk"),
    TAP_REG_OK("tap_Reg_Ok"),
    TAP_REG_MSISDN("tap_Reg_MSISDN"),
    VIEW_INPUT_MSISDN("View_input_msisdn"),
    VIEW_ACTIVATION_CODE("View_activation_code"),
    VIEW_ERROR_ACTIVATION_CODE("View_error_activation_code"),
    TAP_RESEND_ACTIVATION_CODE("Tap_resend_activation_code"),
    VIEW_INPUT_NAME_SEX("View_input_name_sex"),
    VIEW_DATE_OF_BIRTH("View_date_of_birth"),
    VIEW_CHOSE_PHOTO_REGISTRATION("View_chose_photo_registration"),
    PHOTO_CHOSED_REGISTRATION("photo_chosed_registration"),
    TAP_REGISTRATION_END("Tap_registration_end"),
    REGISTRATION_COMPLETE("Registration_Complete"),
    REGISTRATION_FAIL("Registration_Fail"),

    //Основные
    VIEW_MAIN("View_main"),
    /**
     * LIKE, DISLIKE, LIKE_IN and DISLIKE_IN are four independent names. The enum records no link
     * between a plain variant and its "_in" variant.
     */
    LIKE("Like"),
    DISLIKE("Dislike"),
    LIKE_IN("Like_in"),
    DISLIKE_IN("Dislike_in"),
    VIEW_PROFILE("View_profile"),
    VIEW_BINGO("View_Bingo"),
    VIEW_MESSAGES("View_messages"),
    VIEW_DIALOG("View_dialog"),
    TAP_MESSAGE_OUT("Tap_Message_Out"),
    MESSAGE_FAIL("Message_fail"),
    TAP_RESEND("Tap_resend"),
    TAP_CLAIM("Tap_claim"),
    VIEW_CLAIM("View_claim"),
    TAP_CLAIM_BADWORDS("Tap_claim_badwords"),
    TAP_CLAIM_BADPHOTO("Tap_claim_badphoto"),
    TAP_CLAIM_SPAM("Tap_claim_spam"),
    TAP_CLAIM_ZAEBAL("Tap_claim_zaebal"),
    TAP_DELETE_USER("Tap_delete_user"),
    TAP_DELETE_USER_APPROVE("Tap_delete_user_approve"),
    TAP_DELETE_CLAIM_APPROVE("Tap_delete_claim_approve"),
    TAP_DELETE_FAST("Tap_delete_fast"),

    //Настройки
    VIEW_SETTINGS("View_Settings"),

    /**
     * These profile-editing constants have no heading of their own and sit under the settings
     * heading above.
     */
    VIEW_MY_PROFILE("View_my_profile"),
    TAP_EDIT_PROFILE("tap_Edit_profile"),
    TAP_EDIT_PHOTO("tap_edit_photo"),
    TAP_CHOSE_PHOTO_DEVICE("tap_chose_photo_device"),
    TAP_CHOSE_PHOTO_NOW("tap_chose_photo_now"),
    TAP_CHOSE_PHOTO_SOCIAL("tap_chose_photo_social"),
    TAP_EDIT_INFO("tap_edit_info"),

    //ПОИСК
    VIEW_NOBODY("View_Nobody"),
    VIEW_SEARCH_TOOLS("View_Search_tools"),
    /**
     * There is one constant for each search filter, and no value is attached to it. Any changed
     * value has to travel in the attributes map given to logEvent.
     */
    CHANGE_SEARCH_TOOLS_INVISIBLE("Change_Search_tools_Invisible"),
    CHANGE_SEARCH_TOOLS_GEO("Change_Search_tools_geo"),
    CHANGE_SEARCH_TOOLS_AGEDOWN("Change_Search_tools_AgeDown"),
    CHANGE_SEARCH_TOOLS_AGEUP("Change_Search_tools_AgeUp"),
    CHANGE_SEARCH_TOOLS_MALE("Change_Search_tools_male"),
    CHANGE_SEARCH_TOOLS_FEMALE("Change_Search_tools_female"),

    //Инструменты
    VIEW_TOOLS("View_tools"),
    TAP_DELETE("Tap_delete"),
    TAP_DELETE_APPROVE("Tap_delete_approve"),

    //Выход
    TAP_EXIT("Tap_Exit"),
    TAP_EXIT_APPROVE("Tap_exit_approve"),

    //Доп
    TAP_FAQ("Tap_FAQ"),
    TAP_TERMS_USE("Tap_Terms_Use"),
    VIEW_TECHNICAL_ERROR("View_technical_error"),
    VIEW_ERROR_POPUP("View_error_popup"),

    //Кнопки с обсуждениями
    VIEW_CONVERSATIONS_MAIN("View_conversations_main"),
    VIEW_MAP("View_map"),
    TAP_LIST_CONVERS("tap_list_convers"),
    TAP_CLUSTER("Tap_cluster"),
    VIEW_CONVERSATION("View_conversation"),
    VIEW_CONVERSATION_NEW("View_conversation_new"),
    TAP_NEW_CONVERSATION_COMPLETE("tap_new_conversation_complete"),
    SEND_COMMENT_CONVERSATION("send_comment_conversation"),
    VIEW_CONVERSATION_MENU("View_conversation_menu"),
    TAP_CLAIM_CONV("tap_claim_conv"),
    VIEW_COMENT_MENU("View_coment_menu"),
    LIKE_CONVERSATION("like_conversation"),
    TAP_CLAIM_COMMENT("tap_claim_comment"),
    LIKE_COMMENT("like_comment"),
    SWIPE_CLUSTER_CONVERSATION("swipe_cluster_conversation"),

    //Гео - обсуждения
    VIEW_TUTORIAL_1("view_tutorial_1"),
    VIEW_TUTORIAL_2("view_tutorial_2"),
    VIEW_GEO_TUTORIAL("view_geo_tutorial"),
    TAP_VIEW_CONV_GEO_TUTORIAL("tap_view_conv_geo_tutorial"),
    TAP_CREATE_FIRST_CONV_GEO_TUTORIAL("tap_create_first_conv_geo_tutorial"),

    //Интеграция инстаграм
    TAP_INTEGRATE_INSTA_1("tap_integrate_insta_1"),
    TAP_INTEGRATE_INSTA_2("tap_integrate_insta_2"),
    TAP_INTEGRATE_INSTA_3("tap_integrate_insta_3"),
    VIEW_OTHER_INSTA_PHOTOS("view_other_insta_photos"),
    VIEW_INSTA_AUTH("view_unsta_auth"),
    TAP_ENTER_INSTA_AUTH("tap_enter_insta_auth"),
    TAP_BACK_INSTA_AUTH("tap_back_insta_auth"),
    COMPLETE_INSTA_AUTH("complete_insta_auth"),
    ERROR_AUTH_INSTA("Error_auth_insta"),
    VIEW_INSTA_PHOTO_OTHER("View_insta_photo_other"),
    VIEW_INSTA_PHOTO_MY("View_insta_photo_my"),

    /**
     * This string differs from REGISTRATION_COMPLETE's "Registration_Complete", so both constants
     * can be logged and they appear as two separate events.
     */
    REGISTRATION_SUCCESS("succes_registration"),
    SECOND_OPEN("second_open"),
    TAP_BANNER_SUPERLIKE("tap_banner_superlike"),
    TAP_BANNER_REPEAT("tap_banner_repeat"),
    TAP_BANNER_ILIKEMEWRITE("tap_banner_ilikemewrite"),
    TAP_BANNER_FLAME("tap_banner_flame"),
    TAP_BANNER_ANWER("tap_banner_anwer"),
    TAP_SUPERLIKE("tap_superlike"),
    TAP_REPEAT("tap_repeat"),
    TAP_LIST_FLAME("tap_list_flame"),
    TAP_FLAME("tap_flame"),
    TAP_LIST_LIKE_CONV("tap_list_like_conv"),
    TAP_WHOLIKE_CONV("tap_wholike_conv"),
    TAP_LIST_LIKE_COMMENT("tap_list_like_comment"),
    TAP_WHOLIKE_COMMENT("tap_wholike_comment"),
    TAP_ANSWER_COMMENT("tap_answer_comment"),
    VIEW_PAY_INFO("view_pay_info"),
    SLIDE_RIGHT_PAY_INFO("slide_right_pay_info"),
    SLIDE_LEFT_PAY_INFO("slide_left_pay_info"),
    CLICK_BUY_PAY("click_buy_pay"),
    VIEW_ERROR_PAY_MTS_ONLY("view_error_pay_MTS_only"),
    VIEW_ERROR_PAY_OTHER("view_error_pay_other"),
    VIEW_POPUP_MSISDN_INTEGR("view_popup_msisdn_integr"),
    CHOOSE_NO_MSISDN_INTEGR("choose_no_msisdn_integr"),
    VIEW_PAID("view_paid"),
    CHOOSE_YES_MSISDN_INTEGR("choose_yes_msisdn_integr"),
    VIEW_NOT_ENOUGH_SUPERLIKES("view_not_enough_superlikes"),
    CLICK_MORE_SUPERLIKES("click_more_superlikes"),
    VIEW_NEARBY("view_nearby"),
    CLICK_PROFILE_FROM_NEARBY("click_profile_from_nearby"),
    CLICK_FLOATING_SUPERLIKE("click_floating_superlike"),
    VIEW_SHORT_MESSAGE_SUPERLIKE("view_short_message_superlike"),
    /**
     * The semicolon closes the list of constants. A new constant added at the end needs a comma
     * here, and the semicolon then moves after the new entry.
     */
    CLICK_SEND_SHORT_MESSAGE("click_send_short_message");
}
