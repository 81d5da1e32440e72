/*
 * Forwards the reprogram request to the repository unchanged; on success the callback gets null,
 * since the call has no response body.
 */
package confirmusecase;

import java.util.function.Consumer;

import confirmrepository.ReprogramRepository;
import core.ErrorResponse;

public class ReprogramUseCase {

    private final ReprogramRepository repository;

    public ReprogramUseCase(ReprogramRepository repository) {
        this.repository = repository;
    }

    public void execute(String contract, String installment, String modality, Consumer<Void> onSuccess, Consumer<ErrorResponse> onError) {
        repository.reprogram(contract, installment, modality, onSuccess, onError);
    }
}
