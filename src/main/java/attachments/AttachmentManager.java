/*
 * Keeps one report's attachment state between screen calls: photo Uris as strings, their cache
 * copies, the recording and its player, and the sending progress. The screen drives the sending as
 * a chain: it calls sendAccident, then calls uploadNextFile on each onSuccess while
 * getNextFileId() is not -1. On failure the error is stored, and sendStep tells whether
 * registering (1) or an upload (2) failed.
 */
package attachments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import accident.AccidentReport;
import apiservice.ApiServiceFactory;
import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.view.VehicleAccidentStep4;
import core.ActivityContext;
import core.ErrorResponse;
import listener.DocumentOperationListener;

/**
 * The attachments of an accident report (photos and one audio) and their sending: step 1
 * registers the accident, step 2 uploads the files one at a time. Each call ends in one call to
 * the listener.
 */
public class AttachmentManager {

    /**
     * One minute; at this length the recorder stops itself and reports MAX_DURATION_REACHED.
     */
    private static final int MAX_AUDIO_MILLIS = 60000;

    private final DocumentOperationListener listener;
    /**
     * Photo Uris in the order they were added, which is also their upload order.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /** The cache copy of each photo, by its Uri. */
    private final Map<String, String> filePaths = new HashMap<>();
    private Uri imageUri;
    private File audioFile;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private boolean audioRecorded, audioPlaying;
    /**
     * sendStep is 1 while registering and 2 while uploading; uploaded counts the files sent and is
     * the index of the next one.
     */
    private int sendStep, uploaded, errorType;
    private ErrorResponse errorResponse;
    private AccidentResponse accidentResponse;
    private AccidentService service;

    public AttachmentManager(DocumentOperationListener listener) {
        this.listener = listener;
    }

    public void sendAccident(Activity activity) {
        sendStep = 1;
        uploaded = 0;
        new ActivityContext(activity).enqueue(service(activity).register(AccidentReport.accident), response -> {
            accidentResponse = response;
            listener.onSuccess();
        }, this::fail);
    }

    /** Uploads the file of getNextFileId(): the photos in order, then the audio. */
    public void uploadNextFile(Activity activity) {
        sendStep = 2;
        // Indexes below photos.size() are photos and the next one is the audio. With three photos
        // and a recording, uploaded 0 to 2 sends photos and 3 sends audioFile.
        boolean photo = uploaded < photos.size();
        // A photo is sent from its cache copy, which getFilePath makes here if it isn't cached
        // yet.
        File file = photo ? new File(getFilePath(Uri.parse(photos.get(uploaded)), activity)) : audioFile;
        new ActivityContext(activity).enqueue(service(activity).upload(
                accidentResponse.getNumeroAvisoSinistro(), file.getName(), ImageLoader.requestBody(file, photo ? "application/octet-stream" : "audio/3gpp")), result -> {
            // The index advances only on success, so calling again after a failure resends the
            // same file.
            uploaded++;
            listener.onSuccess();
        }, this::fail);
    }

    private AccidentService service(Activity activity) {
        // Built on first use and reused for later calls.
        if (service == null) {
            service = ApiServiceFactory.create(activity, AccidentService.class);
        }
        return service;
    }

    /** The index of the next file to upload, or -1 when all have been sent. */
    public long getNextFileId() {
        // Example: three photos plus audio make four files, so uploaded values 0 to 3 return
        // themselves and 4 returns -1; without audio, 3 already returns -1.
        return uploaded < photos.size() + (audioFile == null ? 0 : 1) ? uploaded : -1L;
    }

    private void fail(ErrorResponse error) {
        errorType = error.getType();
        errorResponse = error;
        listener.onError();
    }

