/*
 * Shows either a web address or a content page in a WebView, under a toolbar built from config
 * with a back icon. If the launching intent has a "url" extra, a non-empty value is loaded
 * directly and an empty one loads the feedback form with extra request headers, and the progress
 * bar stays visible until a page finishes. Without "url", the intent must carry a serialized
 * BaseItem under "data". Its id is used to fetch the page content, which is wrapped in an HTML
 * document and loaded as a string.
 */
package com.synelin.proximity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.HashMap;

public class WebViewActivity extends AppToolbarActivity {

	private WebView webView = null;
	private ProgressBar progressBar = null;

	private BaseImageView toolBarBackground = null;
	private Toolbar toolBar = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the value is in place during the parent class's
		// creation step.
		layoutId = R.layout.activity_webview;
		super.onCreate(savedInstanceState);

		createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

		if (getIntent().hasExtra("url")) {

			// The toolbar title comes from the "title" extra, which may be absent even when "url"
			// is present.
			setToolBarTitle(getIntent().getStringExtra("title"), true);
			progressBar.setVisibility(View.VISIBLE);

			// An empty url string selects the feedback form instead of a direct load; a missing
			// url extra cannot reach here because hasExtra was checked first.
			if (getIntent().getStringExtra("url").length() > 0) {
				webView.getSettings().setJavaScriptEnabled(true);
			    webView.loadUrl(getIntent().getStringExtra("url"));
			} else {
                // The map is passed to loadUrl as additional HTTP request headers, so the feedback
                // key, a fixed institute id of "0" and the app's language string travel as headers
                // rather than query parameters.
                HashMap<String, String> extra = new HashMap<String, String>();
                extra.put("feedback_key", ConfigManager.getInstance().getConfig(AppApplication.app).feedback_key);
                extra.put("institute_id", "0");
                extra.put("lang", getString(R.string.lang));
                webView.loadUrl("https://feedback.eventguide.example/", extra);
			}
		    
			// Hides the progress bar once a page finishes; only this branch made the bar visible,
			// so the content-page branch never shows it.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
				}
			});
		    
		} else {

			// This branch needs a BaseItem under "data": its title names the toolbar, and its id
			// turned into a string keys a "pages" content request in the app language.
			BaseItem page = (BaseItem)getIntent().getSerializableExtra("data");
			setToolBarTitle(page.title, true);
			webView.getSettings().setJavaScriptEnabled(true);

            RequestManager.getContent("" + page.id, "pages", getString(R.string.lang), this).run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult result) {

                    // The response JSON is parsed as a "pages" item; both branches below wrap its
                    // description in the same styled page.
                    BaseItem content = new BaseItem("pages", result.getJsonObjectData());
                    String data;


                    // Without images the body holds only the description; otherwise the first
                    // image's thumb URL is shown centred above it.
                    if (content.images == null || content.images.size() <= 0) {
                        data =
                                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style>"
                                        + "@font-face {font-family: 'Asap-Regular';src: url('file://\"+"
                                        + " context.getFilesDir().getAbsolutePath()+ \"/Asap-Regular.ttf');}"
                                        + "body {font-family: 'Asap-Regular';}</style>"
                                        + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                                        + "<head/><body>"
                                        + content.description
                                        + "</body></html>";
                    } else {
                        data =
                                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style>"
                                        + "@font-face {font-family: 'Asap-Regular';src: url('file://\"+"
                                        + " context.getFilesDir().getAbsolutePath()+ \"/Asap-Regular.ttf');}"
                                        + "body {font-family: 'Asap-Regular';}</style>"
                                        + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                                        + "<head/><body>"

                                        + "<center><img src=\""
                                        + content.images.get(0).thumb
                                        + "\"/></center>"

                                        + content.description
                                        + "</body></html>";
                    }
                    // The markup is loaded as UTF-8 HTML with a null base URL; if the request
                    // fails, onFail does nothing and the WebView stays empty.
                    webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

                }

                @Override
                public void onFail(RequestFailResult error) {
                }
            });
		}
	}



	/**
	 * The toolbar navigation (back) button closes this activity.
	 */
	@Override
	public void navigationClick() {
		finish();
	}
}
