/*
 * Enum constants are single shared objects. The with methods change that constant for everyone who
 * holds it and return it, so a call can be passed straight to setValue.
 */
package pdfstate;

import pdfmodel.PdfResult;

/** PdfViewerActivity's states; each constant carries the data of its last use. */
public enum PdfViewerState {
    LOADING, LOAD_PDF, ERROR;

    private boolean loading;
    private PdfResult pdfResult;

    public boolean isLoading() {
        return loading;
    }

    /**
     * The value stays until the next withLoading call on this constant.
     */
    public PdfViewerState withLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public PdfResult getPdfResult() {
        return pdfResult;
    }

    public PdfViewerState withPdfResult(PdfResult pdfResult) {
        this.pdfResult = pdfResult;
        return this;
    }
}
