/*
 * Checks that the PDF viewer loads the document for the int contract extra and hides its progress
 * bar. Sharing must go through a chooser as a content URI whose bytes are a PDF naming the
 * contract. A contract the API refuses leaves nothing to share.
 */
package br.com.teldelia.mobile.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import br.com.teldelia.mobile.features.pdfviewer.presentation.view.PdfViewerActivity;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class PdfViewerActivityTest extends ScreenTest {

    @Test
    public void showsTheContractsPdfAndSharesIt() throws Exception {
        PdfViewerActivity activity = open(PdfViewerActivity.class, new Intent().putExtra("contract", 1001));
        await(() -> shown(activity, R.id.ll_content));
        assertFalse(shown(activity, R.id.progress_bar));

        // Share wraps an application/pdf intent in ACTION_CHOOSER with the file as EXTRA_STREAM,
        // so the test reads the bytes back through the content resolver.
        click(activity, R.id.btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri pdfUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdfUri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(pdfUri)) {
            // ISO_8859_1 maps every byte to one char, so binary PDF content survives and the
            // header, contract number and trailer can be searched as text.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("1001") && pdf.trim().endsWith("%%EOF"));
        }
    }

    @Test
    public void refusedContractLoadsNothingToShare() {
        PdfViewerActivity activity = open(PdfViewerActivity.class, new Intent().putExtra("contract", 9999));
        // Waits for the progress bar to go, since ll_content is not expected to show for a refused
        // contract.
        await(() -> !shown(activity, R.id.progress_bar));
        click(activity, R.id.btn_share);
        // With no document loaded, share starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
