/*
 * Turns the two use cases into a stream of ConfirmReprogramState values. Every request first posts
 * LOADING with the flag on; its outcome then posts LOADING with the flag off, followed by the
 * result state. The callbacks arrive on the UI thread, which setValue requires.
 */
package confirmviewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import confirmstate.ConfirmReprogramState;
import confirmusecase.BillingUseCase;
import confirmusecase.ReprogramUseCase;
import core.ErrorResponse;

public class ConfirmReprogramViewModelImpl extends ViewModel implements ConfirmReprogramViewModel {

    private final MutableLiveData<ConfirmReprogramState> state = new MutableLiveData<>();
    private final ReprogramUseCase reprogramUseCase;
    private final BillingUseCase billingUseCase;

    public ConfirmReprogramViewModelImpl(ReprogramUseCase reprogramUseCase, BillingUseCase billingUseCase) {
        this.reprogramUseCase = reprogramUseCase;
        this.billingUseCase = billingUseCase;
    }

    @Override
    public LiveData<ConfirmReprogramState> getState() {
        return state;
    }

    @Override
    public void loadBillingData(String contract) {
        state.setValue(ConfirmReprogramState.LOADING.withLoading(true));
        billingUseCase.execute(contract, billingData -> {
            // Two setValue calls in a row reach active observers one after the other, so the
            // screen sees loading end before it gets the data.
            state.setValue(ConfirmReprogramState.LOADING.withLoading(false));
            state.setValue(ConfirmReprogramState.BILLING_DATA.withBillingData(billingData));
        }, this::showError);
    }

    @Override
    public void confirmReprogram(String contract, String installment, String modality) {
        state.setValue(ConfirmReprogramState.LOADING.withLoading(true));
        reprogramUseCase.execute(contract, installment, modality, result -> {
            state.setValue(ConfirmReprogramState.LOADING.withLoading(false));
            state.setValue(ConfirmReprogramState.REPROGRAM_SUCCESS);
        }, this::showError);
    }

    /**
     * Only ERROR is posted; the ErrorResponse's type and message are not passed on.
     */
    private void showError(ErrorResponse error) {
        state.setValue(ConfirmReprogramState.LOADING.withLoading(false));
        state.setValue(ConfirmReprogramState.ERROR);
    }
}
