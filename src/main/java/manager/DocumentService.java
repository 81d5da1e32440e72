/*
 * Retrofit endpoints for documents, relative to the base URL that ApiServiceFactory sets. The
 * upload sends the name as a query parameter and the file as the body, and the delete puts the id
 * in the path.
 */
package manager;

import documentmodel.DocumentData;
import documentmodel.DocumentList;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DocumentService {

    @GET("documents")
    Call<DocumentList> getDocuments();

    @POST("documents")
    Call<DocumentData> upload(@Query("name") String name, @Body RequestBody file);

    @DELETE("documents/{id}")
    Call<Void> delete(@Path("id") long id);
}
