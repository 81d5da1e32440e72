/*
 * Each with method sets a field on the shared constant and returns it, so the data stays on that
 * constant between uses. UPDATE_VALUE keeps its blocking list and REPROGRAM_SUCCESS keeps its
 * modality until they are set again.
 */
package simulationstate;

import simulationmodel.BlockingListResponse;

/** SimulateReprogramActivity's states; each constant carries the data of its last use. */
public enum SimulateReprogramState {
    LOADING, UPDATE_VALUE, REPROGRAM_SUCCESS, ERROR;

    private boolean loading;
    private BlockingListResponse blockingList;
    private String modality;

    public boolean isLoading() {
        return loading;
    }

    public SimulateReprogramState withLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public BlockingListResponse getBlockingList() {
        return blockingList;
    }

    public SimulateReprogramState withBlockingList(BlockingListResponse blockingList) {
        this.blockingList = blockingList;
        return this;
    }

    public String getModality() {
        return modality;
    }

    /**
     * Holds the modality that was passed to the successful reprogram call.
     */
    public SimulateReprogramState withModality(String modality) {
        this.modality = modality;
        return this;
    }
}
