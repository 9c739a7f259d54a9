/*
 * Finds store purchases that the server has no subscription for and sends a receipt for each one.
 * The whole run is a single subscription held in mIgnoredDisposable, and each new call disposes
 * the previous run before starting again.
 */
package co.cytero.core.api.util

import co.cytero.common.data.IDataRepository
import co.cytero.common.utils.Optional
import co.cytero.core.billing.BillingHelper
import co.cytero.core.util.DPLog
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.ReceiptRequest
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class SendMissingPurchasesHelper(
        private val billingHelper: BillingHelper,
        private val dataRepository: IDataRepository) {
    private var mIgnoredDisposable: Disposable? = null

    fun sendMissingData() {
        // Cancels any run still in flight so that two runs never overlap.
        mIgnoredDisposable?.dispose()
        mIgnoredDisposable = Observable.fromCallable { Optional(billingHelper.getPurchases()) }
                .filter { !it.isEmpty && !it.get().isEmpty() }
                .map { it.get() }
                .flatMap { googlePurchases ->
                    dataRepository.getPurchasedBundles()
                            .filter { it.items?.isNotEmpty() ?: false }
                            .map { it.items as List<Subscription> }
                            .flatMap { cyteroSubscriptions ->
                                // Send receipts only for purchases the server doesn't list yet
                                Observable.fromIterable(googlePurchases.filter { gPurchase -> cyteroSubscriptions.none { lSub -> lSub.productId == gPurchase.sku } })
                                        .flatMap { dataRepository.subscribe(ReceiptRequest(it)) }
                            }
                }
                .toList()
                .subscribe({ DPLog.d("Missing subscriptions sent") }, { DPLog.e(it) })
    }
}
