/*
 * Loads a payment either by installment or by issuance and reports both through one state
 * LiveData. The same success and error handlers serve both loads. Each load sets LOADING with
 * loading true, then on its answer LOADING with loading false, followed by UPDATE_VALUE or ERROR.
 */
package qrcodeviewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.ErrorResponse;
import qrcodemodel.PaymentData;
import qrcodestate.QRCodeState;
import qrcodeusecase.PaymentUseCase;
import qrcodeusecase.QRCodeUseCase;

public class QRCodeViewModelImpl extends ViewModel implements QRCodeViewModel {

    private final MutableLiveData<QRCodeState> state = new MutableLiveData<>();
    private final QRCodeUseCase qrCodeUseCase;
    private final PaymentUseCase paymentUseCase;

    public QRCodeViewModelImpl(QRCodeUseCase qrCodeUseCase, PaymentUseCase paymentUseCase) {
        this.qrCodeUseCase = qrCodeUseCase;
        this.paymentUseCase = paymentUseCase;
    }

    @Override
    public LiveData<QRCodeState> getState() {
        return state;
    }

    @Override
    public void loadInstallmentPayment(int contract, int ciaCode, int installment) {
        // setValue needs the main thread, so the use case's callbacks must come back there.
        state.setValue(QRCodeState.LOADING.withLoading(true));
        qrCodeUseCase.execute(contract, ciaCode, installment, this::showPayment, this::showError);
    }

    @Override
    public void loadPayment(int contract, int ciaCode, int issuance) {
        state.setValue(QRCodeState.LOADING.withLoading(true));
        // Only the use case differs from loadInstallmentPayment; the states that follow are the
        // same.
        paymentUseCase.execute(contract, ciaCode, issuance, this::showPayment, this::showError);
    }

    /**
     * Shared by both loads, so the observer cannot tell which kind of payment arrived.
     */
    private void showPayment(PaymentData paymentData) {
        state.setValue(QRCodeState.LOADING.withLoading(false));
        state.setValue(QRCodeState.UPDATE_VALUE.withPaymentData(paymentData));
    }

    private void showError(ErrorResponse error) {
        state.setValue(QRCodeState.LOADING.withLoading(false));
        // The error details are dropped; the observer only learns that loading failed.
        state.setValue(QRCodeState.ERROR);
    }
}
