/*
 * Gives ViewModelProvider a QRCodeViewModelImpl that holds the factory's two use cases. The same
 * use case instances go to every view model this factory creates.
 */
package qrcodefactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import qrcodeusecase.PaymentUseCase;
import qrcodeusecase.QRCodeUseCase;
import qrcodeviewmodel.QRCodeViewModelImpl;

public class QRCodeViewModelFactory implements ViewModelProvider.Factory {

    private final QRCodeUseCase qrCodeUseCase;
    private final PaymentUseCase paymentUseCase;

    public QRCodeViewModelFactory(QRCodeUseCase qrCodeUseCase, PaymentUseCase paymentUseCase) {
        this.qrCodeUseCase = qrCodeUseCase;
        this.paymentUseCase = paymentUseCase;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Class.cast throws ClassCastException if modelClass is neither QRCodeViewModelImpl nor
        // one of its supertypes.
        return modelClass.cast(new QRCodeViewModelImpl(qrCodeUseCase, paymentUseCase));
    }
}
