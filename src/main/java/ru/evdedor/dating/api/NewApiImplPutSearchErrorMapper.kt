/*
 * Used by putSearch: a failed request becomes one SearchResponse that carries the exception
 * instead of calling onError.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.SearchResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplPutSearchErrorMapper : Func1<Throwable, Observable<out SearchResponse>> {
    override fun call(`throwable`: Throwable?): Observable<SearchResponse> = Observable.just(SearchResponse(throwable as Exception))
}
