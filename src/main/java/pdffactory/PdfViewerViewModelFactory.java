/*
 * Gives ViewModelProvider a PdfViewerViewModelImpl built around the one PdfUseCase this factory
 * holds.
 */
package pdffactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import pdfusecase.PdfUseCase;
import pdfviewmodel.PdfViewerViewModelImpl;

public class PdfViewerViewModelFactory implements ViewModelProvider.Factory {

    private final PdfUseCase pdfUseCase;

    public PdfViewerViewModelFactory(PdfUseCase pdfUseCase) {
        this.pdfUseCase = pdfUseCase;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked first. Class.cast throws ClassCastException when modelClass is
        // neither PdfViewerViewModelImpl nor one of its supertypes.
        return modelClass.cast(new PdfViewerViewModelImpl(pdfUseCase));
    }
}
