/*
 * Keeps the screen's document list and runs its API requests through ActivityContext.enqueue. Each
 * operation sets operation before its request starts. Uploads and deletes go through sendEach,
 * which starts the next request only after the previous one succeeds. Each load replaces the whole
 * list, so photos added on the device but not uploaded are gone after a reload.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import apiservice.ApiServiceFactory;
import attachments.ImageLoader;
import br.com.teldelia.mobile.R;
import core.ActivityContext;
import core.ErrorResponse;
import documentmodel.DocumentData;
import documentmodel.DocumentList;
import listener.DocumentOperationListener;
import retrofit2.Call;

/**
 * The user's documents: loads them from the API, adds photos from the camera or the gallery,
 * deletes the selected ones and sends the new ones. Each operation ends in one call to the
 * listener, and getOperation() tells which operation it was.
 */
public class DocumentManager {

    /**
     * Values of operation; 0 means no operation has run yet.
     */
    public static final int LOAD = 1, RELOAD = 2, UPLOAD = 3, DELETE = 4;

    private final DocumentOperationListener listener;
    private final ActivityContext activityContext;
    private final DocumentService service;
    /**
     * These are only stored here and handed back by the getters.
     */
    private final int itemWidth, itemHeight;
    private DocumentList documents = new DocumentList();
    /**
     * Set at the start of each operation, before its request, so getOperation() inside a listener
     * callback names the operation that just ended.
     */
    private int operation;
    /**
     * The last error, kept until the next failure. It is null before any failure and also after a
     * failure without a connection.
     */
    private ErrorResponse error;
    private Uri cameraImageUri;

    public DocumentManager(DocumentOperationListener listener, Activity activity, int itemWidth, int itemHeight) {
        this.listener = listener;
        this.activityContext = new ActivityContext(activity);
        this.service = ApiServiceFactory.create(activity, DocumentService.class);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void loadDocuments(Context context) {
        // The first load is LOAD and every later one is RELOAD, even after an upload or a delete,
        // because operation never goes back to 0.
        operation = operation == 0 ? LOAD : RELOAD;
        activityContext.enqueue(service.getDocuments(), result -> {
            // The new list has no local photos and no selections.
            documents = result;
            listener.onSuccess();
        }, this::fail);
    }

    /** Sends the photos added since the last load, one at a time. */
    public void uploadDocuments(Context context) {
        operation = UPLOAD;
        // Only documents with a path, that is photos from this device. Each one is sent as the raw
        // bytes of its file, under its file name.
        sendEach(select(document -> document.getPath() != null).iterator(),
                document -> service.upload(document.getName(), ImageLoader.requestBody(new File(document.getPath()), "application/octet-stream")));
    }

    /** Deletes the selected documents from the API; selected photos not sent yet are only dropped. */
    public void deleteSelectedDocuments() {
        operation = DELETE;
        // Picked before the removal below. Only selected documents without a path exist on the
        // API, so only they need a delete request.
        List<DocumentData> sent = select(document -> document.isSelected() && document.getPath() == null);
        // Drops every selected document from the list at once, sent or not, so the list already
        // lacks them when the listener is called. Example: if A (id 7, no path) and B (with a
        // path) are selected, one delete is sent for 7 and both leave the list.
        documents.getDocumentsData().removeIf(DocumentData::isSelected);
        sendEach(sent.iterator(), document -> service.delete(document.getId()));
    }

    private List<DocumentData> select(Predicate<DocumentData> filter) {
        // Works on a copy, so later changes to the document list, such as the removal in
        // deleteSelectedDocuments, don't disturb an iterator over the result. The order is kept.
        List<DocumentData> selected = new ArrayList<>(documents.getDocumentsData());
        // Keeps only the documents that the filter accepts.
        selected.removeIf(filter.negate());
        return selected;
    }

    /** One request at a time; the listener hears once, after the last one or at the first error. */
    private void sendEach(Iterator<DocumentData> pending, Function<DocumentData, Call<?>> request) {
        // When nothing is left, success is reported at once without a request. This also covers an
        // upload or a delete with nothing to send.
        if (!pending.hasNext()) {
            listener.onSuccess();
            return;
        }
        // The next request starts from the previous one's success callback, with the same
        // iterator, and fail() ends the chain. Example: three documents give three requests in
        // turn; if the second fails, the third is never sent.
        activityContext.enqueue(request.apply(pending.next()), result -> sendEach(pending, request), this::fail);
    }

    /**
     * Stores the error before calling onError, so the listener can read it through getError().
     */
    private void fail(ErrorResponse error) {
        // Without a connection there is no message of the API to show.
        this.error = error.getType() == ErrorResponse.NO_CONNECTION ? null : error;
        listener.onError();
    }

    public void showImageChooser(String title, Activity activity) {
        // A new cache Uri is passed to ImageLoader.cameraIntent and kept in cameraImageUri, so
        // getCameraImageUri() can give it to the code that handles the result.
        cameraImageUri = new ImageLoader(activity).newCacheUri();
        // The gallery intent is the chooser's target, and the camera intent is added as an extra
        // choice.
        Intent chooser = Intent.createChooser(ImageLoader.galleryIntent(), title)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ImageLoader.cameraIntent(cameraImageUri)});
        // Uses request code 1; the answer comes back through the activity's onActivityResult.
        activity.startActivityForResult(chooser, 1);
    }

    /** A copy of the picked or taken image in the cache; null when the Uri can't be read. */
    public String getImagePath(Uri uri, Context context) {
        return new ImageLoader(context).copyToCache(uri);
    }

    public DocumentData createDocument(String path) {
        // The new document is not added to the list; the caller has to add it to
        // getDocuments().getDocumentsData().
        return new DocumentData(new File(path));
    }

    public String getPhotosSizeMessage(Context context) {
        long size = 0;
        // Sums all documents, sent and unsent. Example: sizes 1500 and 2500 give a count of 2 and
        // a size of 4000, which Formatter.formatShortFileSize turns into text.
        for (DocumentData document : documents.getDocumentsData()) {
            size += document.getSize();
        }
        return context.getString(R.string.photo_size, documents.getDocumentsData().size(), Formatter.formatShortFileSize(context, size));
    }

    public void openSpeakLiberty(Activity activity) {
        // Hands the URL in R.string.contact_url to whatever app handles ACTION_VIEW; the listener
        // is not called.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.contact_url))));
    }

    public DocumentList getDocuments() {
        return documents;
    }

    public int getOperation() {
        return operation;
    }

    public ErrorResponse getError() {
        return error;
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }
}
