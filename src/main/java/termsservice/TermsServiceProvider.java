/*
 * Builds the TermsService through ApiServiceFactory with the given context.
 */
package termsservice;

import android.content.Context;

import apiservice.ApiServiceFactory;

public class TermsServiceProvider {

    public static TermsService create(Context context) {
        return ApiServiceFactory.create(context, TermsService.class);
    }
}
