/*
 * Declares the contract endpoints for Retrofit. @Path values fill the braces and @Query values are
 * appended, so getPayment(10, 3, 2) requests contracts/10/payment?ciaCode=3&issuance=2 against the
 * base URL.
 */
package apiservice;

import pdfmodel.PdfResult;
import qrcodemodel.PaymentData;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("contracts/{contract}/pdf")
    Call<PdfResult> getPdf(@Path("contract") int contract);

    @GET("contracts/{contract}/installments/{installment}/payment")
    Call<PaymentData> getInstallmentPayment(@Path("contract") int contract, @Path("installment") int installment, @Query("ciaCode") int ciaCode);

    @GET("contracts/{contract}/payment")
    Call<PaymentData> getPayment(@Path("contract") int contract, @Query("ciaCode") int ciaCode, @Query("issuance") int issuance);
}
