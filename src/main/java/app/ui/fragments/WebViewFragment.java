/*
 * Shows one web page, whose URL newInstance stores in the arguments, in a WebView with JavaScript
 * and DOM storage turned on. The page can call backToAndroid.onBackClicked() to close the host
 * WebViewActivity.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import com.garnelor.kumpooldriverapp.activity.WebViewActivity;

public class WebViewFragment extends Fragment {
    /**
     * Set in onAttach by a cast, so the host must be a WebViewActivity; cleared in onDetach.
     */
    private WebViewActivity activity;

    public static WebViewFragment newInstance(String url){
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes the bridge's @JavascriptInterface methods to the page's scripts as the object
        // backToAndroid.
        webView.addJavascriptInterface(new JsBridge(webView), "backToAndroid");
        String url = getArguments().getString("url");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (WebViewActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentWebView, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    private class JsBridge{
        WebView webView;

        public JsBridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onBackClicked(){
            // Closing the host activity removes this fragment with it.
            activity.finish();
        }

    }
}
