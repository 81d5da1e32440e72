/*
 * Each enqueue ends in exactly one callback: onSuccess for a successful response, and onError for
 * an HTTP error or a failed call.
 */
package core;

import android.app.Activity;

import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen that a repository works for. It runs the repository's API calls and hands each
 * answer, or the error, back on the screen's UI thread.
 */
public class ActivityContext {

    private final Activity activity;

    public ActivityContext(Activity activity) {
        this.activity = activity;
    }

    public <T> void enqueue(Call<T> call, Consumer<T> onSuccess, Consumer<ErrorResponse> onError) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Successful means a 2xx status; for a Call<Void> the body is null.
                if (response.isSuccessful()) {
                    activity.runOnUiThread(() -> onSuccess.accept(response.body()));
                } else {
                    // The error body is read here, before posting, on the thread that received the
                    // response.
                    ErrorResponse error = ErrorResponse.from(response);
                    activity.runOnUiThread(() -> onError.accept(error));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // Every throwable, whether from the network or not, is reported as NO_CONNECTION
                // with its message.
                ErrorResponse error = new ErrorResponse(ErrorResponse.NO_CONNECTION, throwable.getMessage());
                activity.runOnUiThread(() -> onError.accept(error));
            }
        });
    }
}
