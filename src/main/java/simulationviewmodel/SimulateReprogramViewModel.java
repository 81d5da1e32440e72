/*
 * What the reprogram screen observes, and its two actions: listing the options and applying one by
 * its modality.
 */
package simulationviewmodel;

import androidx.lifecycle.LiveData;

import simulationstate.SimulateReprogramState;

public interface SimulateReprogramViewModel {

    LiveData<SimulateReprogramState> getState();

    void simulate(String contract, String installment);

    void reprogram(String contract, String installment, String modality);
}
