/*
 * The API's PDF answer; it has a getter and no setter.
 */
package pdfmodel;

/** A contract's PDF, as Base64. */
public class PdfResult {

    private String base64;

    public String getBase64() {
        return base64;
    }
}
