/*
 * Handles two WebView events for MainActivity: file chooser requests and new window requests. A
 * file chooser request stores the page's callback and starts a system chooser through
 * mainActivity. The activity must then pass its result to onActivityResultFileChooser, which
 * delivers the chosen Uris and clears the callback. A new window gets a fresh WebView whose
 * navigations are never loaded and are instead handed to DownloadHelper when storage permission is
 * granted.
 */
package com.renrito.mall;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVChromeClient extends WebChromeClient {
    private static final String TAG = "WebChromeClient：";

    public static final int CHOOSER_REQUEST = 51;
    Context context;
    MainActivity mainActivity;

    // 文件上传
    private ValueCallback<Uri[]> uploadFiles = null;
    public WVChromeClient(Context context, MainActivity mainActivity) {
        this.context = context;
        this.mainActivity = mainActivity;
    }

    // implement file upload(include image upload)
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The callback is kept until the activity result arrives, and a second chooser request
        // before then replaces it.
        uploadFiles = filePathCallback;
        Intent openIntent = fileChooserParams.createIntent();
        openIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        Intent chooserIntent = Intent.createChooser(openIntent,"文件选择器");
        // Start the chooser activity
        mainActivity.startActivityForResult(chooserIntent, CHOOSER_REQUEST);
        // Returning true tells WebView that the callback will be invoked later.
        return true;
    }

    @Override
    public boolean onCreateWindow(final WebView webView,
                                  boolean dialog,
                                  boolean userGesture,
                                  Message response) {
        Log.d("usrGesture-"+userGesture, "onCreateWindow");
        WebView newWebView = new WebView(context);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("rewriteUrl", request.getUrl().toString());
                if (mainActivity.haveStoragePermission()) {
                    // The download runs as a background task, and a toast shows when it ends.
                    new DownloadHelper(context, new TaskCompletedImpl()).execute(request.getUrl().toString());
                } else {
                    Log.d("Permission check","You have no permission");
                }
                // Returning true stops the new WebView from loading the URL, whether or not
                // permission was granted.
                return true;
            }
        });

        // 多窗口的处理
        /* WebView的传输容器，通过它的setWebView()方法将之前创建的newWebView设置到这个传输容器中 */
        /*进行传输*/
        WebView.WebViewTransport transport = (WebView.WebViewTransport) response.obj;
        // WebView expects the new view in the message's transport, and sending the message back
        // completes the window creation.
        transport.setWebView(newWebView);
        response.sendToTarget();
        return true;
    }

    public void onActivityResultFileChooser(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored.
        if (requestCode != CHOOSER_REQUEST)
            return;
        // With no pending callback, for example after a result was already delivered, there is
        // nothing to answer.
        if (uploadFiles == null)
            return;
        // This stays null when the chooser is cancelled or returns no data, which tells the page
        // that no file was chosen.
        Uri[] result = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                // a single data uri takes precedence over the clip data
                if (dataString != null) {
                    result = new Uri[] { Uri.parse(dataString) };
                }
            }
        }
        uploadFiles.onReceiveValue(result);
        // The callback is cleared after answering, so a repeated result cannot call it twice.
        uploadFiles = null;
    }

}
