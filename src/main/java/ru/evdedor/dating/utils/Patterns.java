package ru.evdedor.dating.utils;

import java.util.regex.Pattern;

public final class Patterns {

    /**
     * Web addresses with or without a scheme, for Linkify; TransformFilter adds "http://" to the
     * ones without.
     */
    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;

    private Patterns() {
    }
}
