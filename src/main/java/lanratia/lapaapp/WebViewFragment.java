/*
 * newInstance stores the URL in the fragment's arguments, and onCreateView reads it back each time
 * the view is built. Because the URL lives in the arguments bundle rather than a field, it
 * survives the system recreating the fragment.
 */
package lanratia.lapaapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * A page of the Lapa site inside the app (the drawer's buy and walk-through items, BuyLapaActivity):
 * the URL given to newInstance is loaded in a WebView, and links on it open in the same view.
 */
public class WebViewFragment extends BaseFragment {
    public static final String ARG_URL = "url";

    public WebView webView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if the fragment was made without newInstance, because then no
        // arguments bundle exists.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return rootView;
    }
}
