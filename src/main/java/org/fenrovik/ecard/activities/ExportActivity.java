/*
 * Exports one card, received as an intent extra, in the format picked in a radio group and hands
 * it to a share chooser. The two text formats go inline as EXTRA_TEXT. vCard, xCard and hCard are
 * first written to an app-private file by saveECard and then shared through a FileProvider URI
 * with read permission. After a successful launch of the chooser the screen finishes; a failed
 * save leaves it open.
 */
package org.fenrovik.ecard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RadioGroup;

import ezvcard.Ezvcard;
import ezvcard.VCardVersion;
import ezvcard.io.HCardPage;
import ezvcard.parameters.TelephoneTypeParameter;
import ezvcard.types.EmailType;
import ezvcard.types.OrganizationType;
import ezvcard.types.RoleType;
import ezvcard.types.TelephoneType;
import ezvcard.types.UrlType;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.tools.Helper;

public class ExportActivity extends ECardActivity {

	private enum ExportFormat {
		VCARD, XCARD, HCARD, SIMPLE_TEXT, MULTILINE_TEXT
	}
	
	private ECard ecard;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.export_title);
		showDoneButton();

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		// The card the caller put under the ECARD key; every export path reads it.
		ecard = getIntent().getParcelableExtra(ECARD);
	}

	public void onDoneClick(View view) {
		ExportFormat format;

		// get selected format
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		if (radioButtonId == R.id.radio_vcard) {
			format = ExportFormat.VCARD;
		} else if (radioButtonId == R.id.radio_xcard) {
			format = ExportFormat.XCARD;
		} else if (radioButtonId == R.id.radio_hcard) {
			format = ExportFormat.HCARD;
		} else if (radioButtonId == R.id.radio_plaintext) {
			format = ExportFormat.SIMPLE_TEXT;
		} else
			format = ExportFormat.MULTILINE_TEXT;
		
		// prepare Intent with data to share
		Intent sendIntent = new Intent(Intent.ACTION_SEND); 
		// The app name becomes the subject for receivers that use one, such as mail apps.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		
		if(format == ExportFormat.SIMPLE_TEXT) {
			String text = getECardTextSimple(ecard);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text); 
		} else if(format == ExportFormat.MULTILINE_TEXT) {
			String text = getECardTextMultiline(ecard);
			sendIntent.setType("text/plain"); 
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		} else {
			// save ecard to internal storage
			String fileName = getFileName(ecard, format);
			boolean saved = saveECard(ecard, format, fileName);
			// Returning here skips finish(), so the user can pick another format after the toast.
			if(!saved) {
				Helper.toast(this, R.string.export_failed);
				return;
			}
			// The file stays private to the app; the receiving app reads it through the
			// FileProvider URI that the intent grants it.
			Uri uri = FileProvider.getUriForFile(this, "org.fenrovik.ecard.fileprovider", getFileStreamPath(fileName));
			// The same MIME type is sent for the vCard, XML and HTML files.
			sendIntent.setType("text/x-vcard"); 
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
 
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(sendIntent, getString(R.string.export_title)));
		// The chooser was started in its own task, so closing this screen does not cancel the
		// share.
		finish();
	}
	
	/**
	 * Example: display name "John Smith" with VCARD gives "John_Smith.vcf". Spaces and path
	 * separators are replaced, other characters pass into the file name unchanged; the same name
	 * overwrites an earlier export.
	 */
	private String getFileName(ECard ecard, ExportFormat format) {
		// generate file name including file extension
		String fileName = ecard.getDisplayName(Settings.getNameFormat(this));
		// An empty display name falls back to the localized unnamed string so the file never gets
		// a bare extension as its name.
		if(fileName.equals(""))
			fileName = getString(R.string.unnamed);
		fileName = fileName.replaceAll("[ /]", "_");
		// The two text formats get no extension, but onDoneClick never asks for a file name for
		// them.
		if(format == ExportFormat.VCARD) {
			fileName += ".vcf";
		} else if(format == ExportFormat.XCARD) {
			fileName += ".vcf.xml";
		} else if(format == ExportFormat.HCARD) {
			fileName += ".vcf.html";
		}	
		return fileName;
	}
	
	private boolean saveECard(ECard ecard, ExportFormat format, String fileName) {
		OutputStreamWriter writer = null;
		try {
			FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			if (ExportFormat.VCARD.equals(format)) {
				// Plain vCard output is written as version 3.0.
				Ezvcard.write(ecard.vcard).version(VCardVersion.V3_0).go(writer);
			} else if (ExportFormat.XCARD.equals(format)) {
				Ezvcard.writeXml(ecard.vcard).go(writer);
			} else if (ExportFormat.HCARD.equals(format)) {
				// The HTML page holds this single card.
				HCardPage hcardPage = new HCardPage();
				hcardPage.addVCard(ecard.vcard);
				hcardPage.write(writer);
			} else
				throw new RuntimeException("exportECard: Unsupported format");
			// Flushing and closing inside the try sends write errors to the catch, so a partly
			// written file reports failure.
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the writer when an earlier step threw before the close in the try.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private String getECardTextSimple(ECard ecard) {
		String text = ecard.getDisplayName(Settings.getNameFormat(this));
		if(text.equals(""))
			text = getString(R.string.unnamed);

		// adds role
		List<RoleType> roles = ecard.vcard.getRoles();
		if (roles.size() > 0)
			text += (" | " + roles.get(0).getValue());

		// adds organization
		OrganizationType organizations = ecard.vcard.getOrganization();
		if (organizations != null && (organizations.getValues().size() > 0))
			text += (" | " + organizations.getValues().get(0));

		List<TelephoneType> telephoneNumbers = ecard.vcard.getTelephoneNumbers();
		if (telephoneNumbers != null) {
			for (TelephoneType telephoneNumber : telephoneNumbers) {
				// A number typed both fax and cell is labelled F, because the fax check comes
				// first. Numbers with neither type get T.
				if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.FAX)) {
					text += (" | F: " + telephoneNumber.getText());
				} else if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.CELL)) {
					text += (" | M: " + telephoneNumber.getText());
				} else {
					text += (" | T: " + telephoneNumber.getText());
				}
			}
		}

		List<EmailType> emails = ecard.vcard.getEmails();
		for (EmailType email : emails) {
			text += (" | " + email.getValue());
		}

		List<UrlType> urls = ecard.vcard.getUrls();
		for (UrlType url : urls) {
			text += (" | " + url.getValue());
		}

		return text;
	}
	
	/**
	 * Builds the name, a "--" line, then one labelled field per line, with labels from localized
	 * strings. Fax, mobile and phone are chosen in the same order as the single-line text.
	 */
	private String getECardTextMultiline(ECard ecard) {
		String text = ecard.getDisplayName(Settings.getNameFormat(this));
		if(text.equals(""))
			text = getString(R.string.unnamed);
		text += "\n--\n";

		// adds role and organization
		List<RoleType> roles = ecard.vcard.getRoles();
		if (roles.size() > 0)
			text += (roles.get(0).getValue() + "\n");
		OrganizationType organizations = ecard.vcard.getOrganization();
		if (organizations != null && (organizations.getValues().size() > 0))
			text += (organizations.getValues().get(0) + "\n");

		List<TelephoneType> telephoneNumbers = ecard.vcard.getTelephoneNumbers();
		if (telephoneNumbers != null) {
			for (TelephoneType telephoneNumber : telephoneNumbers) {
				if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.FAX)) {
					text += (getString(R.string.field_fax) + ": " + telephoneNumber.getText() + "\n");
				} else if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.CELL)) {
					text += (getString(R.string.field_mobile) + ": " + telephoneNumber.getText() + "\n");
				} else {
					text += (getString(R.string.field_phone) +": " + telephoneNumber.getText() + "\n");
				}
			}
		}

		List<EmailType> emails = ecard.vcard.getEmails();
		for (EmailType email : emails) {
			text += (getString(R.string.field_email) + ": " + email.getValue() + "\n");
		}

		List<UrlType> urls = ecard.vcard.getUrls();
		for (UrlType url : urls) {
			text += (getString(R.string.field_web) + ": " + url.getValue() + "\n");
		}

		return text;
	}
}
