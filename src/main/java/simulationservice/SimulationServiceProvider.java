/*
 * Builds the SimulationService through ApiServiceFactory with the given context.
 */
package simulationservice;

import android.content.Context;

import apiservice.ApiServiceFactory;

public class SimulationServiceProvider {

    public static SimulationService create(Context context) {
        return ApiServiceFactory.create(context, SimulationService.class);
    }
}
