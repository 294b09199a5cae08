/*
 * Hosts a single WebView that opens either an http(s) link passed in the launching intent's "link"
 * extra or a home page built from fixed parts plus the device's ANDROID_ID. A WebViewClient calls
 * page scripts after each load, swaps in a bundled error page when the main frame fails, and
 * watches visited URLs for quote anchors. A quote anchor leads to downloadImageNew, which first
 * queues an image download and, once the file exists, offers it through a share chooser. The error
 * text in hataMetin is shared state, read by the page-finish hook and rewritten by the error hook.
 */
package com.syderex.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public WebView webView;
    Intent gelenIntent;
    /**
     * Holds the intent's "link" extra; it is used only when isWebLink accepts its scheme.
     */
    String gelenString;
    /**
     * Message passed to the page's error() script; onReceivedError replaces it depending on
     * connectivity.
     */
    String hataMetin;

    String siteName = "read";
    String scheme = "http";
    String versionParam = "=3";
    DownloadManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        gelenIntent = getIntent();
        gelenString = gelenIntent.getStringExtra("link");

        hataMetin = getResources().getString(R.string.error_connection);

        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls (false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);


        if( gelenString != null && isWebLink( gelenString ) ){//Eğer link varsa
            webView.loadUrl( gelenString ); //Linki aç
        }else{//Diğer durumlarda
            // The pieces join to the https home page with query "version=3&id=" followed by the
            // ANDROID_ID.
            webView.loadUrl( scheme+"s://www."+ siteName + ".example?version"+ versionParam + "&id=" + androidID ); //Ana sayfayı aç
        }



        webView.setWebViewClient(new WebViewClient() {

            // Runs after every page load, including the asset error page, so error() there
            // receives the latest hataMetin.
            public void onPageFinished(WebView view, String url){
                webView.loadUrl("javascript:darkmode();");
                webView.loadUrl("javascript:error('"+ hataMetin +"');");

            }

            // Leaving this empty means HTTP status failures keep the server's response; only
            // onReceivedError shows the bundled page.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // HTTP hataları yok sayılır
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                String quotesUrl ="https://www.read.example/quotes.php";

                if (url.equals(quotesUrl)){
                    Toast.makeText(MainActivity.this, "stringVariable", Toast.LENGTH_SHORT).show();
                }

                // Alıntı bağlantısının önekini al (en fazla 42 karakter)
                String prefix = url.substring(0, Math.min(url.length(), 42));
                if (prefix.equals("https://www.read.example/quotes.php#quote-")){

                    // For example, an anchor ending "#quote-17" splits on "-" into two parts, so
                    // quoteId is "17" and imageName is "kitap-17". If the id itself contains
                    // dashes, only its first segment is kept.
                    List<String> quoteParts = Arrays.asList(url.split("-"));
                    String quoteId = quoteParts.get(1);

                    // Dizeyi birleştirip görüntü URL'sini oluşturmak
                    String jpgURL = "https://read.example/medya/quotes/" + quoteId + ".jpeg";

                    String imageName =  "kitap-" +quoteParts.get(1) ;

                    // Görüntüyü indirmek
                    downloadImageNew( imageName, jpgURL);
                }

            }




            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts are ignored, so one broken
                // asset does not replace the whole page.
                if (!request.isForMainFrame()) return; // Yalnızca sayfanın kendisi yüklenemezse
                // Load error page from assets
                view.loadUrl("file:///android_asset/error.html");
                if(isConnected()) {
                    hataMetin = getResources().getString(R.string.error_default);
                } else {
                    hataMetin = getResources().getString(R.string.error_connection);
                }

                // This call can run before error.html has finished loading; onPageFinished repeats
                // it once the page is ready.
                webView.loadUrl("javascript:error('"+ hataMetin +"');");
            }


        });

    }

    /**
     * Only http and https links qualify, compared case-insensitively; a link with no scheme gives
     * null and is rejected.
     */
    private boolean isWebLink(String link){
        String linkScheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(linkScheme) || "https".equalsIgnoreCase(linkScheme);
    }

    /**
     * Works in two passes. If the target file is missing, it queues a DownloadManager request to
     * the same public Pictures path and returns. The receiver then calls this method again, and
     * that second pass, finding the file, shares it. Any exception ends in a toast instead of a
     * crash.
     */
    private void downloadImageNew(String filename, String downloadUrlOfImage){
        try{
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Kitap Diyarı";



            File checkfile = new File(dirPath + File.separator + filename + ".jpeg");
            if(!checkfile.exists()){
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(downloadUrlOfImage);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle(filename)
                        .setMimeType("image/*")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Kitap Diyarı" + File.separator + filename +".jpeg");

                final long id = dm.enqueue(request);
                // İndirme bitince dosya varsa yeniden çağrılıp paylaşılır
                BroadcastReceiver done = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Download-complete broadcasts cover all downloads, so only the id
                        // returned by enqueue is handled.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                        // Unregistering first means each receiver handles just one completion.
                        unregisterReceiver(this);
                        // Checking existence again stops the re-entry from queueing a new download
                        // when this one failed.
                        if (checkfile.exists()) downloadImageNew(filename, downloadUrlOfImage);
                    }
                };
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // From API 33 on, registering a receiver for this broadcast needs an explicit
                // exported flag.
                if (Build.VERSION.SDK_INT >= 33) registerReceiver(done, filter, Context.RECEIVER_EXPORTED);
                else registerReceiver(done, filter);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority must match the FileProvider declared for this package with the
            // ".files" suffix, or getUriForFile throws and the catch shows a toast.
            Uri file = FileProvider.getUriForFile(this, getPackageName() + ".files", checkfile);//Where you store image in sdcard
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, file);
            startActivity(Intent.createChooser(intent, "Alıntınızı paylaşın..."));

        }catch (Exception e){
            Toast.makeText(this, "Image download failed."+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history before letting the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when a connectivity service exists and its active network reports
     * connected; a missing service or no active network yields false.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {

                return true; } else { return false; }
        }

        return false;
    }


}
