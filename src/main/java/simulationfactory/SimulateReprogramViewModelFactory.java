/*
 * Gives ViewModelProvider a DefaultSimulateReprogramViewModel built from its simulate and
 * reprogram use cases. Both use cases are shared by every view model this factory creates.
 */
package simulationfactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import simulationusecase.ReprogramBlockingUseCase;
import simulationusecase.SimulateBlockingUseCase;
import simulationviewmodel.DefaultSimulateReprogramViewModel;

public class SimulateReprogramViewModelFactory implements ViewModelProvider.Factory {

    private final SimulateBlockingUseCase simulateUseCase;
    private final ReprogramBlockingUseCase reprogramUseCase;

    public SimulateReprogramViewModelFactory(SimulateBlockingUseCase simulateUseCase, ReprogramBlockingUseCase reprogramUseCase) {
        this.simulateUseCase = simulateUseCase;
        this.reprogramUseCase = reprogramUseCase;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked first. Class.cast throws ClassCastException when the new view
        // model is not an instance of it.
        return modelClass.cast(new DefaultSimulateReprogramViewModel(simulateUseCase, reprogramUseCase));
    }
}
