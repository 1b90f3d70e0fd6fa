/*
 * Exception that carries a LoaderResult for whoever catches it.
 */
package ru.evdedor.dating.utils

import ru.evdedor.dating.loaders.result.LoaderResult

class AppExceptionResult(val result: LoaderResult) : Exception()
