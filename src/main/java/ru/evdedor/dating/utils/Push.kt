/*
 * Common marker for parsed notification types, Serializable for Java serialization.
 */
package ru.evdedor.dating.utils

import java.io.Serializable

interface Push : Serializable
