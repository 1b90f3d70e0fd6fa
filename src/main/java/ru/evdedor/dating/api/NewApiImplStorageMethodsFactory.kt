/*
 * Function0 that builds a new NewApiImpl.StorageMethods Retrofit proxy from the given storage
 * adapter on every invoke.
 */
package ru.evdedor.dating.api

import retrofit.RestAdapter

class NewApiImplStorageMethodsFactory(private val storageRestAdapter: RestAdapter) : Function0<NewApiImpl.StorageMethods> {
    override fun invoke(): NewApiImpl.StorageMethods {
        return storageRestAdapter.create(NewApiImpl.StorageMethods::class.java)
    }
}
