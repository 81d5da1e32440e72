/*
 * Adds the simulation GET to ConfirmService's endpoints, so one service instance also serves
 * ReprogramRepository. Contract and installment go into the path as strings.
 */
package simulationservice;

import confirmservice.ConfirmService;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import simulationmodel.BlockingListResponse;

/** The simulation of an installment's reprogram, beside the reprogram itself. */
public interface SimulationService extends ConfirmService {

    @GET("contracts/{contract}/installments/{installment}/simulation")
    Call<BlockingListResponse> simulate(@Path("contract") String contract, @Path("installment") String installment);
}
