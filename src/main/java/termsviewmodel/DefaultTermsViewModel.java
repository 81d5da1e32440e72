/*
 * Turns the terms request into states. LOADING comes first with loading true; then LOADING comes
 * with loading false, followed by UPDATE_VALUE with the flag, or by ERROR.
 */
package termsviewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import termsstate.TermsState;
import termsusecase.LoadTermsUseCase;

public class DefaultTermsViewModel extends ViewModel implements TermsViewModel {

    private final MutableLiveData<TermsState> state = new MutableLiveData<>();
    private final LoadTermsUseCase useCase;

    public DefaultTermsViewModel(LoadTermsUseCase useCase) {
        this.useCase = useCase;
    }

    @Override
    public LiveData<TermsState> getState() {
        return state;
    }

    @Override
    public void loadTerms(int contract, int installment) {
        // setValue needs the main thread, so the container must deliver its callbacks there.
        state.setValue(TermsState.LOADING.withLoading(true));
        useCase.execute(contract, installment, terms -> {
            state.setValue(TermsState.LOADING.withLoading(false));
            // Only the flag is passed on; the response object is not kept.
            state.setValue(TermsState.UPDATE_VALUE.withTermsEnabled(terms.isTermsEnabled()));
        }, error -> {
            state.setValue(TermsState.LOADING.withLoading(false));
            // The error details are dropped; ERROR carries no data.
            state.setValue(TermsState.ERROR);
        });
    }
}
