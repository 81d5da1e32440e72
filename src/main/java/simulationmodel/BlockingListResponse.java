/*
 * Wraps the list of options that the simulation request returns.
 */
package simulationmodel;

import java.util.List;

/** The reprogram options of an installment. */
public class BlockingListResponse {

    private List<BlockingItem> items;

    public List<BlockingItem> getItems() {
        return items;
    }
}
