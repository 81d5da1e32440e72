/*
 * What the payment screen observes, and its two ways to load a payment: by installment or by
 * issuance.
 */
package qrcodeviewmodel;

import androidx.lifecycle.LiveData;

import qrcodestate.QRCodeState;

public interface QRCodeViewModel {

    LiveData<QRCodeState> getState();

    void loadInstallmentPayment(int contract, int ciaCode, int installment);

    void loadPayment(int contract, int ciaCode, int issuance);
}
