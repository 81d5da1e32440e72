/*
 * Tests the document upload screen. Documents load from the API into a grid, picked photos are
 * added to it, and send, delete, help and contact actions act on them. Every test starts with all
 * permissions granted and opens the screen by waiting for ll_content. The API starts with two
 * documents, so the counts are relative to that: three after one pick, one after a delete, and
 * five after three picks, which blocks a further photo.
 */
package br.com.teldelia.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import documentmodel.DocumentData;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

public class DocumentsTest extends ScreenTest {

    /**
     * Runs before each test, so every screen opens with permissions granted unless a test denies
     * one afterwards.
     */
    @Before
    public void grant() {
        grantAll();
    }

    private Documents openLoaded() {
        Documents activity = open(Documents.class, new Intent());
        await(() -> shown(activity, R.id.ll_content));
        return activity;
    }

    private static GridView grid(Documents activity) {
        return activity.findViewById(R.id.documents_grid_view);
    }

    private static String messageOf(Dialog dialog) {
        return text(dialog, R.id.tv_dialog_message);
    }

    @Test
    public void pickedPhotoIsSentAndReloadedFromTheApi() throws Exception {
        Documents activity = openLoaded();
        assertEquals(2, grid(activity).getCount());
        String size = text(activity, R.id.tv_photo_size);
        click(activity, R.id.iv_photo);
        pick(activity, image());
        // One pick adds a third cell and changes the photo size text.
        assertEquals(3, grid(activity).getCount());
        assertNotEquals(size, text(activity, R.id.tv_photo_size));

        click(activity, R.id.bt_send);
        // Success comes in a dialog holding tv_message_documents, and its ok button reloads the
        // screen from the API.
        Dialog result = awaitDialog(R.id.tv_message_documents);
        assertEquals(string(R.string.success_upload_document), text(result, R.id.tv_message_documents));
        assertEquals(3, api.documents().size());
        click(result, R.id.iv_ok);
        await(() -> shown(activity, R.id.ll_content));
        // After the reload the third item has a null path, so it is no longer the picked local
        // file.
        assertNull(((DocumentData) grid(activity).getAdapter().getItem(2)).getPath());
    }

    @Test
    public void selectedDocumentIsDeletedFromTheApi() {
        Documents activity = openLoaded();
        assertFalse(shown(activity, R.id.iv_delete));
        // Item 0 is selected by clicking the view the adapter builds for it, and selecting it
        // reveals iv_delete.
        grid(activity).getAdapter().getView(0, null, grid(activity)).performClick();
        assertTrue(shown(activity, R.id.iv_delete));
        click(activity, R.id.iv_delete);
        assertEquals(string(R.string.success_delete_document), text(awaitDialog(R.id.tv_message_documents), R.id.tv_message_documents));
        assertEquals(1, api.documents().size());
        // Deleting item 0 leaves only the other document in the API.
        assertEquals("comprovante_residencia.png", api.documents().get(0).get("name").getAsString());
    }

    @Test
    public void sixthDocumentIsRefused() throws Exception {
        Documents activity = openLoaded();
        // Two loaded documents plus three picked ones make five, so the next photo click starts no
        // picker and shows photo_error_five.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.iv_photo);
            pick(activity, image());
        }
        click(activity, R.id.iv_photo);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(string(R.string.photo_error_five), messageOf(awaitDialog(R.id.tv_ok)));
    }

    @Test
    public void sendingNothingShowsTheMessage() {
        api.documents().clear();
        Documents activity = openLoaded();
        click(activity, R.id.bt_send);
        assertEquals(string(R.string.none_picture_error), messageOf(awaitDialog(R.id.tv_ok)));
    }

    @Test
    public void fileThatIsNoImageIsRefusedWithTheApisMessage() throws Exception {
        Documents activity = openLoaded();
        // A text file goes through the same pick path. The screen accepts it, the API rejects it,
        // its message is shown as is, and the count stays at two.
        File note = File.createTempFile("note", ".txt");
        Files.writeString(note.toPath(), "not an image");
        click(activity, R.id.iv_photo);
        pick(activity, note);
        click(activity, R.id.bt_send);
        assertEquals("O documento deve ser uma imagem", messageOf(awaitDialog(R.id.tv_ok)));
        assertEquals(2, api.documents().size());
    }

    @Test
    public void failedLoadClosesTheScreenAfterItsMessage() {
        // With the API stopped, the first load fails; the screen shows error_get_document and
        // finishes when tv_ok is clicked.
        api.stop();
        Documents activity = open(Documents.class, new Intent());
        Dialog dialog = awaitDialog(R.id.tv_ok);
        assertEquals(string(R.string.error_get_document), messageOf(dialog));
        click(dialog, R.id.tv_ok);
        assertTrue(activity.isFinishing());
        // A fresh ApiStub is put back into api after the stop.
        api = apistub.ApiStub.start();
    }

    @Test
    public void helpAndContact() {
        Documents activity = openLoaded();
        click(activity, R.id.iv_warning);
        assertTrue(messageOf(awaitDialog(R.id.tv_ok)).startsWith("Descreva"));
        // tv_speak_liberty opens contact_url with ACTION_VIEW.
        click(activity, R.id.tv_speak_liberty);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(string(R.string.contact_url), contact.getDataString());
    }

    @Test
    public void withoutPermissionsThePhotoButtonOnlyWarns() {
        // Camera is denied after grantAll. Opening the screen then requests permissions, and the
        // photo button starts nothing and shows error_camera as a toast instead.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        Documents activity = openLoaded();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.iv_photo);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(string(R.string.error_camera), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
