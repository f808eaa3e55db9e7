/*
 * Exercises the settings screen and the screens it opens. Its toggles write Settings at once, and
 * its buttons start the manage-tags, name-format, skin, help and about activities or open the
 * store and donation links. Name format and skin are chosen in radio groups and stored on Done or
 * back, and screens built afterwards, such as the contact list, are checked for the stored value.
 * The help content follows the default Locale, which the After method resets to US along with the
 * static skin flag.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import org.fenrovik.ecard.activities.AboutActivity;
import org.fenrovik.ecard.activities.AppSkinConfigActivity;
import org.fenrovik.ecard.activities.ContactsActivity;
import org.fenrovik.ecard.activities.HelpActivity;
import org.fenrovik.ecard.activities.ManageTagsActivity;
import org.fenrovik.ecard.activities.NameFormatConfigActivity;
import org.fenrovik.ecard.activities.SettingsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		AppSkinConfig.skinChanged = false;
		// Locale.setDefault applies to the whole JVM, so leaving another language set would change
		// the help text in later tests.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void togglesStoreAtOnceAndControlsOpenScreens() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton myEcard = activity.findViewById(R.id.toggle_myecard);
		ToggleButton fullscreen = activity.findViewById(R.id.toggle_fullscreen);
		// By default, start on my eCard is on and fullscreen is off.
		assertTrue(myEcard.isChecked());
		assertFalse(fullscreen.isChecked());
		myEcard.performClick();
		assertFalse(Settings.isMyEcardOnStart(context));
		// Turning off my eCard on start shows no toast; only the fullscreen toggle warns.
		assertNull(ShadowToast.getLatestToast());
		fullscreen.performClick();
		assertTrue(Settings.isFullscreen(context));
		assertTrue(ShadowToast.showedToast(context.getString(R.string.fullscreen_warning)));

		String[] labels = { "Manage tags", "Name format", "App skin", "Help", "About" };
		Class<?>[] screens = { ManageTagsActivity.class, NameFormatConfigActivity.class, AppSkinConfigActivity.class, HelpActivity.class, AboutActivity.class };
		// Each toggle sits in a row inside the controls group, so two parents up is the column
		// whose children are addressed by index.
		ViewGroup controls = (ViewGroup) myEcard.getParent().getParent();
		for (int i = 0; i < screens.length; i++) {
			// Children 0 and 1 are the toggle rows, 2 to 6 are these five buttons, and 7 and 8 are
			// the rate and donate links.
			Button button = (Button) controls.getChildAt(2 + i);
			assertEquals(labels[i], button.getText().toString());
			button.performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		controls.getChildAt(7).performClick();
		assertEquals("market://details?id=org.fenrovik.ecard", shadowOf(activity).getNextStartedActivity().getDataString());
		controls.getChildAt(8).performClick();
		// Only the URL prefix is compared; the button id that follows it is not checked.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id="));
	}

	@Test
	public void nameFormatChangesListedNames() {
		Cards.save(context, "1.vcf", "N:Lee;Ann\nORG:Acme\nROLE:Dev\n");
		NameFormatConfigActivity activity = Robolectric.buildActivity(NameFormatConfigActivity.class).setup().get();
		RadioGroup group = activity.findViewById(R.id.radio_group);
		// The six radio items map to name formats: item5 shows organisation, then name and
		// surname, and item6 shows name, surname and role.
		assertEquals(6, group.getChildCount());
		assertEquals(R.id.item1, group.getCheckedRadioButtonId());
		group.check(R.id.item5);
		activity.onBackPressed();
		assertEquals(ECard.NameFormat.ORGANISATION_NAME_SURNAME, Settings.getNameFormat(context));
		ListView list = Robolectric.buildActivity(ContactsActivity.class).setup().get().findViewById(R.id.list);
		// Row 1 is the saved card; with item5 it reads the organisation, a dash, then the given
		// and family names.
		assertEquals("Acme - Ann Lee", ContactsActivityTest.rows(list).get(1));

		activity = Robolectric.buildActivity(NameFormatConfigActivity.class).setup().get();
		group = activity.findViewById(R.id.radio_group);
		assertEquals(R.id.item5, group.getCheckedRadioButtonId());
		group.check(R.id.item6);
		// Pressing Done stores the choice just as back does.
		activity.findViewById(R.id.done_button).performClick();
		assertEquals(ECard.NameFormat.NAME_SURNAME_ROLE, Settings.getNameFormat(context));
	}

	@Test
	public void darkSkinIsStoredAndUsedByEveryScreen() {
		AppSkinConfigActivity activity = Robolectric.buildActivity(AppSkinConfigActivity.class).setup().get();
		RadioGroup group = activity.findViewById(R.id.radio_group);
		assertEquals(R.id.light, group.getCheckedRadioButtonId());
		group.check(R.id.dark);
		activity.findViewById(R.id.done_button).performClick();
		assertEquals(AppSkinConfig.AppSkin.SKIN_DARK, Settings.getAppSkin(context));
		// Saving a new skin raises the static flag that makes MainActivity restart on resume.
		assertTrue(AppSkinConfig.skinChanged);

		Cards.save(context, "1.vcf", "N:Lee;Ann\n");
		ListView list = Robolectric.buildActivity(ContactsActivity.class).setup().get().findViewById(R.id.list);
		// Asking the adapter for a view builds the row with the dark background colour and the
		// dark arrow as its right compound drawable.
		TextView card = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals(context.getColor(R.color.list_item_dark), ((ColorDrawable) card.getBackground()).getColor());
		assertEquals(R.drawable.arrow_r_dark, shadowOf(card.getCompoundDrawables()[2]).getCreatedFromResId());

		activity = Robolectric.buildActivity(AppSkinConfigActivity.class).setup().get();
		group = activity.findViewById(R.id.radio_group);
		assertEquals(R.id.dark, group.getCheckedRadioButtonId());
		group.check(R.id.light);
		activity.onBackPressed();
		assertEquals(AppSkinConfig.AppSkin.SKIN_LIGHT, Settings.getAppSkin(context));
	}

	private String help() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help page is loaded as HTML data, so the shadow's last loadDataWithBaseURL call
		// holds the page text.
		return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void helpFollowsDeviceLanguage() {
		assertTrue(help().contains("<h1>eCard help</h1>"));
		Locale.setDefault(new Locale("sk"));
		assertTrue(help().contains("<h1>Pomocník eCard</h1>"));
		Locale.setDefault(new Locale("cs"));
		assertTrue(help().contains("<h1>Nápověda eCard</h1>"));
		// A language with no page of its own falls back to English.
		Locale.setDefault(Locale.FRENCH);
		assertTrue(help().contains("<h1>eCard help</h1>"));
	}

	@Test
	public void aboutShowsVersion() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("About", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
	}
}
