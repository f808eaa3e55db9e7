/*
 * Drives the export screen under Robolectric and checks that each format choice starts a share
 * chooser wrapping an ACTION_SEND. The vCard, xCard and hCard formats are sent as a content URI to
 * a file in the app files folder, which the test reads back through the content resolver. The two
 * text formats are sent as EXTRA_TEXT instead. The helper open starts the screen with a card
 * extra, export presses Done and unwraps the chooser, and stream checks the URI grant and reads
 * the file; tests chain them in that order.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ezvcard.Ezvcard;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.fenrovik.ecard.activities.ContactsActivity;
import org.fenrovik.ecard.activities.ExportActivity;
import org.fenrovik.ecard.tools.Helper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

	/**
	 * The application context shared by Cards.save, string lookups and the content resolver.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The sample card has one phone of each kind (cell, fax and untyped), which the text tests
	 * expect in that order as M/F/T and Mobile/Fax/Phone.
	 */
	private static final String ANN = "N:Lee;Ann\nROLE:Dev\nORG:Acme\nTEL;TYPE=cell:555\nTEL;TYPE=fax:666\nTEL:777\nEMAIL:ann@acme.test\nURL:acme.test\n";

	/** FileProvider keeps each authority's roots for the process; every test here has a new files folder. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Reaches the private static map by reflection, so this setup depends on the support
		// library keeping that field name.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private ExportActivity open(ECard ecard) {
		// setup() runs create, start and resume, so the views are ready for clicks when this
		// returns.
		return Robolectric.buildActivity(ExportActivity.class, new Intent(context, ExportActivity.class).putExtra("ecard", ecard)).setup().get();
	}

	/** Picks a format, presses Done and returns the ACTION_SEND inside the chooser. */
	private Intent export(ExportActivity activity, int radio) {
		((RadioGroup) activity.findViewById(R.id.radio_group)).check(radio);
		activity.findViewById(R.id.done_button).performClick();
		// getNextStartedActivity removes the intent from the queue, so each export call consumes
		// the one chooser that its click started.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(context.getString(R.string.export_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// A successful export finishes the screen; the failed-write test checks that it stays
		// open.
		assertTrue(activity.isFinishing());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** The file stays private: the receiver reads it through the granted content URI. */
	private String stream(Intent send, String fileName) throws Exception {
		assertEquals("text/x-vcard", send.getType());
		// The read grant flag is what lets the receiving app open a URI that points into private
		// storage.
		assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The last path segment is the file name built from the card's name, with the given and
		// family names joined by an underscore.
		assertEquals(fileName, uri.getLastPathSegment());
		// Reading through the resolver rather than the File shows that the provider maps the URI
		// back to the written file.
		return Helper.readFile(context.getContentResolver().openInputStream(uri));
	}

	@Test
	public void cardMenuExportSendsVCard3File() throws Exception {
		// The card is stored as 1.vcf; the long press at position 1 expects this card in list row
		// 1.
		Cards.save(context, "1.vcf", ANN);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Item 0 of the card's menu is expected to start ExportActivity with this card as the
		// extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent request = shadowOf(contacts).getNextStartedActivity();

		ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, request).setup().get();
		assertEquals("Export eCard", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		// vCard is preselected, so pressing Done without a choice would also export a vCard 3.0
		// file.
		assertEquals(R.id.radio_vcard, ((RadioGroup) activity.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
		String vcard = stream(export(activity, R.id.radio_vcard), "Ann_Lee.vcf");
		assertTrue(vcard.contains("VERSION:3.0"));
		assertEquals("Ann", Ezvcard.parse(vcard).first().getStructuredName().getGiven());
	}

	@Test
	public void xCardAndHCardFiles() throws Exception {
		ECard ann = Cards.save(context, "1.vcf", ANN);
		// Each export opens a new activity because a successful export finishes the previous one;
		// xCard adds .xml and hCard adds .html to the .vcf name.
		String xcard = stream(export(open(ann), R.id.radio_xcard), "Ann_Lee.vcf.xml");
		assertEquals("Acme", Ezvcard.parseXml(xcard).first().getOrganization().getValues().get(0));
		String hcard = stream(export(open(ann), R.id.radio_hcard), "Ann_Lee.vcf.html");
		assertTrue(hcard.contains("class=\"vcard\""));
		assertTrue(hcard.contains("ann@acme.test"));
	}

	@Test
	public void plainAndMultilineText() {
		ECard ann = Cards.save(context, "1.vcf", ANN);
		Intent plain = export(open(ann), R.id.radio_plaintext);
		assertEquals("text/plain", plain.getType());
		// Plain text joins the parts with " | " and labels phones M, F and T; the multiline form
		// puts "--" under the name and spells the labels out.
		assertEquals("Ann Lee | Dev | Acme | M: 555 | F: 666 | T: 777 | ann@acme.test | acme.test", plain.getStringExtra(Intent.EXTRA_TEXT));
		Intent multiline = export(open(ann), R.id.radio_plaintext2);
		assertEquals("Ann Lee\n--\nDev\nAcme\nMobile: 555\nFax: 666\nPhone: 777\nEmail: ann@acme.test\nWeb: acme.test\n",
				multiline.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cardWithoutNameIsUnnamed() throws Exception {
		// A card with no N or FN line falls back to "unnamed", both as the file name and as the
		// first text field.
		ECard nobody = Cards.save(context, "1.vcf", "EMAIL:x@acme.test\n");
		stream(export(open(nobody), R.id.radio_vcard), "unnamed.vcf");
		assertTrue(export(open(nobody), R.id.radio_plaintext).getStringExtra(Intent.EXTRA_TEXT).startsWith("unnamed | "));
	}

	@Test
	public void slashInNameIsReplacedAndFailedWriteToasts() throws Exception {
		// A slash would act as a path separator, so it becomes an underscore in the file name.
		ECard sales = Cards.save(context, "1.vcf", "FN:Acme/Sales\n");
		stream(export(open(sales), R.id.radio_vcard), "Acme_Sales.vcf");
		// With the exported file deleted and a folder of the same name in its place, the next
		// write to that path fails.
		new File(context.getFilesDir(), "Acme_Sales.vcf").delete();
		new File(context.getFilesDir(), "Acme_Sales.vcf").mkdir(); // the write fails
		ExportActivity activity = open(sales);
		((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.radio_vcard);
		activity.findViewById(R.id.done_button).performClick();
		assertTrue(ShadowToast.showedToast(context.getString(R.string.export_failed)));
		// On failure a toast is shown, no chooser is started, and the activity does not finish.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
