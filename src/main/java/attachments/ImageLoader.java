/*
 * The static helpers build the camera and gallery intents and the upload body; the instance
 * methods need a Context for the cache directory and the content resolver. Taken or picked
 * pictures are read by copying them into the cache first, so later code deals only with file
 * paths.
 */
package attachments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Reads the pictures that the user takes or picks: the camera and gallery requests, copies of the
 * picked files in the cache, their bitmaps, and their upload bodies.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static Intent cameraIntent(Uri output) {
        // The grant flag lets the camera app write to the content Uri passed as output.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** A new file in the cache, as the FileProvider Uri that a camera app writes the photo to. */
    public Uri newCacheUri() {
        // Only the name is made here; the camera app creates the file when it writes.
        File file = new File(context.getCacheDir(), "photo" + System.currentTimeMillis() + ".jpg");
        // The authority must match the app's FileProvider declaration, and the cache directory
        // must be among its shared paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Copies what the Uri points at into a new file in the cache; null when it can't be read. */
    public String copyToCache(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("image", ".jpg", context.getCacheDir());
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file,
            // which Files.copy would otherwise refuse to overwrite.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap loadBitmap(String uri) {
        // Each call makes another cache copy.
        return BitmapFactory.decodeFile(copyToCache(Uri.parse(uri)));
    }

    /** The file as an upload body, typed by its first bytes (image/png, image/jpeg...) or else as fallbackType. */
    public static RequestBody requestBody(File file, String fallbackType) {
        String type = null;
        // guessContentTypeFromStream needs mark and reset, which the buffered stream supplies.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            type = URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse(type == null ? fallbackType : type), file);
    }
}
