/*
 * Root tab screen hosting three activities: contacts, the user's own card, and settings. onCreate
 * applies fullscreen, builds and styles the tabs, and opens the saved start tab. The tab bar shows
 * only in portrait. When the shared skin-changed flag is set, onResume restarts this activity so
 * the new skin's layout and drawables are loaded again.
 */
package org.fenrovik.ecard.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.tools.AppRater;
import org.fenrovik.ecard.tools.Helper;

public class MainActivity extends TabActivity {

	private TabWidget tabWidget;
	private TabHost tabHost;

	// On Tab Change Listener
	private TabHost.OnTabChangeListener tab_change_listener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Hides any open keyboard on each tab switch.
			Helper.hideKeyboard(getApplicationContext(), tabHost);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  // Only the fullscreen flag is set here; unlike the base activities, no title feature is
		  // requested.
		  if(Settings.isFullscreen(this)) {
		  	WindowManager.LayoutParams attrs = getWindow().getAttributes();
			  attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			  getWindow().setAttributes(attrs);
		  }

		setContentView(AppSkinConfig.getLayout(this));

		tabWidget = getTabWidget();
		tabHost = getTabHost();

		// tabs
		addTab(ContactsActivity.class, "contacts", getString(R.string.contacts), AppSkinConfig.getDrawable(this, R.drawable.menu1));
		// The "me" tab hosts ContactActivity, the same class ContactsActivity opens for a tapped
		// contact.
		addTab(ContactActivity.class, "me", getString(R.string.me), AppSkinConfig.getDrawable(this, R.drawable.menu2));
		addTab(SettingsActivity.class, "settings", getString(R.string.settings), AppSkinConfig.getDrawable(this, R.drawable.menu3));

		// initializing appearance of the tabs
		initTabsAppearance(tabWidget);

		// Set Tab Change Listener called when tab changed
		tabHost.setOnTabChangedListener(tab_change_listener);

		// showing "me" tab as initial if option set in Settings
		tabHost.setCurrentTab(Settings.isMyEcardOnStart(this) ? 1 : 0);

		// launching app rating dialog
		AppRater.appLaunched(this);
	}

	@Override
	protected void onResume() {
		updateGuiByOrientation(getResources().getConfiguration());

		super.onResume();
		if (AppSkinConfig.skinChanged) {
			// The flag is cleared before the restart so the new instance does not restart again.
			AppSkinConfig.skinChanged = false;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
    public void onConfigurationChanged(final Configuration newConfig)	{
        updateGuiByOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

	private void updateGuiByOrientation(Configuration configuration) {
        // In landscape or an undefined orientation the tab bar is removed from layout.
        getTabWidget().setVisibility( (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ?  View.VISIBLE : View.GONE);
    }

	// local methods --------------------------------------------------------------------------------
	private void addTab(Class<?> activityClass, String tag, String label, int iconResource) {
		// Each tab runs its activity inside the host, and the tag string is the tab id passed to
		// the change listener.
		Intent intent = new Intent().setClass(this, activityClass);
		TabHost.TabSpec tab_spec = tabHost.newTabSpec(tag)
				.setIndicator(label, getResources().getDrawable(iconResource))
				.setContent(intent);
		getTabHost().addTab(tab_spec);
	}

	private void initTabsAppearance(TabWidget tabWidget) {
		// Runs after all tabs are added, so each indicator gets the skin's tab background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(AppSkinConfig.getDrawable(this, R.drawable.tab_bg));
		}
	}
}
