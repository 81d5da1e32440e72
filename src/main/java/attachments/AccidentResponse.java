/*
 * Gson fills numeroAvisoSinistro from the JSON field of the same name; there is no setter.
 */
package attachments;

/** The API's answer to a registered accident: its protocol number. */
public class AccidentResponse {

    private String numeroAvisoSinistro;

    public String getNumeroAvisoSinistro() {
        return numeroAvisoSinistro;
    }
}
