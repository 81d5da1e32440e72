/*
 * The confirm screen's view model: the screen observes its state and starts the two requests.
 */
package confirmviewmodel;

import androidx.lifecycle.LiveData;

import confirmstate.ConfirmReprogramState;

public interface ConfirmReprogramViewModel {

    LiveData<ConfirmReprogramState> getState();

    void loadBillingData(String contract);

    void confirmReprogram(String contract, String installment, String modality);
}
