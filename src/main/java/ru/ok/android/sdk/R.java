package ru.ok.android.sdk;

public final class R {
    public static final class id {
        public static final int web_view;

        static {
            web_view = 2131296844;
        }
    }

    public static final class layout {
        public static final int ok_app_invite_activity = 2131427531;
        public static final int ok_app_suggest_activity = 2131427532;
        public static final int ok_auth_activity = 2131427533;
        public static final int ok_posting_activity = 2131427534;
    }

    public static final class string {
        public static final int api_method_cant_be_empty = 2131623987;
        public static final int friend_uids_cant_be_empty = 2131624263;
        public static final int invite_canceled = 2131624272;
        public static final int posting_canceled = 2131624334;
        public static final int suggest_canceled = 2131624384;

        public static final int authorization_canceled = 2131623994;
        public static final int cancel = 2131624002;
        public static final int no_application_data = 2131624303;
        public static final int retry = 2131624363;
        public static final int error_ssl_date_invalid = 2131624139;
        public static final int error_ssl_id_mismatch = 2131624141;
        public static final int error_ssl_not_yet_valid = 2131624142;
        public static final int error_ssl_expired = 2131624140;
        public static final int error_ssl_untrusted = 2131624143;
        public static final int error_failed_ssl_handshake = 2131624132;
        public static final int error_timeout = 2131624144;
        public static final int error_unknown = 2131624145;
        public static final int no_valid_token = 2131624305;
        public static final int error_connect = 2131624131;
        public static final int error_host_lookup = 2131624133;
        public static final int no_ok_application_installed = 2131624304;
    }
}
