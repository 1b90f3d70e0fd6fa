/*
 * Declares a one-time init step and a resume hook that takes the current Activity.
 */
package ru.evdedor.dating.analytics

import android.app.Activity

interface ITune {

    fun init()

    fun onResume(activity: Activity)
}
