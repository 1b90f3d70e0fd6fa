@file:JvmName("BuySuperLikeActivityKt")

package ru.evdedor.dating.ui.activities

/**
 * Request code for in-app purchases.
 */
val IN_APP_PURCHASE_REQUEST_CODE = 1001
