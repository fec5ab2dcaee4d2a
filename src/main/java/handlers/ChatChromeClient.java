/*
 * Answers the support chat page's file-input requests. It stores the page's callback on
 * GoftinoSupportActivity and prepares a camera intent that writes to a new image file, recording
 * that file's path. It then launches a chooser of openable files of any type, with the camera as
 * an extra choice. When the result arrives, the activity uses filePathCallback and cameraPhotoPath
 * under request code 1.
 */
package handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melretra.talasea.GoftinoSupportActivity;

import java.io.File;
import java.io.IOException;

/**
 * The support chat's file chooser: a file pick, with a camera photo offered beside it;
 * GoftinoSupportActivity.onActivityResult answers request code 1.
 */
public final class ChatChromeClient extends WebChromeClient {
    public final GoftinoSupportActivity activity;

    public ChatChromeClient(GoftinoSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // A request still waiting is answered with null first, so its callback is not left pending
        // once a new one replaces it.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        activity.cameraPhotoPath = null;

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photo = GoftinoSupportActivity.createImageFile(activity);
            activity.cameraPhotoPath = "file:" + photo.getAbsolutePath();
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        } catch (IOException e) {
            // If no image file could be created, the camera choice is dropped and the chooser
            // offers only file pickers.
            camera = null;
        }

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        Intent chooser = Intent.createChooser(pick, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, camera == null ? new Intent[0] : new Intent[]{camera});
        try {
            activity.startActivityForResult(chooser, 1);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback = null;
            // When no app can show the chooser, the stored callback is forgotten and false tells
            // the WebView the chooser was not shown.
            return false;
        }
        return true;
    }
}
