/*
 * Stores eCards and app preferences for an Android app. Each card's vCard text goes into a private
 * file written with ez-vcard, while its tags are kept in one shared preferences store under the
 * card's file name, joined with semicolons. That same store also holds the app-wide settings under
 * the key constants below. getAllEcards finds cards by scanning the store for keys ending in
 * ".vcf", so a card file is listed only once saveEcardInfo has recorded it. Enum settings are
 * saved as ordinals.
 */
package org.fenrovik.ecard;

import android.content.Context;
import android.content.SharedPreferences;

import ezvcard.Ezvcard;
import ezvcard.VCardVersion;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.fenrovik.ecard.AppSkinConfig.AppSkin;
import org.fenrovik.ecard.ECard.NameFormat;

public class Settings {

	/**
	 * One preferences store holds both card entries, keyed by file name, and the app settings, so
	 * card file names must not equal any setting key below.
	 */
	private static final String SETTINGS_NAME = "eCards.cfg";
	private static final String SKIN_SETTINGS = "app_skin";
	private static final String NAME_FORMAT_SETTINGS = "name_format";
	private static final String AVAILABLE_TAGS_SETTINGS = "available_tags";
	private static final String MY_ECARD_ON_START_SETTINGS = "my_ecard_on_start";
	private static final String FULLSCREEN_SETTINGS = "fullscreen";
	/**
	 * Default for showing my eCard on start, so that option is on until the user saves a value.
	 */
	private static final boolean APP_FULL_VERSION = true;

	// ecard
	
	public static boolean saveEcard(Context context, ECard ecard) {
		OutputStreamWriter writer = null;
		try {
			// MODE_PRIVATE without append replaces any existing file of the same name, so saving
			// an edited card overwrites it.
			FileOutputStream outputStream = context.openFileOutput(ecard.fileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			// Always writes vCard 4.0, whatever version the card was read in.
			Ezvcard.write(ecard.vcard).version(VCardVersion.V4_0).go(writer);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any write failure the method returns false before the tags are saved, so the
			// preferences entry is left as it was.
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignore) {
				}
			}
		}
	
		// The tags entry is written only after a successful file write, and it is this entry that
		// makes getAllEcards list the card.
		saveEcardInfo(context, ecard.fileName, ecard.tags);
		return true;
	}
	
	public static void saveEcardInfo(Context context, String fileName, ArrayList<String> tags) {
		String settingValue = "";
		if (tags != null) {
			for(String tag : tags) {
				// Joins tags with ";", e.g. ["work", "family"] gives "work;family", and null or
				// empty gives "". Reading splits on ";", so a tag must not contain one.
				settingValue += (settingValue.equals("") ? "" : ";") + tag;
			}
		}
		
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(fileName, settingValue);
		editor.commit();		
	}
	
	public static void removeEcard(Context context, ECard ecard) {
		// The file and its preferences entry are both removed, so the card no longer appears in
		// getAllEcards.
		context.deleteFile(ecard.fileName);
		
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(ecard.fileName);
		editor.commit();
	}
	
	public static ArrayList<ECard> getAllEcards(Context context) {
		ArrayList<ECard> allECards = new ArrayList<ECard>();

		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		Map<String, ?> allSettings = settings.getAll();
		for (String key : allSettings.keySet()) {
			// Only card entries end in ".vcf". Setting keys such as "fullscreen" are skipped.
			if (key.endsWith(".vcf")) {
				ECard ecard = getEcard(context, key);
				// Cards that ECard.openECard returns as null are left out of the list.
				if (ecard != null)
					allECards.add(ecard);
			}
		}
		return allECards;
	}
	
	public static ECard getEcard(Context context, String fileName) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		String allTags = settings.getString(fileName, "");
		// The empty check matters because "".split(";") returns one empty string, which would
		// become a single blank tag. A new ArrayList is built because Arrays.asList is fixed-size.
		ArrayList<String> tags = allTags.equals("") ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(allTags.split(";")));
		ECard ecard = ECard.openECard(context, fileName, tags);
		return ecard;
	}
	
	public static void setAvailableTags(Context context, ArrayList<String> tags) {
		String settingValue = "";
		if (tags != null) {
			for(String tag : tags) {
				settingValue += (settingValue.equals("") ? "" : ";") + tag;
			}
		}

		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(AVAILABLE_TAGS_SETTINGS, settingValue);
		editor.commit();
	}

	public static ArrayList<String> getAvailableTags(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		// The resource default applies only when the key was never saved, so an empty list saved
		// on purpose stays empty.
		String allTags = settings.getString(AVAILABLE_TAGS_SETTINGS, context.getString(R.string.DEFAULT_TAGS));
		ArrayList<String> tags = allTags.equals("") ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(allTags.split(";")));
		return tags;
	}

	// application
	
	public static boolean isMyEcardOnStart(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(MY_ECARD_ON_START_SETTINGS, APP_FULL_VERSION);
	}
	
	public static void setMyEcardOnStart(Context context, boolean myEcardOnStart) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(MY_ECARD_ON_START_SETTINGS, myEcardOnStart);
		editor.commit();
	}
	
	public static boolean isFullscreen(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		// Fullscreen is off until set.
		return settings.getBoolean(FULLSCREEN_SETTINGS, false);
	}
	
	public static void setFullscreen(Context context, boolean fullscreen) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(FULLSCREEN_SETTINGS, fullscreen);
		editor.commit();
	}
	
	public static AppSkin getAppSkin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		int skin = settings.getInt(SKIN_SETTINGS, AppSkinConfig.defaultSkin.ordinal());
		// The saved number is an index into values(), so reordering AppSkin changes which skin an
		// existing saved value selects.
		return AppSkin.values()[skin];
	}
	
	public static void setAppSkin(Context context, AppSkin skin) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SKIN_SETTINGS, skin.ordinal());
		editor.commit();
	}
	
	public static NameFormat getNameFormat(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		int nameFormat = settings.getInt(NAME_FORMAT_SETTINGS, NameFormat.getDefault().ordinal());
		// Same ordinal scheme as the skin: adding or reordering NameFormat constants shifts the
		// meaning of saved values.
		return NameFormat.values()[nameFormat];
	}
	
	public static void setNameFormat(Context context, NameFormat format) {
		int formatNum = format.ordinal();
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NAME_FORMAT_SETTINGS, formatNum);
		editor.commit();
	}
}
