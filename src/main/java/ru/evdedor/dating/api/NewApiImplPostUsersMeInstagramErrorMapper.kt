/*
 * Used by postUsersMeInstagram: a failed request is replaced by a single InstagramResponse that
 * holds the thrown exception.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.InstagramResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplPostUsersMeInstagramErrorMapper : Func1<Throwable, Observable<out InstagramResponse>> {
    override fun call(`throwable`: Throwable?): Observable<InstagramResponse> = Observable.just(InstagramResponse(throwable as Exception))
}
