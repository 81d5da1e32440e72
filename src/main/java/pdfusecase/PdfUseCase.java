/*
 * Fetches a contract's PDF by passing the contract and both callbacks unchanged to
 * ApiRepository.getPdf; the repository decides when the callbacks run.
 */
package pdfusecase;

import java.util.function.Consumer;

import apirepository.ApiRepository;
import core.ErrorResponse;
import pdfmodel.PdfResult;

public class PdfUseCase {

    private final ApiRepository repository;

    public PdfUseCase(ApiRepository repository) {
        this.repository = repository;
    }

    public void execute(int contract, Consumer<PdfResult> onSuccess, Consumer<ErrorResponse> onError) {
        repository.getPdf(contract, onSuccess, onError);
    }
}