    /** Records into a new file until stopRecording, or until the maximum length calls callback.onStop(). */
    public void startRecording(VehicleAccidentStep4.CallBack callback) throws IOException {
        audioFile = File.createTempFile("audio", ".3gp");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        recorder.setMaxDuration(MAX_AUDIO_MILLIS);
        recorder.setOnInfoListener((mediaRecorder, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                callback.onStop();
            }
        });
        recorder.prepare();
        recorder.start();
    }

    public void stopRecording(Context context) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when the recorder already stopped at its maximum length.
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        audioRecorded = true;
    }

    /** Plays the recording from where it was paused; the button shows play again at its end. */
    public void playAudio(ImageView button, Activity activity) throws IOException {
        // The player is made and prepared once per recording, so later calls resume from the pause
        // point.
        if (player == null) {
            player = new MediaPlayer();
            player.setDataSource(audioFile.getAbsolutePath());
            player.setOnCompletionListener(mediaPlayer -> {
                audioPlaying = false;
                button.setImageResource(R.drawable.icon_play);
            });
            player.prepare();
        }
        player.start();
        audioPlaying = true;
    }

    public void pauseAudio() {
        player.pause();
        audioPlaying = false;
    }

    public void stopAudio() {
        player.stop();
        audioPlaying = false;
    }

    /**
     * The player is released before the file is deleted, and audioFile is cleared so that
     * getNextFileId no longer counts the audio.
     */
    public void deleteAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        audioFile.delete();
        audioFile = null;
    }

    /**
     * Reads the flag set by stopRecording or setAudioRecorded, not whether audioFile exists.
     */
    public boolean hasAudio() {
        return audioRecorded;
    }

    public boolean isPlaying() {
        return audioPlaying;
    }

    public void setAudioRecorded(boolean audioRecorded) {
        this.audioRecorded = audioRecorded;
    }

    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    public File getAudioFile() {
        return audioFile;
    }

    /** Opens the camera apps, which write the photo to the new getImageUri(). */
    public void openImageChooser(String title, Activity activity) {
        // A fresh cache Uri for each request, stored before the camera opens so the result can be
        // added with addImageUri.
        imageUri = getImageLoader(activity).newCacheUri();
        activity.startActivityForResult(Intent.createChooser(ImageLoader.cameraIntent(imageUri), title), 1);
    }

    public void openGallery(Activity activity) {
        activity.startActivityForResult(ImageLoader.galleryIntent(), 1);
    }

    public void openContact(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.contact_url))));
    }

    /** The path of the photo's copy in the cache; null when the Uri can't be read. */
    public String getFilePath(Uri uri, Context context) {
        // HashMap.computeIfAbsent stores nothing when the copy returns null, so an unreadable Uri
        // is tried again on the next call, while a readable one is copied only once.
        return filePaths.computeIfAbsent(uri.toString(), key -> getImageLoader(context).copyToCache(uri));
    }

    /** Turns the bitmap upright by the EXIF orientation of the file it came from. */
    public Bitmap rotateBitmap(Bitmap bitmap, String path) throws IOException {
        // A missing orientation tag reads as normal.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are handled; mirrored or unknown orientations give 0 and
        // leave the bitmap as it is. Example: ROTATE_90 on a 4000x3000 bitmap returns a new
        // 3000x4000 bitmap.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public ImageLoader getImageLoader(Context context) {
        return new ImageLoader(context);
    }

    public String getPhotoSizeMessage(Context context) {
        // Sizes come from the cache copies; a photo not yet copied adds 0 bytes but still counts.
        // Example: copies of 1,500,000 and 500,000 bytes give a total of 2,000,000 bytes.
        long size = 0;
        for (String photo : photos) {
            String path = filePaths.get(photo);
            size += path == null ? 0 : new File(path).length();
        }
        return context.getString(R.string.photo_size, photos.size(), Formatter.formatShortFileSize(context, size));
    }

    public ArrayList<String> getPhotos() {
        // Returns the live list, so changing it changes what is uploaded.
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    /**
     * A removed photo that is still the image Uri would be added again on restore, so the Uri
     * moves to the last photo left, or to none.
     */
    public void removePhoto(String photo) {
        photos.remove(photo);
        if (imageUri != null && photo.equals(imageUri.toString())) {
            // Example: with photos a, b and c and the image Uri at c, removing c leaves the Uri at
            // b.
            imageUri = photos.isEmpty() ? null : Uri.parse(photos.get(photos.size() - 1));
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /** Adds the photo that the camera wrote to getImageUri() while the screen was gone. */
    public void addImageUri() {
        // Needs getImageUri() to be set, as openImageChooser or setImageUri leaves it.
        photos.add(imageUri.toString());
    }

    public int getSendStep() {
        return sendStep;
    }

    public int getErrorType() {
        return errorType;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public AccidentResponse getAccidentResponse() {
        return accidentResponse;
    }
}
