/*
 * Shows the document at filePath in a WebView with JavaScript enabled, scaled to fit the screen
 * width.
 */
package app.audit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belmenix.audit.R;

public class LegislationWebFragment extends BaseFragment {
    /**
     * Must be set before the view is created, because onCreateView loads it once and does not pick
     * up later changes.
     */
    public String filePath;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legislation_web, container, false);
        WebView webview = (WebView) view.findViewById(R.id.fragment_help_webview);
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webview.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, overview mode zooms out so that a page wider than the
        // screen fits its width.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.loadUrl(this.filePath);
        return view;
    }
}
