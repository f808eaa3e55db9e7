/*
 * Renders one card as an HTML page inside a WebView. The fragment reads a card and a skin number
 * from its arguments, takes the first value of each vCard property, substitutes the values into
 * placeholders of an asset template, and loads the result. Taps on links in the page are caught by
 * the WebView client, which sends social-network links to showSocial and Skype links to a skype:
 * intent instead of navigating. showSocial is static, so it can be called with just an activity, a
 * field id and the stored value.
 */
package org.fenrovik.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ezvcard.types.LogoType;

import java.util.List;

import org.fenrovik.ecard.tools.Helper;

@SuppressLint("SetJavaScriptEnabled")
public class ECardFragment extends Fragment {

	/**
	 * Set in onCreateView, where the root view of the inflated layout is cast to the WebView.
	 */
	private WebView webview;
	/**
	 * Card read from the fragment arguments in onCreateView; the link handler reads custom fields
	 * from it when a link is tapped.
	 */
	private ECard ecard;

	/**
	 * Each URL the page tries to open is matched by its ending, so a link ending in "twitter"
	 * opens the Twitter handler. Returning true for every URL keeps the WebView from navigating,
	 * so a link matching none of the endings does nothing.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith("facebook")) {
				showSocial(getActivity(), R.string.field_facebook, ecard.getCustomField(getActivity(), R.string.field_facebook));
			} else if (url.endsWith("twitter")) {
				showSocial(getActivity(), R.string.field_twitter, ecard.getCustomField(getActivity(), R.string.field_twitter));
			} else if (url.endsWith("google")) {
				showSocial(getActivity(), R.string.field_google, ecard.getCustomField(getActivity(), R.string.field_google));
			} else if (url.endsWith("linkedin")) {
				showSocial(getActivity(), R.string.field_linkedin, ecard.getCustomField(getActivity(), R.string.field_linkedin));
			} else if (url.endsWith("skype")) {
				// If no app handles the skype: scheme, startActivity throws and a toast is shown
				// instead.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("skype:" + ecard.getCustomField(getActivity(), R.string.field_skype)));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Helper.toast(getActivity(), R.string.skype_error);
				}
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecard_fragment, container, false);
		webview = (WebView) view;

		// The arguments must hold the parcelable card under "ecard" and the skin number under
		// "skinId"; a missing skinId reads as 0.
		ecard = this.getArguments().getParcelable("ecard");
		int skinId = this.getArguments().getInt("skinId");

		// The skin number picks the template asset, e.g. skinId 2 loads index2.html.
		String fileName = "index" + skinId + ".html";

		String name = ecard.getDisplayName(Settings.getNameFormat(getActivity()));

		// Each property defaults to an empty string, so its placeholder is replaced by nothing
		// when the card has no value; only the first value of a repeated property is shown.
		String organisation = "";
		if (ecard.vcard.getOrganization() != null && ecard.vcard.getOrganization().getValues().size() > 0) {
			organisation = ecard.vcard.getOrganization().getValues().get(0);
		}

		String role = "";
		if (ecard.vcard.getRoles() != null && ecard.vcard.getRoles().size() > 0) {
			role = ecard.vcard.getRoles().get(0).getValue();
		}

		String address = "";
		if (ecard.getDisplayAddresses().size() > 0) {
			address = ecard.getDisplayAddresses().get(0);
		}

		String phone = ecard.getFirstPhone();

		String email = "";
		if (ecard.vcard.getEmails() != null && ecard.vcard.getEmails().size() > 0) {
			email = ecard.vcard.getEmails().get(0).getValue();
		}

		String web = "";
		if (ecard.vcard.getUrls() != null && ecard.vcard.getUrls().size() > 0) {
			web = ecard.vcard.getUrls().get(0).getValue();
		}

		// A null value here hides the matching icon further down.
		String facebook=ecard.getCustomField(getActivity(), R.string.field_facebook);
		String twitter=ecard.getCustomField(getActivity(), R.string.field_twitter);
		String google=ecard.getCustomField(getActivity(), R.string.field_google);
		String skype=ecard.getCustomField(getActivity(), R.string.field_skype);
		String linkedin=ecard.getCustomField(getActivity(), R.string.field_linkedin);

		// Default picture path, resolved against the asset base URL given at load time.
		String image = "images/user-profile.png";

		List<LogoType> logos = ecard.vcard.getLogos();
		// A logo given only by URL has no data and keeps the default image.
		if (logos.size() > 0 && logos.get(0).getData() != null) {
			// Embedded logo bytes are turned into a data URI and placed straight into the page.
			image = getImageBase64(logos.get(0).getData());
		}

		// Card values are HTML-escaped since the page runs with JavaScript enabled
		String html = Helper.readAsset(getActivity(), fileName);
		html = html.replace("{ECARD_LOGO}", image);
		html = html.replace("{ECARD_NAME}", TextUtils.htmlEncode(name));
		html = html.replace("{ECARD_ORGANISATION}", TextUtils.htmlEncode(organisation));
		html = html.replace("{ECARD_ROLE}", TextUtils.htmlEncode(role));
		html = html.replace("{ECARD_ADDRESS}", TextUtils.htmlEncode(address));
		html = html.replace("{ECARD_PHONE}", TextUtils.htmlEncode(phone));
		html = html.replace("{ECARD_EMAIL}", TextUtils.htmlEncode(email));
		html = html.replace("{ECARD_WEB}", TextUtils.htmlEncode(web));
		// Icon placeholders take a CSS display value: "inline" shows the icon and "none" hides it.
		html = html.replace("{ECARD_ICON_FACEBOOK}", facebook!=null?"inline":"none");
		html = html.replace("{ECARD_ICON_TWITTER}", twitter!=null?"inline":"none");
		html = html.replace("{ECARD_ICON_GOOGLE}", google!=null?"inline":"none");
		html = html.replace("{ECARD_ICON_SKYPE}", skype!=null?"inline":"none");
		html = html.replace("{ECARD_ICON_LINKEDIN}", linkedin!=null?"inline":"none");		

		webview.setWebViewClient(webViewClient);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.setKeepScreenOn(true);

		// Using the asset folder as the base URL lets relative paths in the template, such as the
		// default image, resolve to bundled files.
		webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
		
		// Forwards JavaScript console output from the page to the debug log under its own tag; the
		// second overload covers the older callback signature.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("org.fenrovik.ecard.js", cm.message() + " -- From line "
						+ cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}

			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("org.fenrovik.ecard.js", message + " -- From line " + lineNumber + " of " + sourceID);
			}
		});

		return view;
	}


	/**
	 * Wraps raw bytes as a data URI whose MIME type is always declared as PNG.
	 */
	private static String getImageBase64(byte[] data) {
		return "data:image/png;base64," + Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * A value that is already a full http or https URL is shown in a confirmation dialog and
	 * opened only after OK. Otherwise it is treated as a user name or id and joined to the profile
	 * address of the network chosen by field.
	 */
	public static void showSocial(final Activity activity, int field, final String value) {

		if (value.startsWith("http://") || value.startsWith("https://")) {

			new AlertDialog.Builder(activity).setTitle(R.string.warning).setMessage(activity.getString(R.string.redirect) + ":\n" + value).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Helper.browseURL(activity, value);
				}
			}).setNegativeButton(android.R.string.cancel, null).create().show();

		} else if (field == R.string.field_facebook) {
			// Stays 0 when the value is not a number, which selects the web profile below.
			long socialNumber = 0;

			try {
				socialNumber = Long.parseLong(value);
			} catch(Exception e) {
				// Not numeric
			}

			if (socialNumber != 0) {
				try {
					String scheme = "fb://profile/" + socialNumber;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					Helper.browseURL(activity, "http://facebook.com/" + value);
				}
			} else {
				Helper.browseURL(activity, "http://facebook.com/" + value);
			}
		} else if (field == R.string.field_twitter) {
			Helper.browseURL(activity, "http://twitter.com/" + value);
		} else if (field == R.string.field_google) {
			Helper.browseURL(activity, "https://plus.google.com/" + value);
		} else if (field == R.string.field_linkedin) {
			Helper.browseURL(activity, "http://linkedin.com/in/" + value);
		} else if (field == R.string.field_skype) {
			// Same Skype handling as the page's link handler, for callers that pass field_skype.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("skype:" + value));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception e) {
				Helper.toast(activity, R.string.skype_error);
			}
		}
	}
}
