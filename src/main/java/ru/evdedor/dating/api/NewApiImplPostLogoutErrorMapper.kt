/*
 * Singleton handler for postLogout's onErrorResumeNext that turns any failure into one Response
 * carrying the exception.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.Response
import rx.Observable
import rx.functions.Func1

object NewApiImplPostLogoutErrorMapper : Func1<Throwable, Observable<out Response>> {
    override fun call(`throwable`: Throwable?): Observable<Response> = Observable.just(Response(throwable as Exception))
}
