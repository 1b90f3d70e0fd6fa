/*
 * Used by updateProfileFromSocial: a failure becomes one PutUsersMeResponse that carries the
 * exception, so subscribers skip onError.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.PutUsersMeResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplUpdateProfileFromSocialErrorMapper : Func1<Throwable, Observable<out PutUsersMeResponse>> {
    override fun call(`throwable`: Throwable?): Observable<PutUsersMeResponse> = Observable.just(PutUsersMeResponse(throwable as Exception))
}
