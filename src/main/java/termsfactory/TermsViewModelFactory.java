/*
 * Gives ViewModelProvider a DefaultTermsViewModel holding the factory's one LoadTermsUseCase.
 * Class.cast throws ClassCastException if modelClass does not match.
 */
package termsfactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import termsusecase.LoadTermsUseCase;
import termsviewmodel.DefaultTermsViewModel;

public class TermsViewModelFactory implements ViewModelProvider.Factory {

    private final LoadTermsUseCase useCase;

    public TermsViewModelFactory(LoadTermsUseCase useCase) {
        this.useCase = useCase;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass.cast(new DefaultTermsViewModel(useCase));
    }
}
