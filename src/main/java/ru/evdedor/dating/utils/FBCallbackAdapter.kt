/*
 * FacebookCallback whose methods all do nothing, so subclasses override only the ones they need.
 */
package ru.evdedor.dating.utils

import com.facebook.FacebookCallback
import com.facebook.FacebookException

open class FBCallbackAdapter<T> : FacebookCallback<T> {

    override fun onSuccess(t: T) {
    }

    override fun onCancel() {
    }

    override fun onError(error: FacebookException) {
    }
}
