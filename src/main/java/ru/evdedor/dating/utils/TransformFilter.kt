package ru.evdedor.dating.utils

import android.text.util.Linkify
import java.util.regex.Matcher

class TransformFilter : Linkify.TransformFilter {

    override fun transformUrl(match: Matcher, url: String): String {
        return if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) "http://$url" else url
    }
}
