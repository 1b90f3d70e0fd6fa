/*
 * Starts token re-registration whenever Firebase refreshes the instance token.
 */
package ru.evdedor.dating.service

import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() = RegistrationIntentService.start(this)
}
