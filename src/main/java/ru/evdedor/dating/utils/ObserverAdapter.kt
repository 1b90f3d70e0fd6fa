/*
 * Observer whose callbacks do nothing except print errors; subclasses override only what they
 * need.
 */
package ru.evdedor.dating.utils

import rx.Observer

open class ObserverAdapter<T> : Observer<T> {
    override fun onNext(result: T) {}

    override fun onError(t: Throwable) { t.printStackTrace() }

    override fun onCompleted() { }
}
