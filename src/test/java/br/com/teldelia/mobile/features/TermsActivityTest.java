/*
 * Tests the terms screen that begins the reprogram flow, and in the last two tests the whole chain
 * through the simulation, confirmation and QR code screens. A started activity is not run by
 * Robolectric on its own, so each chained step opens the next screen from the intent the previous
 * one started. Results are handed back by hand with passResult, child before parent. The
 * installment stored by the API after the chain is the final check.
 */
package br.com.teldelia.mobile.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import br.com.teldelia.mobile.features.confirm.presentation.view.ConfirmReprogramActivity;
import br.com.teldelia.mobile.features.qrcode.presentation.view.QRCodeActivity;
import br.com.teldelia.mobile.features.simulation.presentation.view.SimulateReprogramActivity;
import br.com.teldelia.mobile.features.terms.presentation.view.TermsActivity;
import org.junit.Test;

public class TermsActivityTest extends ScreenTest {

    /**
     * Waits for the progress bar to go rather than for content, because an unknown contract still
     * has to reach its error dialog.
     */
    private TermsActivity openLoaded(String contract, String installment) {
        TermsActivity activity = open(TermsActivity.class, extras("contract", contract, "issuance", "501", "ciaCode", "1",
                "installment", installment, "numberPolicy", "0101001"));
        await(() -> !shown(activity, R.id.progress_bar));
        return activity;
    }

    /** Checks the terms and returns the simulation that the button starts. */
    private Intent accept(TermsActivity activity) {
        CheckBox box = activity.findViewById(R.id.cb_confirm_term);
        // The box must start enabled and the button disabled. If checking the box did not enable
        // the button, the click starts nothing and this returns null.
        assertTrue(box.isEnabled());
        assertFalse(activity.findViewById(R.id.bt_confirm_terms).isEnabled());
        box.setChecked(true);
        click(activity, R.id.bt_confirm_terms);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Delivers a finished child's result code and data to the parent for the intent that started
     * the child. The child must already be finishing, so its result is final.
     */
    private static <A extends Activity> void passResult(A child, Activity parent, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void openInstallmentEnablesTheBoxWhichEnablesTheSimulation() {
        Intent simulation = accept(openLoaded("1001", "2"));
        assertEquals(SimulateReprogramActivity.class.getName(), simulation.getComponent().getClassName());
        // The simulation receives contract, installment and numberPolicy as the same strings the
        // terms screen got.
        assertEquals("1001", simulation.getStringExtra("contract"));
        assertEquals("2", simulation.getStringExtra("installment"));
        assertEquals("0101001", simulation.getStringExtra("numberPolicy"));
    }

    @Test
    public void reprogrammedInstallmentKeepsTheBoxDisabled() {
        // Installment 2 of 1002 is already reprogrammed, so the box stays disabled and the terms
        // cannot be accepted.
        assertFalse(openLoaded("1002", "2").findViewById(R.id.cb_confirm_term).isEnabled());
    }

    @Test
    public void unknownContractShowsTheError() {
        openLoaded("9999", "1");
        assertEquals(string(R.string.text_error_change_payment), text(awaitDialog(android.R.id.message), android.R.id.message));
    }

    @Test
    public void cardFlowClosesEveryScreenAndMovesTheInstallment() {
        TermsActivity terms = openLoaded("1001", "3");
        Intent toSimulation = accept(terms);
        SimulateReprogramActivity simulation = open(SimulateReprogramActivity.class, toSimulation);
        await(() -> shown(simulation, R.id.ll_simulate_2));
        click(simulation, R.id.bt_change_bank_data);
        Intent toConfirm = shadowOf(simulation).getNextStartedActivity();
        ConfirmReprogramActivity confirm = open(ConfirmReprogramActivity.class, toConfirm);
        await(() -> shown(confirm, R.id.ll_content));
        click(confirm, R.id.bt_yes);
        // Confirm finishes only after its API call, hence the wait.
        await(confirm::isFinishing);

        // Results go back innermost first: confirm's OK makes the simulation finish, and only then
        // does the simulation have a result to hand to terms.
        passResult(confirm, simulation, toConfirm);
        passResult(simulation, terms, toSimulation);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The API stores dueDate with dashes, not the slashes shown on screen.
        assertEquals("09-04-2027", api.installment(1001, 3).get("dueDate").getAsString());
    }

    @Test
    public void boletoFlowShowsTheNewBoleto() {
        TermsActivity terms = openLoaded("1002", "3");
        SimulateReprogramActivity simulation = open(SimulateReprogramActivity.class, accept(terms));
        await(() -> shown(simulation, R.id.ll_simulate_1));
        click(simulation, R.id.bt_change_bank_data_1);
        await(() -> shadowOf(simulation).peekNextStartedActivity() != null);
        QRCodeActivity qrCode = open(QRCodeActivity.class, shadowOf(simulation).getNextStartedActivity());
        await(() -> shown(qrCode, R.id.ll_content));
        assertEquals(string(R.string.pagar_com_boleto), text(qrCode, R.id.txt_title));
        // The value read here is that of the new boleto, after the boleto path reprogrammed
        // installment 3 of 1002.
        assertEquals("R$ 235,11", text(qrCode, R.id.txt_value));
    }
}
