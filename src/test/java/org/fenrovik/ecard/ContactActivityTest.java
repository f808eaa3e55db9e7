package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenrovik.ecard.activities.ContactActivity;
import org.fenrovik.ecard.activities.ContactEditActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Ann's card mixes three kinds of TEL, a URL without a scheme, two X-ECARD-FIELD entries whose
	 * group names become their labels, and a logo given only by URI.
	 */
	private static final String ANN = "N:Lee;Ann\nORG:Acme;Sales\nTITLE:Dr\nTEL;TYPE=fax:111\nTEL;TYPE=cell:222\nTEL:333\n"
			+ "URL:acme.test\nTwitter.X-ECARD-FIELD:annlee\nPet.X-ECARD-FIELD:Cat\nLOGO;VALUE=uri:http://acme.test/ann.png\n";

	@After
	public void reset() {
		// Only the own card's refresh sets this static flag; clearing it stops a setting from
		// leaking into refreshFromEditorReloadsCard, which asserts that it stays false.
		ECard.mineChangedRefreshContacts = false;
	}

	private ContactActivity open(ECard ecard) {
		Intent intent = new Intent(context, ContactActivity.class);
		// Without the extra the activity shows the own card.
		if (ecard != null)
			intent.putExtra("ecard", ecard);
		// setup() takes the activity through creation and resume, so its views are filled before
		// the test reads them.
		return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
	}

	private static List<String> fields(LinearLayout layout) {
		List<String> fields = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Rows sit at even indexes with a delimiter after each one, so odd children are
			// checked to be plain views and skipped; a layout of 3 children yields 2 fields.
			if (i % 2 == 1) {
				assertFalse(child instanceof ViewGroup); // a list_delimiter between rows
				continue;
			}
			ViewGroup row = (ViewGroup) child;
			// A row's first child is the label and its second is the value, joined as label=value.
			fields.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
		}
		return fields;
	}

	private static TextView value(LinearLayout layout, String label) {
		// Walks only the even indexes to step over delimiters; an unknown label fails the test
		// with the label as the message.
		for (int i = 0; i < layout.getChildCount(); i += 2) {
			ViewGroup row = (ViewGroup) layout.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(label))
				return (TextView) row.getChildAt(1);
		}
		throw new AssertionError(label);
	}

	@Test
	public void meTabWithoutOwnCardOffersSetup() {
		ContactActivity activity = open(null);
		assertEquals("My eCard", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		View setup = activity.findViewById(R.id.setup_layout);
		assertEquals(View.VISIBLE, setup.getVisibility());
		((ViewGroup) setup).getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("mine", false));

		// the editor saved the own card: the refresh shows it
		Cards.save(context, "mine.vcf", "N:Me;Carl\n");
		// Returning result 100 triggers the reload, so the saved card has to exist before this
		// call.
		shadowOf(activity).receiveResult(intent, 100, null);
		assertEquals("Carl Me", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
		assertEquals(View.GONE, setup.getVisibility());
		assertTrue(ECard.mineChangedRefreshContacts);
	}

	@Test
	public void showsCardFieldsWithDelimitersAndLinks() {
		ECard ann = Cards.save(context, "1.vcf", ANN);
		ContactActivity activity = open(ann);
		assertEquals("eCard", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
		assertEquals("Acme, Sales", ((TextView) activity.findViewById(R.id.text_organisation)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.setup_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_button).getVisibility());
		LinearLayout layout = activity.findViewById(R.id.layout);
		List<String> fields = fields(layout);
		// The first seven rows come in a fixed order: name parts, title, the phones as fax, cell
		// and plain, then the URL. For the custom fields only their presence is checked.
		assertEquals(List.of("Name=Ann", "Surname=Lee", "Title=Dr", "Fax=111", "Mobile=222", "Phone=333", "Web=acme.test"), fields.subList(0, 7));
		assertTrue(fields.containsAll(List.of("Twitter=annlee", "Pet=Cat")));

		value(layout, "Web").performClick();
		assertEquals("http://acme.test", shadowOf(activity).getNextStartedActivity().getDataString());
		value(layout, "Twitter").performClick();
		// A Twitter field turns a bare handle into a profile link, while a field with any other
		// group, such as Pet, gets no click listener.
		assertEquals("http://twitter.com/annlee", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(value(layout, "Pet").hasOnClickListeners());
	}

	@Test
	public void removingOwnCardShowsSetupAndOtherCardCloses() {
		Cards.save(context, "mine.vcf", "N:Me;Carl\n");
		ContactActivity mine = open(null);
		mine.findViewById(R.id.menu_button).performClick();
		// Menu item 2 is removal; the positive button of its confirmation does the work, and
		// idling the main looper lets the queued dialog work run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For the own card the activity stays open and goes back to setup, while the file is gone
		// from storage.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.setup_layout).getVisibility());
		assertNull(Settings.getEcard(context, "mine.vcf"));

		ContactActivity other = open(Cards.save(context, "1.vcf", ANN));
		other.findViewById(R.id.menu_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity for any other card closes instead and reports result 100.
		assertTrue(other.isFinishing());
		assertEquals(100, shadowOf(other).getResultCode());
	}

	@Test
	public void refreshFromEditorReloadsCard() {
		ECard ann = Cards.save(context, "1.vcf", ANN);
		ContactActivity activity = open(ann);
		activity.findViewById(R.id.menu_button).performClick();
		// Menu item 1 opens the editor.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), edit.getComponent().getClassName());
		// The card is changed in storage before the editor's result arrives, so the new name can
		// only come from a reload.
		Cards.save(context, "1.vcf", "N:Lee;Anna\n");
		shadowOf(activity).receiveResult(edit, 100, null);
		assertEquals("Anna Lee", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
		// Result 100 is passed on to the caller, and editing a card that isn't the own card leaves
		// the own-card flag unset.
		assertEquals(100, shadowOf(activity).getResultCode());
		assertFalse(ECard.mineChangedRefreshContacts);
	}

	@Test
	@Config(qualifiers = "land")
	public void cardPageLinksOpenProfiles() {
		ECard ann = Cards.save(context, "1.vcf", "N:Lee;Ann\nFacebook.X-ECARD-FIELD:12345\nTwitter.X-ECARD-FIELD:https://twitter.com/ann\n"
				+ "Skype.X-ECARD-FIELD:ann.lee\nLinkedIn.X-ECARD-FIELD:annlee\nGoogle.X-ECARD-FIELD:+Ann\n");
		ContactActivity activity = open(ann);
		// In landscape the card is a WebView page in a ViewPager, and idling lets the pager build
		// that page before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
		WebView web = (WebView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Activity host = activity;

		assertTrue(client.shouldOverrideUrlLoading(web, "ecard://facebook"));
		assertEquals("fb://profile/12345", shadowOf(host).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "ecard://linkedin");
		assertEquals("http://linkedin.com/in/annlee", shadowOf(host).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "ecard://google");
		assertEquals("https://plus.google.com/+Ann", shadowOf(host).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "ecard://skype");
		assertEquals("skype:ann.lee", shadowOf(host).getNextStartedActivity().getDataString());

		// a full URL is opened only after the warning
		client.shouldOverrideUrlLoading(web, "ecard://twitter");
		// Nothing starts until the dialog is confirmed; its message is the redirect string, a
		// colon, a newline and then the URL.
		assertNull(shadowOf(host).getNextStartedActivity());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.redirect) + ":\nhttps://twitter.com/ann", shadowOf(warning).getMessage().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://twitter.com/ann", shadowOf(host).getNextStartedActivity().getDataString());
	}
}
