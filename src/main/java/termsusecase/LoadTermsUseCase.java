/*
 * Loads an installment's terms by passing contract, installment and both callbacks unchanged to
 * DefaultTermsDependencyContainer.loadTerms; the view model turns the answer into states.
 */
package termsusecase;

import java.util.function.Consumer;

import core.ErrorResponse;
import termsdata.DefaultTermsDependencyContainer;
import termsmodel.TermsResponse;

public class LoadTermsUseCase {

    private final DefaultTermsDependencyContainer container;

    public LoadTermsUseCase(DefaultTermsDependencyContainer container) {
        this.container = container;
    }

    public void execute(int contract, int installment, Consumer<TermsResponse> onSuccess, Consumer<ErrorResponse> onError) {
        container.loadTerms(contract, installment, onSuccess, onError);
    }
}
