/*
 * register posts the report as JSON; upload posts a raw file body to the protocol's files path,
 * with the file name as a query.
 */
package attachments;

import accident.AccidentReport;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccidentService {

    @POST("accidents")
    Call<AccidentResponse> register(@Body AccidentReport accident);

    @POST("accidents/{protocol}/files")
    Call<Void> upload(@Path("protocol") String protocol, @Query("name") String name, @Body RequestBody file);
}
