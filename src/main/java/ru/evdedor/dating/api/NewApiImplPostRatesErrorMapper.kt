/*
 * Used for every non-super-like rate in postRate: a failure becomes one PostRatesResponse that
 * wraps the exception.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.PostRatesResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplPostRatesErrorMapper : Func1<Throwable, Observable<out PostRatesResponse>> {
    override fun call(`throwable`: Throwable?): Observable<PostRatesResponse> = Observable.just(PostRatesResponse(throwable as Exception))
}
