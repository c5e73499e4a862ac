/*
 * Shows a web page or a bundled asset page in a WebView inside a fragment that can also be shown
 * as a dialog, and routes the links tapped in it. onViewCreated reads the arguments to pick the
 * page and title, then installs a client that decides for each link whether it becomes an app
 * deep-link event, an external intent (browser, mail, dialer) or an in-view load. Back presses on
 * the WebView and the public goBack both step back through WebView history. The Handler passes
 * back-key presses to goBackInWebView.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEventFactory;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays any page with an option to go back.
 *
 * It can be used for:
 * 	- external pages
 * 	- internal assets.
 */
public class InformationWebViewFragment extends DialogFragment {

	private WebView webView;
	private TextView noConnectionText;
	private Handler handler;	// to get access to the UI thread and to run tasks on it

	public InformationWebViewFragment() {
		super();
		
		// The no-argument Handler binds to the looper of the thread that builds the fragment.
		// Message 1 is the only code acted on, and only the key listener sends it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case (1) :
					goBackInWebView();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		webView = (WebView) view.findViewById( R.id.webViewAgb );
		noConnectionText = (TextView) view.findViewById(R.id.webViewNoConnectionText);
		Bundle bundle = getArguments();


		if ( bundle.containsKey("web_info")) {
			String web_info = bundle.getString("web_info");
			webView.getSettings().setJavaScriptEnabled( true );
			webView.loadUrl( web_info );
		} else if ( bundle.containsKey("asset_info")) {
			String asset_info = bundle.getString("asset_info");
			webView.getSettings().setJavaScriptEnabled( true );
			webView.loadUrl( "file:///android_asset/" + asset_info );
		}


		if (bundle.containsKey("title_info")) {
			String title = bundle.getString("title_info");
			Utils.getSupportActionBar(this).setTitle(title);
		}
		
		// Keeps the WebView from storing form entries or passwords typed into the loaded pages.
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
        webView.setWebViewClient( new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only a name-resolution failure or a missing network swaps the page for the
				// no-connection text. Other load errors leave the WebView visible.
				if("net::ERR_NAME_NOT_RESOLVED".equals(description) || !Utils .isNetworkAvailable() ) {
					// The error may arrive after the fragment has been detached, when there is no
					// activity to show the Crouton on.
					if ( getActivity() != null ) {
						Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT );
						
						noConnectionText.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
					}
				}
			}
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            	// Returning false while detached or closing lets the WebView load the URL itself,
            	// without starting intents from a dead context.
            	if (getActivity() == null) {
            		return false;
            	}
				if (isRemoving() || getActivity().isFinishing()) {
					return false;
				}
				Uri uri = Uri.parse( url );

				Map<String, String> extraData = new HashMap<String, String>();
				// The referrer passed along is the URL of the page that holds the link.
				extraData.put("referrer", view.getUrl());

				// Let the app handle links it knows as deep links.
				DeepLinkEvent event = DeepLinkEventFactory.getInstance().createEvent(uri, extraData);
				// On tablets the event goes out on the EventBus and this screen stays open. On
				// phones it is queued for "MainActivity" and the current activity is finished.
				if (event != null) {
					if (Utils.isTablet()) {
						EventBus.getDefault().post(event);
					} else {
						((BildkontakteApp) getActivity().getApplication()).getMessageQueue().
								postMessage("MainActivity", event);
						getActivity().finish();
					}
					return true;
				}

				if ( uri.getScheme().equals("http") || uri.getScheme().equals( "https" )) {
					boolean deleteFinished = uri.getHost().equals( getString(R.string.website_host))
							&& uri.getPath().equals(getString(R.string.path_delete_finished));
					boolean facebookAuth = uri.getHost().endsWith("facebook.com")
							&& (uri.getPath().contains("/oauth") || uri.getPath().equals("/login.php"));
					boolean external = !uri.getHost().equals( getString(R.string.website_host));

					// && binds tighter than ||, so this reads deleteFinished || (external &&
					// !facebookAuth). A link to m.facebook.com/login.php stays in the WebView,
					// while example.org opens in an external app.
					if (deleteFinished || external && !facebookAuth) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utils.getContext ().startActivity(intent);
						return true;
					} else {
						view.loadUrl( url );
						return false;
					}
				} else if ( uri.getScheme().equals( "mailto" ) ) {
					// Only the recipient is taken from the mailto link, and the subject and body
					// are empty. The chooser starts only if some app resolves the intent. True is
					// returned either way, so the WebView never tries to load the mailto URL.
					Intent intent = new Intent(Intent.ACTION_SEND);
					MailTo mailTo = MailTo.parse(uri.toString());
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, "");

					PackageManager packageManager = Utils . getContext ().getPackageManager();
					if ( packageManager.resolveActivity(intent, 0) != null ) {
						startActivity ( Intent.createChooser( intent, null ) );
					}
					return true;
				} else if ( uri.getScheme().equals( "tel" ) ) {
					// ACTION_DIAL only fills in the number in a dialer and does not place the
					// call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// Strips everything but digits, '+' and '|' from the decoded number, so "tel:+49
					// (30) 1234" dials "+49301234".
					intent.setData(Uri.parse( "tel:" + uri.getSchemeSpecificPart().replaceAll("[^0-9|\\+]", "") ));

					PackageManager packageManager = Utils . getContext ().getPackageManager();
					if ( packageManager.resolveActivity(intent, 0) != null ) {
						startActivity ( Intent.createChooser( intent, null ) );
					}
					return true;
				} else {
					view.loadUrl( url );
					return false;
				}
            }
        });
        webView.setOnKeyListener( new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Both the down and up events are consumed while history exists, but only
				// ACTION_DOWN posts message 1, so one press goes back exactly one page. With no
				// history, the key passes on to other handlers.
				if ( (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() ) {
					if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
						handler.sendEmptyMessage(1);
					}
					return true;
				} else {
					return false;
				}
			}
        });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// hide title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	private void goBackInWebView() {
		webView.goBack();
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_information_webview, container, false );
	}
	
	/**
	 * Valid only after onViewCreated has assigned webView. This lets the host activity check for
	 * history before handling back itself.
	 */
	public boolean canGoBack() {
		return webView.canGoBack();
	}
	
	public void goBack() {
		goBackInWebView();
	}
}
