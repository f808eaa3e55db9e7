/*
 * Shows the bundled HTML help page in a WebView, in the device language when a translation exists
 * and in English otherwise.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.tools.Helper;

public class HelpActivity extends ECardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.help);

		WebView webview = (WebView) findViewById(R.id.web);

		String html = Helper.readAsset(this, getHelpFileName());
		// The base URL points into the assets help folder so relative image and link paths in the
		// page resolve there.
		webview.loadDataWithBaseURL("file:///android_asset/help/", html, "text/html", "utf-8", "");
	}

	private String getHelpFileName() {		
		final String[] helpLanguagesArray = {"sk","cs","en"};
		final String defaultLanguage = "en";
		ArrayList<String> helpLanguages = new ArrayList<String>(Arrays.asList(helpLanguagesArray));
		String language = Locale.getDefault().getLanguage();		
		// Example: language "cs" gives help/help_cs.html, while "de" gives help/help_en.html.
		return (helpLanguages.contains(language) ? "help/help_" + language + ".html" : "help/help_" + defaultLanguage + ".html"); 
	}
}
