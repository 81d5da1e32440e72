/*
 * The payment answer read from the API; it has getters only.
 */
package qrcodemodel;

/** How to pay: a Pix code or a boleto line, and the value as text. */
public class PaymentData {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
