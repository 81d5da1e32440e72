/*
 * Each state is a single shared constant, so withLoading and withBillingData change that constant
 * for every holder and then return it for chaining.
 */
package confirmstate;

import confirmmodel.BillingData;

/** ConfirmReprogramActivity's states; each constant carries the data of its last use. */
public enum ConfirmReprogramState {
    LOADING, REPROGRAM_SUCCESS, BILLING_DATA, ERROR;

    private boolean loading;
    private BillingData billingData;

    public boolean isLoading() {
        return loading;
    }

    /**
     * LOADING keeps the flag from its last call, whether true or false.
     */
    public ConfirmReprogramState withLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public BillingData getBillingData() {
        return billingData;
    }

    public ConfirmReprogramState withBillingData(BillingData billingData) {
        this.billingData = billingData;
        return this;
    }
}
