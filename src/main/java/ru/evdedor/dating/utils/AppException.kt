/*
 * Exception that carries an optional numeric error code, null when none is given.
 */
package ru.evdedor.dating.utils

class AppException(val errorCode: Int?) : Exception()
