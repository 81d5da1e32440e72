/*
 * Requests an installment's terms through TermsService and enqueues the request on
 * ActivityContext, which delivers the answer or the error to the matching callback.
 */
package termsdata;

import java.util.function.Consumer;

import core.ActivityContext;
import core.ErrorResponse;
import termsmodel.TermsResponse;
import termsservice.TermsService;

/** The terms of an installment, from the API. */
public class DefaultTermsDependencyContainer {

    private final TermsService service;
    private final ActivityContext activityContext;

    public DefaultTermsDependencyContainer(TermsService service, ActivityContext activityContext) {
        this.service = service;
        this.activityContext = activityContext;
    }

    /**
     * Contract and installment go into the request path unchanged.
     */
    public void loadTerms(int contract, int installment, Consumer<TermsResponse> onSuccess, Consumer<ErrorResponse> onError) {
        activityContext.enqueue(service.loadTerms(contract, installment), onSuccess, onError);
    }
}
