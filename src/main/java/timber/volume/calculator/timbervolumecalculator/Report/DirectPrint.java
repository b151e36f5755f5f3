package timber.volume.calculator.timbervolumecalculator.Report;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import timber.volume.calculator.timbervolumecalculator.R;

public class DirectPrint
{
    private Activity mActivity;

    private WebView mWebView;

    public DirectPrint( Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Printing starts later, in onPageFinished, after this method has returned. The HTML is loaded
     * with no base URL, so relative links in it have nothing to resolve against.
     */
    public void doWebViewPrint( String html)
    {
        // Create a WebView object specifically for printing
        WebView webView = new WebView( mActivity  );
        webView.setWebViewClient( new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url)
            {
                // Returning false lets this WebView load any navigated URL itself instead of
                // passing it to another app.
                return false;
            }

            @Override
            public void onPageFinished( WebView view, String url)
            {
                createWebPrintJob( view);
                mWebView = null;
            }
        });

        webView.loadDataWithBaseURL( null, html, "text/HTML", "UTF-8", null);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }

    // Start a print job with the content of the WebView
    private void createWebPrintJob( WebView webView)
    {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) mActivity
                .getSystemService( Context.PRINT_SERVICE );

        // Get a print adapter instance
        String jobName = mActivity.getString( R.string.app_name) + " Document";

        // Runs from onPageFinished, so the adapter prints the fully loaded page.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter( jobName);

        // Create a print job with name and adapter instance
        printManager.print( jobName, printAdapter,
                new PrintAttributes.Builder().build() );
    }

}
