/*
 * The with methods set a field on the shared enum constant and return it. The data stays on that
 * constant until it is set again, and everyone who holds the constant sees it.
 */
package qrcodestate;

import qrcodemodel.PaymentData;

/** QRCodeActivity's states; each constant carries the data of its last use. */
public enum QRCodeState {
    LOADING, UPDATE_VALUE, LOAD_PDF, ERROR;

    private boolean loading;
    private PaymentData paymentData;

    public boolean isLoading() {
        return loading;
    }

    public QRCodeState withLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    /**
     * Set on UPDATE_VALUE each time a payment arrives.
     */
    public QRCodeState withPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
        return this;
    }
}
