/*
 * Turns the PDF request into states. LOADING comes first with loading true; then LOADING comes
 * with loading false, followed by LOAD_PDF or ERROR.
 */
package pdfviewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import pdfstate.PdfViewerState;
import pdfusecase.PdfUseCase;

public class PdfViewerViewModelImpl extends ViewModel implements PdfViewerViewModel {

    private final MutableLiveData<PdfViewerState> state = new MutableLiveData<>();
    private final PdfUseCase pdfUseCase;

    public PdfViewerViewModelImpl(PdfUseCase pdfUseCase) {
        this.pdfUseCase = pdfUseCase;
    }

    @Override
    public LiveData<PdfViewerState> getState() {
        return state;
    }

    @Override
    public void loadPdf(int contract) {
        // MutableLiveData.setValue must run on the main thread, so the use case's callbacks have
        // to arrive there as well.
        state.setValue(PdfViewerState.LOADING.withLoading(true));
        pdfUseCase.execute(contract, pdfResult -> {
            // Loading is switched off before the result state is set. An observer that becomes
            // active later sees only the last value.
            state.setValue(PdfViewerState.LOADING.withLoading(false));
            state.setValue(PdfViewerState.LOAD_PDF.withPdfResult(pdfResult));
        }, error -> {
            state.setValue(PdfViewerState.LOADING.withLoading(false));
            // The error itself is dropped; ERROR carries no data.
            state.setValue(PdfViewerState.ERROR);
        });
    }
}
