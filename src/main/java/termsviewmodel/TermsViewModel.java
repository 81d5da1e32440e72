/*
 * What the terms screen observes, and the load it can start.
 */
package termsviewmodel;

import androidx.lifecycle.LiveData;

import termsstate.TermsState;

public interface TermsViewModel {

    LiveData<TermsState> getState();

    void loadTerms(int contract, int installment);
}
