/*
 * Adds the simulation request to ReprogramRepository. The same service is passed to the
 * superclass, which works because SimulationService extends ConfirmService.
 */
package simulationdata;

import java.util.function.Consumer;

import confirmrepository.ReprogramRepository;
import core.ActivityContext;
import core.ErrorResponse;
import simulationmodel.BlockingListResponse;
import simulationservice.SimulationService;

/** The simulation of an installment, and the same reprogram as the confirmation screen's. */
public class DefaultSimulateDependencyContainer extends ReprogramRepository {

    private final SimulationService service;

    public DefaultSimulateDependencyContainer(SimulationService service, ActivityContext activityContext) {
        super(service, activityContext);
        this.service = service;
    }

    public void simulate(String contract, String installment, Consumer<BlockingListResponse> onSuccess, Consumer<ErrorResponse> onError) {
        // activityContext is the field inherited from ReprogramRepository. The answer or the error
        // goes to the matching callback.
        activityContext.enqueue(service.simulate(contract, installment), onSuccess, onError);
    }
}
