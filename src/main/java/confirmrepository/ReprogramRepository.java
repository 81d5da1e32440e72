/*
 * Passes each ConfirmService call to ActivityContext, which runs it and calls back on the UI
 * thread with the parsed body or an ErrorResponse.
 */
package confirmrepository;

import java.util.function.Consumer;

import confirmmodel.BillingData;
import confirmservice.ConfirmService;
import core.ActivityContext;
import core.ErrorResponse;

/** The contract's billing data and the reprogram of an installment, from the API. */
public class ReprogramRepository {

    private final ConfirmService service;
    /**
     * Protected so that subclasses can enqueue calls of their own through the same screen.
     */
    protected final ActivityContext activityContext;

    public ReprogramRepository(ConfirmService service, ActivityContext activityContext) {
        this.service = service;
        this.activityContext = activityContext;
    }

    public void getBillingData(String contract, Consumer<BillingData> onSuccess, Consumer<ErrorResponse> onError) {
        activityContext.enqueue(service.getBillingData(contract), onSuccess, onError);
    }

    /**
     * A successful reprogram has no body, so onSuccess receives null.
     */
    public void reprogram(String contract, String installment, String modality, Consumer<Void> onSuccess, Consumer<ErrorResponse> onError) {
        activityContext.enqueue(service.reprogram(contract, installment, modality), onSuccess, onError);
    }
}
