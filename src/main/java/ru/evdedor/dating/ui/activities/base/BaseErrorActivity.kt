/*
 * Empty abstract subclass of BaseStackActivity that adds no members.
 */
package ru.evdedor.dating.ui.activities.base

abstract class BaseErrorActivity : BaseStackActivity() {
}
