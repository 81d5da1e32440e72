/*
 * Fetches one installment's payment by passing contract, ciaCode, installment and both callbacks
 * unchanged to ApiRepository.getInstallmentPayment. It yields the same PaymentData type as
 * PaymentUseCase, so QRCodeViewModelImpl handles both answers alike.
 */
package qrcodeusecase;

import java.util.function.Consumer;

import apirepository.ApiRepository;
import core.ErrorResponse;
import qrcodemodel.PaymentData;

/** The payment of one installment of a contract. */
public class QRCodeUseCase {

    private final ApiRepository repository;

    public QRCodeUseCase(ApiRepository repository) {
        this.repository = repository;
    }

    public void execute(int contract, int ciaCode, int installment, Consumer<PaymentData> onSuccess, Consumer<ErrorResponse> onError) {
        repository.getInstallmentPayment(contract, ciaCode, installment, onSuccess, onError);
    }
}
