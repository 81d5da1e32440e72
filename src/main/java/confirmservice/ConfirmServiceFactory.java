/*
 * Builds the ConfirmService with the shared base URL and converter.
 */
package confirmservice;

import android.content.Context;

import apiservice.ApiServiceFactory;

public class ConfirmServiceFactory {

    public static ConfirmService create(Context context) {
        return ApiServiceFactory.create(context, ConfirmService.class);
    }
}
