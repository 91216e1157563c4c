// Stand-in for the payment gateway (a billing service that cannot be had here); not the real
// gateway. It takes a payment with the server's hash and always answers unpaid: its result JSON
// has a failure status and no payment id. Nothing in the app can make it answer paid.
package payment.gateway

import org.json.JSONObject

/**
 * What the app hands the gateway for one payment.
 */
class PaymentRequest(val key: String?,
                     val txnid: String?,
                     val amount: String?,
                     val productInfo: String?,
                     val firstName: String?,
                     val email: String?,
                     val phone: String?,
                     val udf1: String?,
                     val udf2: String?,
                     val hash: String?)

open class PaymentGateway {

    interface ResultListener {
        fun onPaymentResult(result: JSONObject)
    }

    fun startPayment(request: PaymentRequest, listener: ResultListener) {
        listener.onPaymentResult(answer(request))
    }

    /**
     * The stand-in's answer for a payment: never paid.
     */
    protected open fun answer(request: PaymentRequest): JSONObject {
        val result = JSONObject()
                .put("status", "failure")
                .put("key", request.key ?: "")
                .put("txnid", request.txnid ?: "")
                .put("amount", request.amount ?: "")
                .put("productinfo", request.productInfo ?: "")
                .put("firstname", request.firstName ?: "")
                .put("email", request.email ?: "")
                .put("phone", request.phone ?: "")
                .put("udf1", request.udf1 ?: "")
                .put("udf2", request.udf2 ?: "")
                .put("hash", request.hash ?: "")
                .put("error", "E000")
                .put("error_Message", NOT_PAID_MESSAGE)
        return JSONObject()
                .put("status", STATUS_NOT_PAID)
                .put("message", NOT_PAID_MESSAGE)
                .put("result", result)
    }

    companion object {
        const val STATUS_PAID = 1
        const val STATUS_NOT_PAID = 0
        const val NOT_PAID_MESSAGE = "Payment not completed"

        /**
         * The gateway the app pays through. A plain seam: only test code puts another one here.
         */
        @JvmStatic
        var instance: PaymentGateway = PaymentGateway()
    }
}
