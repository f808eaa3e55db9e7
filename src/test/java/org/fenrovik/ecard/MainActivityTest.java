/*
 * Checks the tab host that the main screen builds and the settings that choose its start tab,
 * window mode and icon set. It also covers the rating prompt that is counted across launches and
 * the restart after a skin change. Settings and the apprater preferences are written before launch
 * because the activity reads them during setup.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TabHost;

import org.fenrovik.ecard.activities.ContactActivity;
import org.fenrovik.ecard.activities.ContactsActivity;
import org.fenrovik.ecard.activities.MainActivity;
import org.fenrovik.ecard.activities.SettingsActivity;
import org.fenrovik.ecard.tools.AppRater;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void resetFlag() {
		// AppSkinConfig.skinChanged is static and outlives each test's application; if it were
		// left set, a later test's activity would restart itself on resume.
		AppSkinConfig.skinChanged = false;
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ShadowTabSpec tab(MainActivity activity, String tag) {
		// Uses two shadows: the TabHost shadow finds the TabSpec by tag, and the TabSpec shadow
		// exposes its label, intent and icon.
		return shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag));
	}

	@Test
	public void launchShowsThreeTabsWithMeCurrent() {
		MainActivity activity = launch();
		// Tags, labels, activities and icons are parallel arrays in tab order; the light skin uses
		// menu1 to menu3.
		String[][] tabs = { { "contacts", "Contacts" }, { "me", "Me" }, { "settings", "Settings" } };
		Class<?>[] activities = { ContactsActivity.class, ContactActivity.class, SettingsActivity.class };
		int[] icons = { R.drawable.menu1, R.drawable.menu2, R.drawable.menu3 };
		for (int i = 0; i < 3; i++) {
			ShadowTabSpec spec = tab(activity, tabs[i][0]);
			assertEquals(tabs[i][1], spec.getIndicatorLabel());
			assertEquals(activities[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
		}
		// With default settings the Me tab opens first and the window is not fullscreen.
		assertEquals("me", activity.getTabHost().getCurrentTabTag());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void settingsChooseContactsTabAndFullscreen() {
		Settings.setMyEcardOnStart(context, false);
		Settings.setFullscreen(context, true);
		MainActivity activity = launch();
		assertEquals("contacts", activity.getTabHost().getCurrentTabTag());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void darkSkinUsesDarkTabIcons() {
		Settings.setAppSkin(context, AppSkinConfig.AppSkin.SKIN_DARK);
		MainActivity activity = launch();
		// The dark skin swaps the icons to the _dark drawables; only the contacts and settings
		// icons are checked.
		assertEquals(R.drawable.menu1_dark, shadowOf(tab(activity, "contacts").getIndicatorIcon()).getCreatedFromResId());
		assertEquals(R.drawable.menu3_dark, shadowOf(tab(activity, "settings").getIndicatorIcon()).getCreatedFromResId());
	}

	@Test
	public void rateDialogShowsOnSeventhLaunchAfterThreeDays() {
		// Four days in milliseconds is 4 × 24 × 60 × 60 × 1000 = 345600000, which is past the
		// three-day wait.
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
		// The stored count of 5 becomes 6 on the first launch, which shows nothing. The second
		// launch makes it 7, and because the last prompt is older than three days the dialog
		// appears.
		context.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 5).putLong("date_lastprompt", fourDaysAgo).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so the main looper is idled before the started store intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=org.fenrovik.ecard", store.getDataString());
		// Accepting stores dontshowagain, so later launches are expected not to prompt again.
		assertTrue(context.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
	}

	@Test
	public void rateNowAndFeedbackWithoutStoreToast() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With checkActivities(true), startActivity throws when no activity resolves the intent.
		// That is how both the feedback path and the rating path reach the no_app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.onFeedbackClick(null);
		assertTrue(ShadowToast.showedToast(context.getString(R.string.no_app)));
		// Cleared so that the second assertion can only match a toast raised by the rating path.
		ShadowToast.reset();
		AppRater.showRateDialog(activity, context.getSharedPreferences("apprater", 0).edit());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(context.getString(R.string.no_app)));
	}

	@Test
	public void rateDialogWaitsForThreeDays() {
		// The count of 6 becomes 7 on launch, but the last prompt was one second ago, so the
		// dialog stays hidden.
		context.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6).putLong("date_lastprompt", System.currentTimeMillis() - 1000).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changedSkinRestartsOnResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// Set between launch and resume; on resume the activity is expected to start itself again,
		// finish, and clear the flag.
		AppSkinConfig.skinChanged = true;
		controller.pause().resume();
		Intent restart = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		assertFalse(AppSkinConfig.skinChanged);
	}
}
