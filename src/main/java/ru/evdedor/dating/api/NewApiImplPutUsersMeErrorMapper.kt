/*
 * Used by putUsersMe: a failure becomes a PutUsersMeResponse holding the exception, the same type
 * updateProfileFromSocial maps to.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.PutUsersMeResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplPutUsersMeErrorMapper : Func1<Throwable, Observable<out PutUsersMeResponse>> {
    override fun call(`throwable`: Throwable?): Observable<PutUsersMeResponse> = Observable.just(PutUsersMeResponse(throwable as Exception))
}
