/*
 * Robolectric tests for the page's file input. pick starts MainActivity and calls
 * onShowFileChooser with a callback that records the Uri array. It then feeds a result for the
 * started picker intent back through the activity. The tests check that a single data Uri, several
 * ClipData items in order, or a cancel reach the callback as an array or null.
 */
package com.renrito.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private static final Uri A = Uri.parse("content://docs/a.jpg");
    private static final Uri B = Uri.parse("content://docs/b.jpg");

    private boolean answered;
    private Uri[] received;

    /** Plays the page's file input, then the picker answering the activity. */
    private void pick(int resultCode, Intent result) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.mywebview);
        // Minimal params for a single-file open of any type, with a plain GET_CONTENT intent.
        FileChooserParams params = new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] { "*/*" }; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        // Resetting this here means each pick proves the callback ran again, rather than relying
        // on a value left over from an earlier pick.
        answered = false;
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> {
            answered = true;
            received = uris;
        }, params));
        // receiveResult goes through MainActivity.onActivityResult, which is the path that
        // forwards the result to the chrome client.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, result);
        assertTrue(answered);
    }

    @Test
    public void pickedFileReachesPage() {
        pick(Activity.RESULT_OK, new Intent().setData(A));
        assertArrayEquals(new Uri[] { A }, received);
    }

    @Test
    public void clipItemsReachPageTogetherAndCancelGivesNull() {
        ClipData clip = ClipData.newRawUri("files", A);
        clip.addItem(new ClipData.Item(B));
        Intent several = new Intent();
        several.setClipData(clip);
        pick(Activity.RESULT_OK, several);
        // Every clip item reaches the page in a single array, in clip order.
        assertArrayEquals(new Uri[] { A, B }, received);

        // A canceled result with no intent must still answer the page, with null.
        pick(Activity.RESULT_CANCELED, null);
        assertNull(received);
    }
}
