package ru.evdedor.dating.api

/**
 * Fixed at 50 and top-level, so every user in the package shares it.
 */
val PAGE_SIZE = 50
