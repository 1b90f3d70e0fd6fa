/*
 * Used by putUsersMeLocation to turn a failed request into a single Response that wraps the
 * exception.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.Response
import rx.Observable
import rx.functions.Func1

object NewApiImplPutUsersMeLocationErrorMapper : Func1<Throwable, Observable<out Response>> {
    override fun call(`throwable`: Throwable?): Observable<Response> = Observable.just(Response(throwable as Exception))
}
