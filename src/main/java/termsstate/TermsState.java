/*
 * The with methods set a field on the shared enum constant and return it, so UPDATE_VALUE keeps
 * its flag until the next load sets it again.
 */
package termsstate;

/** TermsActivity's states; each constant carries the data of its last use. */
public enum TermsState {
    LOADING, UPDATE_VALUE, ERROR;

    private boolean loading;
    private boolean termsEnabled;

    public boolean isLoading() {
        return loading;
    }

    public TermsState withLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    public boolean isTermsEnabled() {
        return termsEnabled;
    }

    public TermsState withTermsEnabled(boolean termsEnabled) {
        this.termsEnabled = termsEnabled;
        return this;
    }
}
