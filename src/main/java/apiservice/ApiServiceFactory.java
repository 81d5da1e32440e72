/*
 * Every create call builds a fresh Retrofit with a Gson converter, so a caller that wants to reuse
 * a client keeps the returned service. The relative endpoint paths resolve against api_base_url,
 * which Retrofit rejects unless it ends in a slash.
 */
package apiservice;

import android.content.Context;

import br.com.teldelia.mobile.R;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients of the insurer's API, whose address is the api_base_url setting. Every
 * feature's service is made here.
 */
public class ApiServiceFactory {

    public static ApiService create(Context context) {
        return create(context, ApiService.class);
    }

    public static <T> T create(Context context, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
