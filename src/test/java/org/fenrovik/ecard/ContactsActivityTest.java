/*
 * Robolectric tests drive ContactsActivity, the list of stored cards. The list groups cards under
 * header rows, Untagged first and then each tag, and a card with several tags appears under each
 * of them. Tests cover sorting by name format, the empty state, taps and the long-press menu. In
 * landscape they also cover the ViewPager of HTML card pages drawn in each card's skin.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenrovik.ecard.activities.ContactActivity;
import org.fenrovik.ecard.activities.ContactEditActivity;
import org.fenrovik.ecard.activities.ContactsActivity;
import org.fenrovik.ecard.activities.ExportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ContactsActivity launch() {
		return Robolectric.buildActivity(ContactsActivity.class).setup().get();
	}

	/**
	 * Asks the adapter for every row, headers included, instead of reading the children on screen;
	 * each row view must be a TextView.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	/**
	 * Ann and Zoe share Work, Bob has no tag, and the own card mine.vcf has Family and Work; Gone
	 * gets no section of its own.
	 */
	private void storeThree() {
		Cards.save(context, "1.vcf", "N:Zed;Ann\nORG:Acme\n", "Work");
		Cards.save(context, "2.vcf", "N:Abel;Zoe\n", "Work", "Gone");
		Cards.save(context, "3.vcf", "N:Bond;Bob\n");
		Cards.save(context, "mine.vcf", "N:Me;Carl\n", "Family", "Work");
	}

	@Test
	public void listsUntaggedThenEachTagSortedByNameFormat() {
		storeThree();
		ListView list = launch().findViewById(R.id.list);
		// Headers and cards interleave, the own card is marked (me) under both of its tags, and
		// each group is sorted by its displayed text: Ann Zed, Carl Me, Zoe Abel.
		assertEquals(List.of("Untagged", "Bob Bond", "Family", "Carl Me (me)", "Work", "Ann Zed", "Carl Me (me)", "Zoe Abel"), rows(list));
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty_text).getVisibility());

		// Switching the format and relaunching sorts by the new display text, so Abel Zoe now
		// comes first under Work.
		Settings.setNameFormat(context, ECard.NameFormat.SURNAME_NAME);
		list = launch().findViewById(R.id.list);
		assertEquals(List.of("Untagged", "Bond Bob", "Family", "Me Carl (me)", "Work", "Abel Zoe", "Me Carl (me)", "Zed Ann"), rows(list));
	}

	@Test
	public void cardWithOnlyUnavailableTagsIsUntagged() {
		// A card whose only tag has no section falls back to Untagged.
		Cards.save(context, "1.vcf", "N:Zed;Ann\n", "Gone");
		assertEquals(List.of("Untagged", "Ann Zed"), rows((ListView) launch().findViewById(R.id.list)));
	}

	@Test
	public void noCardsShowsEmptyText() {
		ContactsActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.plus_button).getVisibility());
	}

	@Test
	public void tapOpensCardAndPlusOpensEditor() {
		storeThree();
		ContactsActivity activity = launch();
		ListView list = activity.findViewById(R.id.list);
		shadowOf(list).performItemClick(0); // a header opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 5 is Ann Zed, and tapping it opens ContactActivity with that card as the ecard
		// extra.
		shadowOf(list).performItemClick(5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1.vcf", ((ECard) intent.getParcelableExtra("ecard")).fileName);

		// The plus button opens the editor without a card.
		activity.findViewById(R.id.plus_button).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getParcelableExtra("ecard"));
	}

	private AlertDialog longPress(ContactsActivity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		// Calls the listener directly, with the position as both position and id and a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressMenuExportsEditsAndRemoves() {
		storeThree();
		ContactsActivity activity = launch();
		ListView list = activity.findViewById(R.id.list);
		// On a header row the listener returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

		// Position 1 is Bob Bond; menu items 0, 1 and 2 are export, edit and remove.
		shadowOf(longPress(activity, 1)).clickOnItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExportActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3.vcf", ((ECard) intent.getParcelableExtra("ecard")).fileName);

		shadowOf(longPress(activity, 1)).clickOnItem(1);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3.vcf", ((ECard) intent.getParcelableExtra("ecard")).fileName);

		shadowOf(longPress(activity, 1)).clickOnItem(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the card, and its positive button deletes the file and refreshes
		// the list.
		assertEquals(context.getString(R.string.remove_ecard_question) + "\nBob Bond", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Settings.getEcard(context, "3.vcf"));
		assertFalse(rows(list).contains("Bob Bond"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsCardsInTheirSkins() {
		// Ann gets skin 3, contact fields and a Facebook link; a logo with raw bytes is added
		// after parsing and saved again so the page can embed it.
		ECard ann = Cards.save(context, "1.vcf", "N:Zed;Ann\nORG:Acme\nTEL;TYPE=cell:555\nEMAIL:ann@acme.test\nX-ECARD-SKIN:3\nFacebook.X-ECARD-FIELD:ann\n");
		ann.vcard.addLogo(new ezvcard.types.LogoType(new byte[] { 1, 2, 3 }, ezvcard.parameters.ImageTypeParameter.JPEG));
		Settings.saveEcard(context, ann);
		Cards.save(context, "2.vcf", "N:Zed;Bob\nLOGO;VALUE=uri:http://acme.test/bob.png\n"); // a logo without data
		ContactsActivity activity = launch();
		// Idling lets the pager build its pages before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
		// There is one page for each of the two stored cards.
		assertEquals(2, pager.getAdapter().getCount());

		List<String> pages = new ArrayList<String>();
		// Each page's WebView holds the HTML last loaded into it; the pages are then told apart by
		// name, so the order of the pager's children doesn't matter.
		for (int i = 0; i < pager.getChildCount(); i++)
			pages.add(shadowOf((WebView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getLastLoadDataWithBaseURL().data);
		String annPage = pages.get(0).contains("Ann Zed") ? pages.get(0) : pages.get(1);
		String bobPage = pages.get(0).contains("Ann Zed") ? pages.get(1) : pages.get(0);
		assertTrue(annPage.contains("#1B5E20")); // skin 3
		// The three logo bytes are embedded inline as base64 in a data URI.
		assertTrue(annPage.contains("src=\"data:image/png;base64,AQID"));
		assertTrue(annPage.contains("<b>Acme</b>") && annPage.contains("555") && annPage.contains("ann@acme.test"));
		// Social links the card has are shown inline, and the others are hidden with display:none.
		assertTrue(annPage.contains("href=\"ecard://facebook\" style=\"display:inline\""));
		assertTrue(annPage.contains("href=\"ecard://twitter\" style=\"display:none\""));
		assertTrue(bobPage.contains("#ECEFF1")); // skin 0
		// A logo with only a URI falls back to the bundled default profile image.
		assertTrue(bobPage.contains("src=\"images/user-profile.png\""));
	}
}
