/*
 * init has an empty body, so calling it has no effect.
 */
package ru.evdedor.dating.utils

import android.content.Context

object FabricModule {

    fun init(context: Context) {
    }
}
