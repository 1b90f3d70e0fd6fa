/*
 * Callbacks through which a tariff purchase screen reports choice, cancellation and success.
 */
package ru.evdedor.dating.ui.activities

import ru.evdedor.dating.ui.fragments.Tariff

interface BuySteps {
    fun onClickBuy(tariff: Tariff)
    fun onCancel()
    fun onSuccessFinish(tariff: Tariff)
}
