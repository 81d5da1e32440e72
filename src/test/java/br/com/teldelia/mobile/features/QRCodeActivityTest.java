/*
 * Opens the payment screen for one installment, or with ciaCode and issuance for a whole issuance,
 * and checks its layout, title, value and payment code. A PIX installment is verified by decoding
 * the drawn bitmap with ZXing and matching it to the code text. A boleto installment is verified
 * through its copy, show/hide and PDF buttons, and an unknown contract through its error dialog.
 */
package br.com.teldelia.mobile.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import br.com.teldelia.mobile.features.pdfviewer.presentation.view.PdfViewerActivity;
import br.com.teldelia.mobile.features.qrcode.presentation.view.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;

public class QRCodeActivityTest extends ScreenTest {

    /**
     * Takes extras as alternating key and value strings and returns once ll_content shows.
     */
    private QRCodeActivity openLoaded(String... extras) {
        QRCodeActivity activity = open(QRCodeActivity.class, extras(extras));
        await(() -> shown(activity, R.id.ll_content));
        return activity;
    }

    @Test
    public void pixInstallmentIsDrawnAsAQrCodeOfItsCode() throws Exception {
        QRCodeActivity activity = openLoaded("contract", "1003", "installment", "1");
        // Contract 1003, installment 1 is PIX, so the QR layout shows and l1 does not.
        assertTrue(shown(activity, R.id.ll_qrcode));
        assertFalse(shown(activity, R.id.l1));
        assertEquals(string(R.string.pagar_com_pix), text(activity, R.id.txt_title));
        assertEquals("R$ 89,90", text(activity, R.id.txt_value));

        // The cast needs the ImageView to hold a BitmapDrawable. The pixels are read as ARGB ints,
        // the form RGBLuminanceSource takes, and HybridBinarizer turns them into the black and
        // white matrix that QRCodeReader decodes.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        // The decoded text must equal the printed code, so the image and the copyable text cannot
        // differ.
        assertEquals(text(activity, R.id.txt_code), decoded);
        assertTrue(decoded.contains("pix"));
    }

    @Test
    public void boletoLineIsCopiedToggledAndOpensThePdf() {
        QRCodeActivity activity = openLoaded("contract", "1001", "installment", "2");
        assertFalse(shown(activity, R.id.ll_qrcode));
        assertEquals(string(R.string.pagar_com_boleto), text(activity, R.id.txt_title));
        assertEquals("R$ 150,00", text(activity, R.id.txt_value));
        String code = text(activity, R.id.txt_code);
        // A boleto line holds only digits, dots and spaces.
        assertTrue(code.matches("[0-9. ]+"));

        click(activity, R.id.bt_copy_cod);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Copy puts exactly the displayed line as the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // bt_info toggles txt_code: the first click hides it and the second shows it again.
        click(activity, R.id.bt_info);
        assertFalse(shown(activity, R.id.txt_code));
        click(activity, R.id.bt_info);
        assertTrue(shown(activity, R.id.txt_code));

        click(activity, R.id.bt_pdf);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF screen gets the contract as an int extra, though this screen received it as a
        // string; 0 would mean it was missing.
        assertEquals(1001, pdf.getIntExtra("contract", 0));
    }

    @Test
    public void issuancePaymentIsTheContractsOpenTotal() {
        // Without an installment extra, the value is the open total of issuance 502 of contract
        // 1002.
        QRCodeActivity activity = openLoaded("contract", "1002", "ciaCode", "1", "issuance", "502");
        assertEquals("R$ 696,11", text(activity, R.id.txt_value));
        assertTrue(shown(activity, R.id.l2));
    }

    @Test
    public void unknownContractShowsTheError() {
        // There is no wait for ll_content because loading fails; the expected error is a literal,
        // not a resource string.
        open(QRCodeActivity.class, extras("contract", "9999", "installment", "1"));
        assertEquals("Erro ao processar requisição. Por favor tente novamente", text(awaitDialog(android.R.id.message), android.R.id.message));
    }
}
