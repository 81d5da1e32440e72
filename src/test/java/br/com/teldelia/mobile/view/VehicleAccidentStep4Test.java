/*
 * Tests the last step of the vehicle accident report: a description, up to eight photos and one
 * recorded audio sent to the API, which answers with a protocol number shown in a success dialog.
 * Files uploaded under that protocol are read back by type, showing what was sent and in what
 * order. The helpers reach into the activity's fields dFoto, deleteDialog, recording, manager,
 * audioButton and callback. The last three tests use an ActivityController to recreate the screen
 * and check that photos, deletions and a pending pick survive.
 */
package br.com.teldelia.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import accident.AccidentReport;
import apistub.ApiStub;
import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.ScreenTest;
import com.google.android.flexbox.FlexboxLayout;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VehicleAccidentStep4Test extends ScreenTest {

    @Before
    public void grant() {
        grantAll();
        // AccidentReport.finished is static, so it is reset before each test. Otherwise a true
        // left over from an earlier test would pass the finish check on its own.
        AccidentReport.finished = false;
    }

    private static VehicleAccidentStep4 openStep4(String description) {
        VehicleAccidentStep4 activity = open(VehicleAccidentStep4.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_text)).setText(description);
        return activity;
    }

    /**
     * iv_photo opens the dFoto dialog, tv_old in it starts a picker, and pick answers that picker
     * with an image.
     */
    private void addPhoto(VehicleAccidentStep4 activity) throws Exception {
        click(activity, R.id.iv_photo);
        click(activity.dFoto, R.id.tv_old);
        pick(activity, image());
    }

    /**
     * The same iv_audio click toggles recording, and the recording field reflects the state after
     * each click.
     */
    private static void recordAudio(VehicleAccidentStep4 activity) {
        click(activity, R.id.iv_audio);
        assertTrue(activity.recording);
        click(activity, R.id.iv_audio);
        assertFalse(activity.recording);
    }

    /** Sends the report; returns the success dialog. */
    private static Dialog send(VehicleAccidentStep4 activity) {
        click(activity, R.id.bt_next_step_4);
        // Success is recognised by the dialog holding tv_number, which shows the protocol.
        return awaitDialog(R.id.tv_number);
    }

    private List<String> sentTypes(Dialog success) {
        // Reads the files the API holds for the shown protocol and keeps their type fields in
        // upload order.
        return api.accidentFiles(text(success, R.id.tv_number)).stream().map(file -> file.get("type").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void descriptionAloneIsSentAndShowsTheProtocol() {
        VehicleAccidentStep4 activity = openStep4("Colisão traseira leve");
        Dialog success = send(activity);
        assertEquals("2026000001", text(success, R.id.tv_number));
        // A description alone is enough to send, and no files are uploaded with it.
        assertTrue(sentTypes(success).isEmpty());
        click(success, R.id.iv_ok);
        // Closing the success dialog marks the whole report finished and finishes this step.
        assertTrue(AccidentReport.finished && activity.isFinishing());
    }

    @Test
    public void photosAndAudioAreUploadedToTheProtocol() throws Exception {
        VehicleAccidentStep4 activity = openStep4("");
        addPhoto(activity);
        addPhoto(activity);
        recordAudio(activity);
        // Photos go up before the audio: each photo as image/png, the audio as audio/3gpp.
        assertEquals(List.of("image/png", "image/png", "audio/3gpp"), sentTypes(send(activity)));
    }

    @Test
    public void deletedPhotoAndAudioAreNotSent() throws Exception {
        VehicleAccidentStep4 activity = openStep4("Batida no portão");
        addPhoto(activity);
        addPhoto(activity);
        recordAudio(activity);
        FlexboxLayout photos = activity.findViewById(R.id.ll_photo);
        // Tapping a photo opens deleteDialog, where tv_try_again confirms the deletion; the trash
        // icon does the same for the audio. Of two photos and one audio, only one photo is left to
        // send.
        photos.getChildAt(0).performClick();
        click(activity.deleteDialog, R.id.tv_try_again);
        click(activity, R.id.iv_trash);
        click(activity.deleteDialog, R.id.tv_try_again);
        assertEquals(1, photos.getChildCount());
        assertEquals(List.of("image/png"), sentTypes(send(activity)));
    }

    @Test
    public void emptyFormShowsItsMessage() {
        VehicleAccidentStep4 activity = openStep4("");
        click(activity, R.id.bt_next_step_4);
        assertEquals(string(R.string.message_empty_description_accident), text(awaitDialog(R.id.tv_ok), R.id.tv_dialog_message));
        // The empty form never reaches the API, so no file list exists for the protocol.
        assertTrue(api.accidentFiles("2026000001") == null);
    }

    @Test
    public void retryAfterTheApiIsBackCompletes() {
        // With the API stopped, sending shows a retry dialog. A new ApiStub is started before
        // tv_try_again is clicked, and the retry then completes with the protocol.
        api.stop();
        VehicleAccidentStep4 activity = openStep4("Sem sinal no local");
        click(activity, R.id.bt_next_step_4);
        Dialog retry = awaitDialog(R.id.tv_try_again);
        api = ApiStub.start();
        click(retry, R.id.tv_try_again);
        assertEquals("2026000001", text(awaitDialog(R.id.tv_number), R.id.tv_number));
    }

    @Test
    public void ninthPhotoIsRefused() throws Exception {
        VehicleAccidentStep4 activity = openStep4("");
        // Eight photos is the limit, so the ninth click on iv_photo shows photo_error instead of
        // the chooser.
        for (int i = 0; i < 8; i++) {
            addPhoto(activity);
        }
        click(activity, R.id.iv_photo);
        assertEquals(string(R.string.photo_error), text(awaitDialog(R.id.tv_ok), R.id.tv_dialog_message));
    }

    @Test
    public void recordedAudioPlaysAndPauses() {
        VehicleAccidentStep4 activity = openStep4("");
        recordAudio(activity);
        // ShadowMediaPlayer can only play a source it has media info for. Here the recorded file's
        // path is registered as a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.manager.getAudioFile().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(activity, R.id.iv_audio);
        assertTrue(activity.manager.isPlaying());
        // The drawable is identified by the resource it was created from: pause while playing, and
        // play again after the second click pauses.
        assertEquals(R.drawable.icon_pause, shadowOf(activity.audioButton.getDrawable()).getCreatedFromResId());
        click(activity, R.id.iv_audio);
        assertFalse(activity.manager.isPlaying());
        assertEquals(R.drawable.icon_play, shadowOf(activity.audioButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordingStopsItselfAtItsLimit() {
        VehicleAccidentStep4 activity = openStep4("");
        click(activity, R.id.iv_audio);
        // Invoking callback.onStop directly triggers the limit handling: audio_time is shown, the
        // audio is kept and recording ends.
        activity.callback.onStop();
        assertEquals(string(R.string.audio_time), text(awaitDialog(R.id.tv_ok), R.id.tv_dialog_message));
        assertTrue(activity.manager.hasAudio() && !activity.recording);
    }

    @Test
    public void photosSurviveARestore() throws Exception {
        // setup takes the activity through create, start and resume. recreate builds a new
        // instance from saved state, so controller.get must be called again afterwards.
        ActivityController<VehicleAccidentStep4> controller = Robolectric.buildActivity(VehicleAccidentStep4.class).setup();
        addPhoto(controller.get());
        controller.recreate();
        VehicleAccidentStep4 restored = controller.get();
        // Both the manager's photo list and the rebuilt photo views must hold exactly the one
        // photo.
        assertEquals(1, restored.manager.getPhotos().size());
        assertEquals(1, ((FlexboxLayout) restored.findViewById(R.id.ll_photo)).getChildCount());
    }

    @Test
    public void deletedLastPhotoStaysDeletedAfterARestore() throws Exception {
        ActivityController<VehicleAccidentStep4> controller = Robolectric.buildActivity(VehicleAccidentStep4.class).setup();
        addPhoto(controller.get());
        addPhoto(controller.get());
        ((FlexboxLayout) controller.get().findViewById(R.id.ll_photo)).getChildAt(1).performClick();
        click(controller.get().deleteDialog, R.id.tv_try_again);
        controller.recreate();
        assertEquals(1, controller.get().manager.getPhotos().size());
        assertEquals(1, ((FlexboxLayout) controller.get().findViewById(R.id.ll_photo)).getChildCount());
    }

    @Test
    public void photoPickedWhileTheScreenWasRecreatedIsAdded() throws Exception {
        ActivityController<VehicleAccidentStep4> controller = Robolectric.buildActivity(VehicleAccidentStep4.class).setup();
        click(controller.get(), R.id.iv_photo);
        click(controller.get().dFoto, R.id.tv_old);
        // The picker is answered after recreate, so the new instance must still accept the pick
        // the old one started.
        controller.recreate();
        pick(controller.get(), image());
        assertEquals(1, controller.get().manager.getPhotos().size());
        assertEquals(1, ((FlexboxLayout) controller.get().findViewById(R.id.ll_photo)).getChildCount());
    }
}
