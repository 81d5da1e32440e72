/*
 * Wraps the ApiService calls for the contract's PDF and payment data. Each Call goes to
 * ActivityContext, which runs it and delivers either onSuccess or onError on the UI thread.
 */
package apirepository;

import java.util.function.Consumer;

import apiservice.ApiService;
import core.ActivityContext;
import core.ErrorResponse;
import pdfmodel.PdfResult;
import qrcodemodel.PaymentData;

/** The contract's PDF and payments, from the API. */
public class ApiRepository {

    private final ApiService service;
    private final ActivityContext activityContext;

    public ApiRepository(ApiService service, ActivityContext activityContext) {
        this.service = service;
        this.activityContext = activityContext;
    }

    public void getPdf(int contract, Consumer<PdfResult> onSuccess, Consumer<ErrorResponse> onError) {
        activityContext.enqueue(service.getPdf(contract), onSuccess, onError);
    }

    public void getInstallmentPayment(int contract, int ciaCode, int installment, Consumer<PaymentData> onSuccess, Consumer<ErrorResponse> onError) {
        // The arguments are reordered to match the service, where the installment is a path
        // segment and ciaCode is a query; swapping them would request the wrong installment.
        activityContext.enqueue(service.getInstallmentPayment(contract, installment, ciaCode), onSuccess, onError);
    }

    public void getPayment(int contract, int ciaCode, int issuance, Consumer<PaymentData> onSuccess, Consumer<ErrorResponse> onError) {
        activityContext.enqueue(service.getPayment(contract, ciaCode, issuance), onSuccess, onError);
    }
}
