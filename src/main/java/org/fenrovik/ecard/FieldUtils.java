/*
 * Groups card fields, identified by string resource ids, into fixed sets and maps each field to an
 * Android InputType value. The social-field helpers compare a name against the localized text of
 * each resource, so they only match a name written in the current locale's wording.
 */
package org.fenrovik.ecard;

import android.content.Context;
import android.text.InputType;

public class FieldUtils {
	/**
	 * Fields in this set may appear only once on a card.
	 */
	public static int[] UNIQUE_FIELDS = new int[] { R.string.field_display_name, R.string.field_name, R.string.field_surname, R.string.field_logo, R.string.field_note, };
	/**
	 * Fields in this set may be repeated on one card.
	 */
	public static int[] REPEATABLE_FIELDS = new int[] { R.string.field_organisation, R.string.field_role, R.string.field_mobile, R.string.field_phone, R.string.field_fax, R.string.field_email, R.string.field_web, R.string.field_address, R.string.field_facebook, R.string.field_twitter, R.string.field_google, R.string.field_skype, R.string.field_linkedin };
	public static int CUSTOM_FIELD = R.string.field_custom;
	public static int[] DEFAULT_FIELDS = new int[] { R.string.field_name, R.string.field_surname, R.string.field_organisation, R.string.field_role, R.string.field_logo, R.string.field_mobile, R.string.field_email, };
	/**
	 * This order sets the search order of the lookups below and of the fallback loop in
	 * getInputType.
	 */
	public static int[] SOCIAL_FIELDS = new int[] { R.string.field_facebook, R.string.field_google, R.string.field_twitter, R.string.field_skype, R.string.field_linkedin };

	/**
	 * The checks run in order and the first match wins. Name-like fields get word capitalisation
	 * with no suggestions, phone fields get the phone class, email and google get the email
	 * variation, and web gets the URI variation.
	 */
	public static int getInputType(int field) {
		if (field == R.string.field_display_name) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_name) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_surname) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_title) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_role) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_nickname) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_organisation) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_street) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_city) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_country) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_phone) {
			return InputType.TYPE_CLASS_PHONE;
		} else if (field == R.string.field_fax) {
			return InputType.TYPE_CLASS_PHONE;
		} else if (field == R.string.field_mobile) {
			return InputType.TYPE_CLASS_PHONE;
		} else if (field == R.string.field_email) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_google) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else if (field == R.string.field_web) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else {
			// Only facebook, twitter, skype and linkedin reach this loop, since google matches
			// earlier; they get the URI variation. Any other id, including the custom field, falls
			// back to plain text.
			for (int socialField:SOCIAL_FIELDS) {
				if (field==socialField) {
					return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				}
			}
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	/**
	 * Compares the name exactly, case included, with each social resource string, so passing the
	 * text of field_twitter returns true.
	 */
	public static boolean isSocialField(Context context, String field) {
		boolean found = false;

		for (int f:SOCIAL_FIELDS) {
			if (context.getString(f).equals(field)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Same lookup as isSocialField, but returns the matching resource id, or -1 when the text
	 * names no social field.
	 */
	public static int getSocialFieldId(Context context, String field) {
		int result = -1;

		for (int f:SOCIAL_FIELDS) {
			if (context.getString(f).equals(field)) {
				result = f;
				break;
			}
		}		

		return result;
	}
}
