/*
 * Runs the two steps of reprogramming an installment, the simulation and then the reprogram to a
 * chosen modality, and reports both through one state LiveData. Each step sets LOADING with
 * loading true. On its answer it sets LOADING with loading false, followed by its own result state
 * or ERROR. Both steps share the same error handler.
 */
package simulationviewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.ErrorResponse;
import simulationstate.SimulateReprogramState;
import simulationusecase.ReprogramBlockingUseCase;
import simulationusecase.SimulateBlockingUseCase;

public class DefaultSimulateReprogramViewModel extends ViewModel implements SimulateReprogramViewModel {

    private final MutableLiveData<SimulateReprogramState> state = new MutableLiveData<>();
    private final SimulateBlockingUseCase simulateUseCase;
    private final ReprogramBlockingUseCase reprogramUseCase;

    public DefaultSimulateReprogramViewModel(SimulateBlockingUseCase simulateUseCase, ReprogramBlockingUseCase reprogramUseCase) {
        this.simulateUseCase = simulateUseCase;
        this.reprogramUseCase = reprogramUseCase;
    }

    @Override
    public LiveData<SimulateReprogramState> getState() {
        return state;
    }

    @Override
    public void simulate(String contract, String installment) {
        // setValue requires the main thread, so the container's callbacks have to be delivered
        // there.
        state.setValue(SimulateReprogramState.LOADING.withLoading(true));
        simulateUseCase.execute(contract, installment, blockingList -> {
            state.setValue(SimulateReprogramState.LOADING.withLoading(false));
            state.setValue(SimulateReprogramState.UPDATE_VALUE.withBlockingList(blockingList));
        }, this::showError);
    }

    @Override
    public void reprogram(String contract, String installment, String modality) {
        state.setValue(SimulateReprogramState.LOADING.withLoading(true));
        // The Void result is ignored; the modality comes from this call, not from the answer.
        reprogramUseCase.execute(contract, installment, modality, result -> {
            state.setValue(SimulateReprogramState.LOADING.withLoading(false));
            // Example: reprogram("123", "4", m) ends with REPROGRAM_SUCCESS carrying m.
            state.setValue(SimulateReprogramState.REPROGRAM_SUCCESS.withModality(modality));
        }, this::showError);
    }

    private void showError(ErrorResponse error) {
        state.setValue(SimulateReprogramState.LOADING.withLoading(false));
        // The error is dropped, so ERROR looks the same after a failed simulation as after a
        // failed reprogram.
        state.setValue(SimulateReprogramState.ERROR);
    }
}
