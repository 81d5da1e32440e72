/*
 * Retrofit GET for an installment's terms; both numbers go into the path as given.
 */
package termsservice;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import termsmodel.TermsResponse;

public interface TermsService {

    @GET("contracts/{contract}/installments/{installment}/terms")
    Call<TermsResponse> loadTerms(@Path("contract") int contract, @Path("installment") int installment);
}
