/*
 * Builds its content from arguments stored by the constructor, so the page survives recreation.
 */
package com.privenex.taflib.ui.windows;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows a page in a WebView: an asset of the app with SRC_TYPE_ASSET, else the page as a URL.
 */
public class WebDialog extends TafBaseDialog {
    public static String TAG = "WebDialog";

    /**
     * Any other srcType value sends the page to loadUrl unchanged.
     */
    public static final int SRC_TYPE_ASSET = 1;

    private static final String KEY_PAGE = "page";
    private static final String KEY_SRC_TYPE = "srcType";

    /**
     * Needed when the system recreates the fragment from its saved arguments.
     */
    public WebDialog() {
    }

    public WebDialog(Context context, String title, String page, int srcType) {
        super(context, title);
        // The superclass constructor has already set the bundle, so getArguments() is not null
        // here.
        getArguments().putString(KEY_PAGE, page);
        getArguments().putInt(KEY_SRC_TYPE, srcType);
    }

    @Override
    protected View createContentView(Context context) {
        String page = requireArguments().getString(KEY_PAGE);
        WebView webView = new WebView(context);
        webView.loadUrl(requireArguments().getInt(KEY_SRC_TYPE) == SRC_TYPE_ASSET
                ? "file:///android_asset/" + page : page);
        return webView;
    }
}
