/*
 * Forwards a billing request for the contract to the repository unchanged; the callbacks arrive
 * from ActivityContext on the UI thread.
 */
package confirmusecase;

import java.util.function.Consumer;

import confirmmodel.BillingData;
import confirmrepository.ReprogramRepository;
import core.ErrorResponse;

public class BillingUseCase {

    private final ReprogramRepository repository;

    public BillingUseCase(ReprogramRepository repository) {
        this.repository = repository;
    }

    public void execute(String contract, Consumer<BillingData> onSuccess, Consumer<ErrorResponse> onError) {
        repository.getBillingData(contract, onSuccess, onError);
    }
}
