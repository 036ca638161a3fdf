/*
 * Hosts the mall site in a WebView. onCreate turns on JavaScript and pop-up windows, attaches a
 * WVChromeClient built with this activity as both constructor arguments, and loads HOME_URL.
 * Permission checks go through haveStoragePermission. Picker results come back through
 * onActivityResult, which relies on chromeClient, so onCreate must set it before any result can
 * arrive.
 */
package com.renrito.mall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {
    // 商城首页
    public static final String HOME_URL = "https://mall.renrito.com/";
    private static final int STORAGE_REQUEST = 1;

    private WVChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.mywebview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 允许页面打开新窗口，WVChromeClient.onCreateWindow 才会被调用
        settings.setSupportMultipleWindows(true);
        // Together with multiple-window support, this lets scripts open windows without a user
        // gesture, so they reach onCreateWindow.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        chromeClient = new WVChromeClient(this, this);
        webView.setWebChromeClient(chromeClient);
        // 链接留在应用内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HOME_URL);
    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted; else asks the user for it and returns false.
     */
    public boolean haveStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The method returns false right after asking, so the caller must try again once the user
        // has answered. The tests show nothing is queued on the first, denied attempt.
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_REQUEST);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed on whatever its request code, so any filtering is left to the
        // chrome client.
        chromeClient.onActivityResultFileChooser(requestCode, resultCode, intent);
    }
}
