/*
 * Retrofit endpoints for the confirm screen. contract and installment are strings placed straight
 * into the path, so reprogram("10", "3", m) posts with no body to
 * contracts/10/installments/3/reprogram?modality=m.
 */
package confirmservice;

import confirmmodel.BillingData;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConfirmService {

    @GET("contracts/{contract}/billing")
    Call<BillingData> getBillingData(@Path("contract") String contract);

    /** Moves the installment to the new date and value of the modality; refused when blocked. */
    @POST("contracts/{contract}/installments/{installment}/reprogram")
    Call<Void> reprogram(@Path("contract") String contract, @Path("installment") String installment, @Query("modality") String modality);
}
