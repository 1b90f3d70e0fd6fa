/*
 * Used by postPayment: a failure becomes one Response wrapping the exception, so subscribers see
 * no onError.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.Response
import rx.Observable
import rx.functions.Func1

object NewApiImplPostPaymentErrorMapper : Func1<Throwable, Observable<out Response>> {
    override fun call(`throwable`: Throwable?): Observable<Response> = Observable.just(Response(throwable as Exception))
}
