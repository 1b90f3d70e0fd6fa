/*
 * Used by subscribeInapp: a failed request becomes one PostSubscriptionResponse that holds the
 * exception, so subscribers skip onError.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.PostSubscriptionResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplSubscribeInappErrorMapper : Func1<Throwable, Observable<out PostSubscriptionResponse>> {
    override fun call(`throwable`: Throwable?): Observable<PostSubscriptionResponse> = Observable.just(PostSubscriptionResponse(throwable as Exception))
}
