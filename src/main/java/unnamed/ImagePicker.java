/*
 * Opens the gallery picker and turns its result into a local file path for one shared listener.
 * pickImage starts the picker with request code 3. The host activity must pass the returned Intent
 * to deliverResult, or call notifyFailure, from its own result handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Popup the system Gallery to choose image
 */
public class ImagePicker {

    private static ImagePicker instance;

    private ImagePicker() {
    }

    /**
     * Shared by every user of the singleton; deliverResult and notifyFailure do nothing while it
     * is null.
     */
    private ImagePickListener listener;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public interface ImagePickListener {

        void onNotifyImageReceivedSuccess(String localImagePath, Intent data);

        void onNotifyImageReceivedFail();
    }

    /**
     * Popup the System Gallery AppWindow to choose image
     */
    public void pickImage(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The host activity must match request code 3 in onActivityResult to route the pick back
        // here.
        context.startActivityForResult(intent, 3);
    }

    public void setListener(final ImagePickListener listener) {
        this.listener = listener;
    }

    /**
     * Given the gallery image data and activity ,resolve the image local path
     */
    public void deliverResult(Intent data, Activity context) {
        if (listener != null) {
            String localImagePath = resolvePath(data, context);
            // Success is reported even when resolvePath returns an empty string, so the listener
            // must check the path itself.
            listener.onNotifyImageReceivedSuccess(localImagePath, data);
        }
    }

    /**
     * Returns an empty string for null input, an Intent without data, a scheme other than content
     * or file, or any exception, for example when an empty cursor makes getString throw.
     */
    public static String resolvePath(Intent data, Activity context) {
        String localImagePath = "";
        Cursor cursor = null;
        if (data != null && context != null) {
            Uri uri = data.getData();

            if (uri == null) {
                return localImagePath;
            }
            try {
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Check for google photos uri
                    if (isGooglePhotosUri(uri)) {
                        // For this authority the last path segment is returned as it is, without
                        // querying the resolver.
                        localImagePath = uri.getLastPathSegment();
                    } else {
                        // get the local image path
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = context.getContentResolver().query(uri, proj,
                                null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor
                                    .getColumnIndexOrThrow(proj[0]);
                            // Only the first row is read, and the cursor is closed in finally on
                            // every path.
                            cursor.moveToFirst();
                            localImagePath = cursor.getString(columnIndex);
                        }
                    }

                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    localImagePath = uri.getPath();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return localImagePath;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "com.google.android.apps.photos.content".equals(uri
                .getAuthority());
    }

    public void notifyFailure() {
        if (listener != null) {
            listener.onNotifyImageReceivedFail();
        }
    }
}
