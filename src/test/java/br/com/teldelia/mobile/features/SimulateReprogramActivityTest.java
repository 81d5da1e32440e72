/*
 * Exercises the reprogram simulation screen, which shows the new due date and value and offers a
 * card option and a boleto option. The card option only starts the confirmation screen with the
 * simulated data and leaves the API untouched; when that screen answers OK, the simulation
 * finishes with RESULT_OK too. The boleto option reprograms at once and then starts the QR code
 * screen. A blocked installment hides the options behind an error dialog whose button closes the
 * screen.
 */
package br.com.teldelia.mobile.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import br.com.teldelia.mobile.features.confirm.presentation.view.ConfirmReprogramActivity;
import br.com.teldelia.mobile.features.qrcode.presentation.view.QRCodeActivity;
import br.com.teldelia.mobile.features.simulation.presentation.view.SimulateReprogramActivity;
import org.junit.Test;

public class SimulateReprogramActivityTest extends ScreenTest {

    /**
     * numberPolicy is passed because the card option shows it as its description. ll_content
     * showing marks the end of loading.
     */
    private SimulateReprogramActivity openLoaded(String contract, String installment) {
        SimulateReprogramActivity activity = open(SimulateReprogramActivity.class, extras("contract", contract, "installment", installment,
                "issuance", "501", "ciaCode", "1", "numberPolicy", "0101001"));
        await(() -> shown(activity, R.id.ll_content));
        return activity;
    }

    @Test
    public void openInstallmentOffersBothOptionsAndCardGoesToConfirm() {
        SimulateReprogramActivity activity = openLoaded("1001", "2");
        // Installment 2 of 1001 offers both options. The boleto button carries its own label and
        // description, while the general txt_description stays hidden.
        assertTrue(shown(activity, R.id.ll_simulate_2) && shown(activity, R.id.ll_simulate_1));
        assertEquals("Cartão de Crédito", text(activity, R.id.txt_title_change_bank_data));
        assertEquals("0101001", text(activity, R.id.txt_description_change_bank_data));
        assertEquals("12/03/2027", text(activity, R.id.new_date));
        assertEquals("R$ 153,00", text(activity, R.id.new_value));
        assertFalse(shown(activity, R.id.txt_description));
        assertEquals("Reprogramar Boleto Bancário", text(activity, R.id.bt_change_bank_data_1));
        assertTrue(shown(activity, R.id.txt_description_1));

        click(activity, R.id.bt_change_bank_data);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmReprogramActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation gets the CC modality plus the simulated date and value as strings,
        // under the same keys ConfirmReprogramActivityTest passes by hand.
        assertEquals("CC", confirm.getStringExtra("modality"));
        assertEquals("12/03/2027", confirm.getStringExtra("date"));
        assertEquals("R$ 153,00", confirm.getStringExtra("value"));
        assertEquals("2", confirm.getStringExtra("installment"));
        // Starting the confirmation has not reprogrammed anything yet.
        assertEquals("OPEN", api.installment(1001, 2).get("status").getAsString());

        // receiveResult delivers the confirmation's OK to the simulation, which must then finish
        // with RESULT_OK so the OK can travel further back.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void boletoReprogramsAtOnceAndOpensTheQrCode() {
        SimulateReprogramActivity activity = openLoaded("1002", "1");
        click(activity, R.id.bt_change_bank_data_1);
        // The boleto path calls the API before starting the QR screen, so the test polls with
        // peek, which leaves the intent in place for the get below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent qrCode = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qrCode.getComponent().getClassName());
        assertEquals("1", qrCode.getStringExtra("installment"));
        // The boleto choice is stored with modality FB.
        assertEquals("FB", api.installment(1002, 1).get("modality").getAsString());
        assertEquals("REPROGRAMMED", api.installment(1002, 1).get("status").getAsString());
    }

    @Test
    public void blockedInstallmentShowsTheDialogThatCloses() {
        SimulateReprogramActivity activity = openLoaded("1002", "2");
        // Installment 2 of 1002 never shows the options. button1 is the dialog's positive button,
        // and it finishes the screen.
        assertFalse(shown(activity, R.id.ll_simulate_2));
        AlertDialog dialog = (AlertDialog) awaitDialog(android.R.id.message);
        assertEquals(string(R.string.text_error_change_payment), text(dialog, android.R.id.message));
        click(dialog, android.R.id.button1);
        assertTrue(activity.isFinishing());
    }
}
