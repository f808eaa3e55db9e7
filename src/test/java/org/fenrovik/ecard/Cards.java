/*
 * Builds a test ECard from vCard 3.0 property lines that end in \n and stores it the way the app
 * does, failing the test if Settings.saveEcard returns false.
 */
package org.fenrovik.ecard;

import android.content.Context;

import ezvcard.Ezvcard;

import java.util.ArrayList;
import java.util.Arrays;

/** Stores test cards through Settings.saveEcard, as the app does. */
public class Cards {

	public static ECard save(Context context, String fileName, String properties, String... tags) {
		ECard ecard = new ECard();
		ecard.fileName = fileName;
		ecard.tags = new ArrayList<String>(Arrays.asList(tags));
		// The lines are turned into CRLF and wrapped in BEGIN/END; properties must end with a
		// newline because END:VCARD is appended directly.
		ecard.vcard = Ezvcard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\n" + properties.replace("\n", "\r\n") + "END:VCARD\r\n").first();
		if (!Settings.saveEcard(context, ecard))
			throw new AssertionError("card not saved");
		return ecard;
	}
}
