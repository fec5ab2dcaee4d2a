/*
 * Exercises the introduction screen and the support chat screen against a local ApiServer that
 * each test starts on a free port. setUp points RetrofitClientInstance.baseUrl at that server
 * before any activity is built, so the activities' requests reach it, and tearDown stops it. The
 * chat helper sets the server's chatPanel first and then waits until the WebView has loaded
 * something, so every chat test runs after the panel request has come back. Waiting goes through
 * MainScreenTest.waitFor, which idles the main looper between polls so Retrofit callbacks are
 * delivered.
 */
package com.melretra.talasea;

import static com.melretra.talasea.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import apiserver.ApiServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webServises.RetrofitClientInstance;

@RunWith(RobolectricTestRunner.class)
public class IntroductionAndChatTest {
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose any free port, and url() then reports the real address,
        // which is why baseUrl is read from the server instead of being fixed.
        server = new ApiServer(0).start();
        RetrofitClientInstance.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void introductionShowsAPageAndTabPerItemAndFollowsThePages() throws Exception {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // The adapter only appears after the introduction response arrives on the main looper, so
        // the page and tab counts would be read too early without this wait.
        waitFor(() -> intro.pagerAdapter != null);
        assertEquals(3, intro.viewPager.getAdapter().getCount());
        assertEquals(3, intro.tabLayout.getTabCount());
        // The title follows the pager: it holds the first item's title on start and, after jumping
        // to page 2 without animation, the third item's title.
        assertEquals("خرید و فروش طلا", intro.titleText.getText().toString());
        intro.viewPager.setCurrentItem(2, false);
        assertEquals("تحویل فیزیکی", intro.titleText.getText().toString());
        assertTrue(intro.descriptionText.getText().toString().startsWith("طلای"));
    }

    @Test
    public void introductionWithServerDownSaysSo() throws Exception {
        // Stopping the server before the activity is built makes the introduction request fail, so
        // the activity must show its error toast and stay open rather than finish.
        server.stop();
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(intro.getString(R.string.intro_error), ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
    }

    GoftinoSupportActivity chat(String panel) throws InterruptedException {
        // Must be set before the activity is built, because the panel is fetched during setup.
        server.chatPanel = panel;
        GoftinoSupportActivity chat = Robolectric.buildActivity(GoftinoSupportActivity.class).setup().get();
        waitFor(() -> shadowOf(chat.webView).getLastLoadedUrl() != null);
        return chat;
    }

    @Test
    public void chatLoadsThePanelTheServerNames() throws Exception {
        // Each chatPanel value selects a different URL field on the activity: "gofino" loads
        // chatUrl and "raychat" loads widgetUrl.
        GoftinoSupportActivity goftino = chat("gofino");
        assertEquals(goftino.chatUrl, shadowOf(goftino.webView).getLastLoadedUrl());
        GoftinoSupportActivity raychat = chat("raychat");
        assertEquals(raychat.widgetUrl, shadowOf(raychat.webView).getLastLoadedUrl());
        raychat.findViewById(R.id.tv_back).performClick();
        assertTrue(raychat.isFinishing());
    }

    @Test
    public void chatFileChooserAnswersPickedFileCameraPhotoOrCancel() throws Exception {
        // Makes sure the public pictures directory exists before the chooser opens; the camera
        // branch below expects cameraPhotoPath to be set.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        GoftinoSupportActivity chat = chat("gofino");
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        WebChromeClient client = shadowOf(chat.webView).getWebChromeClient();

        // Four rounds of the same callback cover the result cases: OK with no data and OK with an
        // empty intent both answer the camera photo, OK with a data URI answers that URI, and a
        // cancel answers null. Returning true tells the WebView that the callback will be called.
        assertTrue(client.onShowFileChooser(chat.webView, answer::set, null));
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chooser carries the camera capture intent as its first initial intent.
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Uri.parse(chat.cameraPhotoPath), answer.get()[0]);

        client.onShowFileChooser(chat.webView, answer::set, null);
        chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.parse(chat.cameraPhotoPath), answer.get()[0]);

        client.onShowFileChooser(chat.webView, answer::set, null);
        chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        assertEquals(Uri.parse("content://docs/7"), answer.get()[0]);

        client.onShowFileChooser(chat.webView, answer::set, null);
        chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // On cancel the callback is still invoked, with null, so the page is not left waiting for
        // an answer.
        assertNull(answer.get());
    }
}
