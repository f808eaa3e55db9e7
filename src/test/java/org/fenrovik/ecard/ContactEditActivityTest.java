/*
 * Robolectric tests drive ContactEditActivity for a new card, for stored cards passed as the ecard
 * extra, and for files opened through an ACTION_VIEW intent. The helpers read the editor's form, a
 * LinearLayout whose last child is the button bar and whose other children are field rows with the
 * label in text1 and the value in text2. Tests fill rows, press done and check what Settings reads
 * back from storage. Some results come back through TagsActivity, SkinsActivity or a recreated
 * activity before saving.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ezvcard.Ezvcard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenrovik.ecard.activities.ContactEditActivity;
import org.fenrovik.ecard.activities.MainActivity;
import org.fenrovik.ecard.activities.SkinsActivity;
import org.fenrovik.ecard.activities.TagsActivity;
import org.fenrovik.ecard.tools.Helper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ContactEditActivity open(Intent intent) {
		return Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
	}

	private ContactEditActivity edit(ECard ecard) {
		// A stored ECard passed as the ecard extra is opened for editing; without the extra the
		// editor starts a new card.
		return open(new Intent(context, ContactEditActivity.class).putExtra("ecard", ecard));
	}

	private static List<String> labels(ContactEditActivity activity) {
		LinearLayout layout = activity.findViewById(R.id.layout);
		List<String> labels = new ArrayList<String>();
		// Stops one child short because the last child is the button bar, which is asserted below
		// so that a layout change shows up here.
		for (int i = 0; i < layout.getChildCount() - 1; i++)
			labels.add(((TextView) layout.getChildAt(i).findViewById(R.id.text1)).getText().toString());
		assertEquals(R.id.buttons_layout, layout.getChildAt(layout.getChildCount() - 1).getId());
		return labels;
	}

	private static View row(ContactEditActivity activity, String label) {
		LinearLayout layout = activity.findViewById(R.id.layout);
		// Same scan as labels; an unknown label fails the test with that label as the message.
		for (int i = 0; i < layout.getChildCount() - 1; i++)
			if (((TextView) layout.getChildAt(i).findViewById(R.id.text1)).getText().toString().equals(label))
				return layout.getChildAt(i);
		throw new AssertionError(label);
	}

	/**
	 * Sets only the value field of the row found by its label.
	 */
	private static void type(ContactEditActivity activity, String label, String value) {
		((TextView) row(activity, label).findViewById(R.id.text2)).setText(value);
	}

	/**
	 * button is a child index in the button bar; these tests use 0 to add a field, 1 for tags and
	 * 2 for skins.
	 */
	private static void click(ContactEditActivity activity, int button) {
		((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(button).performClick();
	}

	@Test
	public void newCardShowsDefaultFieldsAndDoneSavesVCard4() throws Exception {
		ContactEditActivity activity = open(new Intent(context, ContactEditActivity.class));
		assertEquals("New eCard", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		// A new card starts with this fixed set of rows, in this order.
		assertEquals(List.of("Name", "Surname", "Organisation", "Role", "Logo", "Mobile", "Email"), labels(activity));
		type(activity, "Name", "Ann");
		type(activity, "Surname", "Lee");
		type(activity, "Mobile", "555");
		activity.findViewById(R.id.done_button).performClick();
		// Done shows the saved toast, sets result 100 and closes the editor.
		assertTrue(ShadowToast.showedToast("eCard saved"));
		assertEquals(100, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		List<ECard> cards = Settings.getAllEcards(context);
		assertEquals(1, cards.size());
		assertEquals("Ann Lee", cards.get(0).getDisplayName(ECard.NameFormat.NAME_SURNAME));
		assertEquals("555", cards.get(0).getFirstPhone());
		// Reads the raw stored file to check that the card is written as vCard 4.0.
		String stored = Helper.readFile(context.openFileInput(cards.get(0).fileName));
		assertTrue(stored.contains("VERSION:4.0"));
	}

	@Test
	public void existingCardAddsFieldsAndKeepsThemOnSave() {
		ECard ann = Cards.save(context, "1.vcf", "N:Lee;Ann\nTEL;TYPE=cell:555\nNOTE:hi\n");
		ContactEditActivity activity = edit(ann);
		assertEquals("Edit eCard", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		// Only fields the card holds get rows: N split into Name and Surname, the cell TEL as
		// Mobile, and the note.
		assertEquals(List.of("Name", "Surname", "Mobile", "Note"), labels(activity));

		click(activity, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		assertEquals(List.of("Display name", "Logo", "Organisation"), List.of(items[0].toString(), items[1].toString(), items[2].toString()));
		// The add menu holds two fixed items, then one item per FieldUtils.REPEATABLE_FIELDS
		// entry, then Custom last, so a change to that array moves Custom's index.
		assertEquals(2 + FieldUtils.REPEATABLE_FIELDS.length + 1, items.length);
		assertEquals("Custom", items[items.length - 1].toString());
		shadowOf(menu).clickOnItem(items.length - 1);
		LinearLayout layout = activity.findViewById(R.id.layout);
		// A new row goes just above the button bar, so it is the second-to-last child, and both
		// its label and its value can be edited.
		View custom = layout.getChildAt(layout.getChildCount() - 2);
		((TextView) custom.findViewById(R.id.text1)).setText("Pet");
		((TextView) custom.findViewById(R.id.text2)).setText("Cat");
		click(activity, 0);
		// Index 2 + 6 skips the two fixed items and picks the seventh repeatable entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2 + 6); // Web
		type(activity, "Web", "acme.test");

		activity.findViewById(R.id.done_button).performClick();
		ECard saved = Settings.getEcard(context, "1.vcf");
		// The custom field is stored as an X-ECARD-FIELD whose group is its label.
		assertEquals("Cat", rawField(saved, "Pet"));
		assertEquals("acme.test", saved.vcard.getUrls().get(0).getValue());
		assertEquals("hi", saved.vcard.getNotes().get(0).getValue());
		// Fields the card held before editing are kept alongside the new ones.
		assertEquals("555", saved.getFirstPhone());
	}

	/**
	 * Returns the value of the first X-ECARD-FIELD whose group matches, or null if none matches.
	 */
	private static String rawField(ECard ecard, String group) {
		for (ezvcard.types.RawType raw : ecard.vcard.getExtendedType("X-ECARD-FIELD"))
			if (group.equals(raw.getGroup()))
				return raw.getValue();
		return null;
	}

	@Test
	public void removedFieldAsksAndBackAsksToSave() {
		ContactEditActivity activity = edit(Cards.save(context, "1.vcf", "N:Lee;Ann\nNOTE:hi\n"));
		// Clicking a row asks whether to remove it; the message is the question, a newline and the
		// row's label.
		row(activity, "Note").performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove this field?\nNote", shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Name", "Surname"), labels(activity));

		// After a change, back asks whether to save; the negative button closes without saving, so
		// the stored note survives.
		activity.onBackPressed();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.save_before_close), shadowOf(save).getMessage().toString());
		save.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals("hi", Settings.getEcard(context, "1.vcf").vcard.getNotes().get(0).getValue());

		ContactEditActivity untouched = edit(Cards.save(context, "2.vcf", "N:Lee;Bob\n"));
		// Clears earlier dialogs so the null check below only sees what this back press shows; a
		// card left untouched closes at once.
		ShadowAlertDialog.reset();
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedImageBecomesLogo() {
		ContactEditActivity activity = open(new Intent(context, ContactEditActivity.class));
		type(activity, "Name", "Ann");
		// Tapping the logo image starts a chooser that wraps a gallery GET_CONTENT for images and
		// also carries extra initial intents.
		row(activity, "Logo").findViewById(R.id.image).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		assertNotNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400×300 PNG is registered as the content behind the picked URI.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://gallery/picture/1");
		shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		activity.findViewById(R.id.done_button).performClick();

		byte[] logo = Settings.getAllEcards(context).get(0).vcard.getLogos().get(0).getData();
		Bitmap bitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
		// The 400×300 PNG is stored as a 150×150 JPEG logo.
		assertEquals(150, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
		assertEquals((byte) 0xFF, logo[0]); // JPEG
		assertEquals((byte) 0xD8, logo[1]);

		// the camera returns an intent without data: its picture is in the file it was given
		Object galleryLogo = row(activity, "Logo").findViewById(R.id.image).getTag();
		row(activity, "Logo").findViewById(R.id.image).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertNotSame(galleryLogo, row(activity, "Logo").findViewById(R.id.image).getTag());
	}

	@Test
	public void pickerResultAfterRecreationBecomesLogo() {
		// recreate() rebuilds the activity while the picker is open, so the form and the pending
		// pick must come back from saved state.
		ActivityController<ContactEditActivity> controller = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent(context, ContactEditActivity.class).putExtra("ecard", Cards.save(context, "1.vcf", "N:Lee;Ann\nEMAIL:ann@acme.test\n"))).setup();
		click(controller.get(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Logo: the picker opens
		controller.recreate();
		ContactEditActivity activity = controller.get();
		assertEquals("Ann", ((TextView) row(activity, "Name").findViewById(R.id.text2)).getText().toString());

		// The result arrives at the rebuilt instance with request code 201; the saved card must
		// then have exactly one logo and still keep its name and email.
		shadowOf(activity).callOnActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/picture/2")));
		activity.findViewById(R.id.done_button).performClick();
		ECard saved = Settings.getEcard(context, "1.vcf");
		assertEquals(1, saved.vcard.getLogos().size());
		assertEquals("Ann", saved.vcard.getStructuredName().getGiven());
		assertEquals("ann@acme.test", saved.vcard.getEmails().get(0).getValue());
	}

	@Test
	public void chosenTagsAreKeptOnSave() {
		ContactEditActivity editor = edit(Cards.save(context, "1.vcf", "N:Lee;Ann\n", "Work", "Old"));
		click(editor, 1);
		Intent request = shadowOf(editor).getNextStartedActivity();
		assertEquals(TagsActivity.class.getName(), request.getComponent().getClassName());

		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, request).setup().get();
		LinearLayout layout = tags.findViewById(R.id.layout);
		assertEquals(5, layout.getChildCount()); // three tags, two delimiters
		// Tags and delimiters alternate, so the checkboxes are at children 0, 2 and 4, and each
		// one starts checked only if the card has that tag.
		CheckBox family = (CheckBox) layout.getChildAt(0);
		CheckBox work = (CheckBox) layout.getChildAt(4);
		assertEquals("Family", family.getText().toString());
		assertFalse(family.isChecked());
		assertTrue(work.isChecked());
		family.performClick();
		work.performClick();
		tags.findViewById(R.id.done_button).performClick();
		// Done returns result 101 with the chosen tags in the result intent, which is then handed
		// to the editor.
		assertEquals(101, shadowOf(tags).getResultCode());

		shadowOf(editor).receiveResult(request, 101, shadowOf(tags).getResultIntent());
		editor.findViewById(R.id.done_button).performClick();
		// Old keeps its first place, Work is dropped by unchecking it, and Family is appended.
		assertEquals(List.of("Old", "Family"), Settings.getEcard(context, "1.vcf").tags);
	}

	@Test
	public void chosenSkinIsKeptOnSave() {
		ContactEditActivity editor = edit(Cards.save(context, "1.vcf", "N:Lee;Ann\nX-ECARD-SKIN:2\nLOGO;VALUE=uri:http://acme.test/ann.png\n"));
		click(editor, 2);
		Intent request = shadowOf(editor).getNextStartedActivity();
		assertEquals(SkinsActivity.class.getName(), request.getComponent().getClassName());

		SkinsActivity skins = Robolectric.buildActivity(SkinsActivity.class, request).setup().get();
		TextView title = skins.findViewById(R.id.top_title);
		// The title counts from 1, so stored skin 2 shows as 3/12; pager item 4 shows 5/12 and is
		// saved as skin 4.
		assertEquals("Select skin: 3/12", title.getText().toString());
		ViewPager pager = skins.findViewById(R.id.pager);
		assertEquals(12, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		assertEquals("Select skin: 5/12", title.getText().toString());
		skins.findViewById(R.id.done_button).performClick();

		shadowOf(editor).receiveResult(request, 101, shadowOf(skins).getResultIntent());
		editor.findViewById(R.id.done_button).performClick();
		assertEquals(4, Settings.getEcard(context, "1.vcf").getSkinId());
	}

	/**
	 * Registers text as the content of the URI and builds a VIEW intent with a vCard MIME type for
	 * it.
	 */
	private Intent view(String uri, String text) {
		Uri data = Uri.parse(uri);
		shadowOf(context.getContentResolver()).registerInputStream(data, new ByteArrayInputStream(text.getBytes()));
		return new Intent(Intent.ACTION_VIEW).setDataAndType(data, "text/x-vcard");
	}

	@Test
	public void viewedVCardIsImportedAndStored() {
		Intent intent = view("content://mail/ann.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann\r\nEMAIL:ann@acme.test\r\nEND:VCARD\r\n");
		// Checks that the manifest sends such intents to the editor.
		assertEquals(ContactEditActivity.class.getName(),
				context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		ContactEditActivity activity = open(intent);
		assertEquals(List.of("Name", "Surname", "Email"), labels(activity));
		activity.findViewById(R.id.done_button).performClick();
		// After an import, done starts MainActivity, and the card is kept in storage.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ann@acme.test", Settings.getAllEcards(context).get(0).vcard.getEmails().get(0).getValue());
	}

	@Test
	public void viewedXCardIsImported() {
		ECard bob = Cards.save(context, "1.vcf", "N:Zed;Bob\nORG:Acme\n");
		// The same card written as xCard XML is accepted even though the type is text/x-vcard.
		ContactEditActivity activity = open(view("content://mail/bob.xml", Ezvcard.writeXml(bob.vcard).go()));
		assertEquals(List.of("Name", "Surname", "Organisation"), labels(activity));
		assertEquals("Bob", ((TextView) row(activity, "Name").findViewById(R.id.text2)).getText().toString());
	}

	@Test
	public void unreadableFileToastsAndCloses() {
		ContactEditActivity activity = open(view("content://mail/bad.vcf", "no card here"));
		// Unparseable content shows a toast that names the URI, and the editor closes.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed: content://mail/bad.vcf"));
		assertTrue(activity.isFinishing());
	}
}
