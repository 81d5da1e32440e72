/*
 * ViewModelProvider calls create to build the confirm view model from the two use cases given
 * here. Whatever class is requested, it builds ConfirmReprogramViewModelImpl, so Class.cast throws
 * ClassCastException for any class that is not a supertype of it.
 */
package confirmfactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import confirmusecase.BillingUseCase;
import confirmusecase.ReprogramUseCase;
import confirmviewmodel.ConfirmReprogramViewModelImpl;

public class ConfirmReprogramViewModelFactory implements ViewModelProvider.Factory {

    private final ReprogramUseCase reprogramUseCase;
    private final BillingUseCase billingUseCase;

    public ConfirmReprogramViewModelFactory(ReprogramUseCase reprogramUseCase, BillingUseCase billingUseCase) {
        this.reprogramUseCase = reprogramUseCase;
        this.billingUseCase = billingUseCase;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass.cast(new ConfirmReprogramViewModelImpl(reprogramUseCase, billingUseCase));
    }
}
