/*
 * Requests an installment's reprogram options by passing contract, installment and both callbacks
 * unchanged to the container's simulate, which enqueues the GET through ActivityContext.
 */
package simulationusecase;

import java.util.function.Consumer;

import core.ErrorResponse;
import simulationdata.DefaultSimulateDependencyContainer;
import simulationmodel.BlockingListResponse;

public class SimulateBlockingUseCase {

    private final DefaultSimulateDependencyContainer container;

    public SimulateBlockingUseCase(DefaultSimulateDependencyContainer container) {
        this.container = container;
    }

    public void execute(String contract, String installment, Consumer<BlockingListResponse> onSuccess, Consumer<ErrorResponse> onError) {
        container.simulate(contract, installment, onSuccess, onError);
    }
}
