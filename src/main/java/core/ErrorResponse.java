/*
 * ActivityContext builds these: NO_CONNECTION for a failed call and, through from, REFUSED for an
 * HTTP error.
 */
package core;

import com.google.gson.Gson;

import retrofit2.Response;

/**
 * Why an API call failed: no connection (type 1), or the API's refusal with its message (type 2).
 */
public class ErrorResponse {

    public static final int NO_CONNECTION = 1;
    public static final int REFUSED = 2;

    private int type;
    private String message;

    public ErrorResponse(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /** Reads the API's {"message": ...} body; any other body keeps the HTTP status text. */
    static ErrorResponse from(Response<?> response) {
        ErrorResponse error;
        try {
            // Reading or parsing the error body may throw; any such failure is treated as having
            // no parsed message.
            error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
        } catch (Exception e) {
            error = null;
        }
        if (error == null || error.message == null) {
            error = new ErrorResponse(REFUSED, response.message());
        }
        // The type is forced even for a parsed body, so {"type":1,"message":"m"} still gives type
        // 2 with message m.
        error.type = REFUSED;
        return error;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
