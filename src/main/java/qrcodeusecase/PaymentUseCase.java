/*
 * Fetches the payment of one issuance by passing contract, ciaCode, issuance and both callbacks
 * unchanged to ApiRepository.getPayment.
 */
package qrcodeusecase;

import java.util.function.Consumer;

import apirepository.ApiRepository;
import core.ErrorResponse;
import qrcodemodel.PaymentData;

/** The payment of a policy issuance. */
public class PaymentUseCase {

    private final ApiRepository repository;

    public PaymentUseCase(ApiRepository repository) {
        this.repository = repository;
    }

    /**
     * The arguments keep their order; the repository decides when the callbacks run.
     */
    public void execute(int contract, int ciaCode, int issuance, Consumer<PaymentData> onSuccess, Consumer<ErrorResponse> onError) {
        repository.getPayment(contract, ciaCode, issuance, onSuccess, onError);
    }
}
