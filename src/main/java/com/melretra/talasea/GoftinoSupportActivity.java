/*
 * Hosts a support chat in a WebView and passes file-picker results back to the page. onCreate
 * turns on JavaScript, DOM storage, the database, and file and content access, installs
 * ChatChromeClient, and starts an asynchronous chat-panel request through the shared Retrofit
 * instance. The shared fields filePathCallback and cameraPhotoPath are read by onActivityResult
 * for request code 1, which answers the waiting callback once and then clears it. createImageFile
 * makes a new temporary picture file.
 */
package com.melretra.talasea;

import shared.IndexedCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import handlers.ChatChromeClient;
import handlers.ChatWebViewClient;
import handlers.CloseClickListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.ScreenUtils;

import webServises.RetrofitClientInstance;
import webServises.WebServise;

public class GoftinoSupportActivity extends AppCompatActivity {

    public WebView webView;
    public String chatTag = "gofino";
    public final String chatUrl = "https://www.goftino.com/c/GOFTINO_CHAT_ID";
    public final String widgetUrl = "https://widget.raychat.io/RAYCHAT_WIDGET_ID?version=2";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goftino_support);
        ScreenUtils.setup(this);
        findViewById(R.id.tv_back).setOnClickListener(new CloseClickListener(4,this));

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Plain file and content access stay on, but pages loaded from file URLs may not read
        // other file URLs or any other origin; these are separate switches, so changing one does
        // not cover the others.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Set WebView client and chrome client
        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new ChatChromeClient(this));


        WebServise api = RetrofitClientInstance.getInstance().create(WebServise.class);
        // enqueue runs the request off the main thread and the answer arrives later through
        // IndexedCallback, so nothing after this line can count on the chat panel being loaded.
        api.getChatPanel().enqueue(new IndexedCallback(6,this));



        // setWebViewClient replaces the client set above, so ChatWebViewClient is the one in
        // effect once onCreate returns.
        webView.setWebViewClient(new ChatWebViewClient());
    }
    /**
     * Waiting answer for the page's file chooser. onActivityResult delivers to it at most once and
     * then nulls it, and while it is null the result goes to super instead.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Used as-is by Uri.parse, so a bare path with no scheme gives a Uri with no scheme.
     */
    public String cameraPhotoPath;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with a waiting callback is handled here; every other result goes to
        // super.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // With no returned Intent or no data in it, the stored camera photo path is used if
                // one was set.
                if (data == null || data.getDataString() == null) {
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // results stays null when the user cancels or nothing usable came back. Passing null
            // still tells the WebView the chooser is closed, and clearing the field stops a second
            // delivery.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp in the default locale.
     * File.createTempFile adds a random part before ".jpg", so two calls in the same second still
     * get different files. It throws IOException if the public Pictures directory can't be
     * written.
     */
    public static File createImageFile(GoftinoSupportActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
