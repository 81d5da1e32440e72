/*
 * The answer of the terms request; its flag is read through isTermsEnabled().
 */
package termsmodel;

/** Whether the terms of an installment's reprogram may be accepted. */
public class TermsResponse {

    private boolean termsEnabled;

    public boolean isTermsEnabled() {
        return termsEnabled;
    }
}
