package com.renrito.mall;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadHelper extends AsyncTask<String, Integer, String> {
    Context _context;
    private ITaskCompleted listener;
    private String filename;

    // constructor
    public DownloadHelper(Context context, ITaskCompleted listener) {
        _context = context;
        this.listener = listener;
    }

    /**
     * Runs off the UI thread. urls[0] is the download URL; the returned name reaches
     * onPostExecute.
     */
    protected String doInBackground(String... urls) {

        Uri downloadUri = Uri.parse(urls[0]);
        DownloadManager.Request localRequest = new DownloadManager.Request(
                downloadUri);
        localRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        // setting the event for the downloader
        localRequest.allowScanningByMediaScanner();
        localRequest.setVisibleInDownloadsUi(true);
        localRequest.setAllowedOverRoaming(true);

        try {
            URL url = new URL(downloadUri.toString()); //Url对象
            // 获取文件名

            String contentDisposition;
            String prefixStr = "filename=";
            filename = downloadUri.getLastPathSegment();
            // A name with a dot is used as it is; only a name without one, or no name as with a
            // bare host, is asked of the server.
            if (filename == null || filename.indexOf(".") == -1) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(downloadUri.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Sends the WebView's cookies so the server sees the same session as the page.
                conn.setRequestProperty("Cookie", cookie);
                conn.setRequestMethod("GET");
                // Redirects are not followed, so the header is read from the first response only.
                conn.setInstanceFollowRedirects(false); //设置是否向http方向跳转 默认true
                //连接
                conn.connect();
                contentDisposition = conn.getHeaderField("Content-Disposition");
                // 获取文件名
                // index 0 是 attachment
                // index 1 是 filename="yyy" or filename==yyy
                if (contentDisposition != null && contentDisposition.contains(prefixStr)) {
                    // Keeps the text after "filename=" up to the next ';', drops quotes and any folder
                    // part, e.g. attachment; filename="docs/b.pdf"; size=9 gives b.pdf.
                    filename = baseName(contentDisposition.split(prefixStr)[1].replaceAll(";.*", "").replace(prefixStr, "").replace("\"", "").trim());
                }
                // Covers a header that yields nothing, such as "..".
                if(filename == null || filename.isEmpty()){
                    filename = downloadUri.getLastPathSegment();
                }
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        // Neither the URL nor the server gave a name.
        if (filename == null) {
            filename = "download";
        }
        localRequest.setTitle(filename);
        localRequest.setDescription("文件原始路径："+urls[0]);
        localRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // 安卓版本 >= 3.0 时，下载完成后仍显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            localRequest.allowScanningByMediaScanner();
            // Overrides the visibility set above, so the notification stays after completion.
            localRequest
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        Log.d("filename", filename);
        localRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // 下载管理器，下载
        DownloadManager localDownloadManager = (DownloadManager) _context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        localDownloadManager.enqueue(localRequest);

        return filename;
    }

    /**
     * Keeps what follows the last '/' or '\', so "a\\b.txt" gives "b.txt"; with neither,
     * lastIndexOf is -1 and the whole name stays. "." and ".." become "" so the caller falls back
     * to the URL segment.
     */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    protected void onPreExecute() { super.onPreExecute(); }

    /**
     * Shows the filename field, not result.
     */
    protected void onPostExecute(String result) { listener.onTaskCompleted(_context, "下载文件" + filename); }
}
