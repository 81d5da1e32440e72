/*
 * What the PDF screen observes, and the one load it can start.
 */
package pdfviewmodel;

import androidx.lifecycle.LiveData;

import pdfstate.PdfViewerState;

public interface PdfViewerViewModel {

    LiveData<PdfViewerState> getState();

    void loadPdf(int contract);
}
