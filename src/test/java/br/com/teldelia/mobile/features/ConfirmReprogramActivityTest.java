/*
 * Drives the reprogram confirmation screen with the extras a caller would pass, then checks two
 * things: the payment details it shows, and what the yes and no buttons do to the activity result
 * and to the installment held by the API. Each test waits for ll_content before reading views.
 * Contract 1001 is the card case and 1002 the debit case, and installment 2 of 1002 is refused
 * when yes is pressed.
 */
package br.com.teldelia.mobile.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import br.com.teldelia.mobile.features.confirm.presentation.view.ConfirmReprogramActivity;
import org.junit.Test;

public class ConfirmReprogramActivityTest extends ScreenTest {

    /**
     * Only contract, installment and modality vary; issuance, ciaCode, date and value are fixed.
     * Returns once ll_content is shown, so no assertion reads a view that is still empty.
     */
    private ConfirmReprogramActivity openLoaded(String contract, String installment, String modality) {
        ConfirmReprogramActivity activity = open(ConfirmReprogramActivity.class, extras("contract", contract, "installment", installment,
                "issuance", "501", "ciaCode", "1", "date", "12/03/2027", "value", "R$ 153,00", "modality", modality));
        await(() -> shown(activity, R.id.ll_content));
        return activity;
    }

    @Test
    public void cardContractShowsItsCardAndYesReprogramsTheInstallment() {
        ConfirmReprogramActivity activity = openLoaded("1001", "2", "CC");
        assertTrue(text(activity, R.id.txt_new_data).contains("12/03/2027, com o valor R$ 153,00"));
        assertEquals("CARTÃO DE CRÉDITO", text(activity, R.id.txt_current_payment));
        assertEquals("CPF: 123.456.789-09", text(activity, R.id.txt_a));
        assertEquals("BANDEIRA: VISA", text(activity, R.id.txt_c));
        assertEquals("NÚMERO: xxxx-xxxx-xxxx-4321", text(activity, R.id.txt_d));
        assertEquals("VALIDADE: 08/2029", text(activity, R.id.txt_e));

        // Yes must do two things: finish with RESULT_OK, and change the API so the installment
        // becomes REPROGRAMMED and keeps the modality that was passed in.
        click(activity, R.id.bt_yes);
        // The screen finishes only after the reprogram completes, so the result is read after
        // waiting for isFinishing rather than straight after the click.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("REPROGRAMMED", api.installment(1001, 2).get("status").getAsString());
        assertEquals("CC", api.installment(1001, 2).get("modality").getAsString());
    }

    @Test
    public void debitContractShowsItsAccount() {
        ConfirmReprogramActivity activity = openLoaded("1002", "1", "DC");
        assertEquals("DÉBITO EM CONTA", text(activity, R.id.txt_current_payment));
        assertEquals("BANCO DO BRASIL", text(activity, R.id.txt_a));
        assertEquals("CONTA: 12345-6", text(activity, R.id.txt_b));
        // A debit contract leaves this field empty instead of hiding it.
        assertEquals("", text(activity, R.id.txt_d));
    }

    @Test
    public void refusedReprogramShowsTheErrorAndStays() {
        ConfirmReprogramActivity activity = openLoaded("1002", "2", "DC");
        click(activity, R.id.bt_yes);
        assertEquals(string(R.string.text_error_change_payment), text(awaitDialog(android.R.id.message), android.R.id.message));
        // A refusal shows text_error_change_payment in a dialog, and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noClosesWithOkAndChangesNothing() {
        ConfirmReprogramActivity activity = openLoaded("1001", "2", "CC");
        // No finishes at once, with no wait, and returns RESULT_OK just as yes does, yet the
        // installment stays OPEN. The result code alone therefore does not tell yes from no.
        click(activity, R.id.bt_no);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OPEN", api.installment(1001, 2).get("status").getAsString());
    }
}
