/*
 * Used by putPushSettings: a failure becomes a GetPushSettingsResponse holding the exception, the
 * same type getPushSettings returns.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.GetPushSettingsResponse
import rx.Observable
import rx.functions.Func1

object NewApiImplPutPushSettingsErrorMapper : Func1<Throwable, Observable<out GetPushSettingsResponse>> {
    override fun call(`throwable`: Throwable?): Observable<GetPushSettingsResponse> = Observable.just(GetPushSettingsResponse(throwable as Exception))
}
