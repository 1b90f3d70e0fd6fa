/*
 * Used by postMatchesView to replace a failed request with a single Response that holds the thrown
 * exception.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.Response
import rx.Observable
import rx.functions.Func1

object NewApiImplPostMatchesViewErrorMapper : Func1<Throwable, Observable<out Response>> {
    override fun call(`throwable`: Throwable?): Observable<Response> = Observable.just(Response(throwable as Exception))
}
