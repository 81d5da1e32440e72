/*
 * Reprograms an installment to the chosen modality by passing everything unchanged to the
 * container's reprogram, which it inherits from ReprogramRepository. onSuccess receives a Void, so
 * only the call itself matters.
 */
package simulationusecase;

import java.util.function.Consumer;

import core.ErrorResponse;
import simulationdata.DefaultSimulateDependencyContainer;

public class ReprogramBlockingUseCase {

    private final DefaultSimulateDependencyContainer container;

    public ReprogramBlockingUseCase(DefaultSimulateDependencyContainer container) {
        this.container = container;
    }

    public void execute(String contract, String installment, String modality, Consumer<Void> onSuccess, Consumer<ErrorResponse> onError) {
        container.reprogram(contract, installment, modality, onSuccess, onError);
    }
}
