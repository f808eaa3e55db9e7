/*
 * Models one stored contact card: a parsed vCard plus the name of the file it was read from and a
 * list of tags. Cards are built either from a private app file or from a content URI, and both
 * paths share one parser that tries the XML form before plain text. Display strings for names,
 * addresses and the first phone are derived from the vCard on demand. App settings such as the
 * skin number live inside the vCard as extended properties. Sorting reads the static
 * currentNameFormat, and cards travel between screens as a Parcel carrying the vCard as text.
 */
package org.fenrovik.ecard;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.XCardReader;
import ezvcard.parameters.TelephoneTypeParameter;
import ezvcard.types.AddressType;
import ezvcard.types.FormattedNameType;
import ezvcard.types.OrganizationType;
import ezvcard.types.RawType;
import ezvcard.types.RoleType;
import ezvcard.types.StructuredNameType;
import ezvcard.types.TelephoneType;
import ezvcard.types.TitleType;
import ezvcard.types.VCardType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrovik.ecard.tools.Helper;

public class ECard implements Comparable<ECard>, Parcelable {
	
	public static enum NameFormat
	{
	    /**
	     * The order of these constants is the order in which getDisplayName handles them; each one
	     * picks how name, surname, title, organisation or role are joined.
	     */
	    NAME_SURNAME, SURNAME_NAME, TITLE_NAME_SURNAME, NAME_SURNAME_ORGANISATION, ORGANISATION_NAME_SURNAME, NAME_SURNAME_ROLE;
	    
	    public static NameFormat getDefault()
	    {
	        return NAME_SURNAME;
	    }
	};
	
	public String fileName;
	public ArrayList<String> tags;
	public VCard vcard;
	public static final NameFormat defaultNameFormat = NameFormat.NAME_SURNAME;
	/**
	 * compareTo reads this shared static value, so it has to be set before a list of cards is
	 * sorted.
	 */
	public static NameFormat currentNameFormat = null;
	public static boolean mineChangedRefreshContacts = false;

	public ECard() {
	}

	/**
	 * Reads the named file from the app's private storage and attaches the given tags; returns
	 * null if the file cannot be opened or holds no parsable card.
	 */
	public static ECard openECard(Context context, String fileName, ArrayList<String> tags) {
		try {
			ECard ecard = new ECard();
			FileInputStream fis = context.openFileInput(fileName);
			ecard.vcard = readVCard(fis);
			if (ecard.vcard == null)
				return null;
			ecard.fileName = fileName;
			ecard.tags = tags;
			return ecard;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Unlike openECard, the source is a content URI, so the card gets a freshly generated file
	 * name and an empty tag list.
	 */
	public static ECard importECard(Context context, Uri uri) {
		try {
			ECard ecard = new ECard();
			InputStream fis = context.getContentResolver().openInputStream(uri);
			ecard.vcard = readVCard(fis);
			if (ecard.vcard == null)
				return null;
			ecard.fileName = generateFilename();
			ecard.tags = new ArrayList<String>();
			return ecard;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any failure, from reading the stream or from both parse attempts, ends in null rather than
	 * an exception.
	 */
	private static VCard readVCard(InputStream fis)  {
		VCard vcard = null;
		try {
			String vcardStr = Helper.readFile(fis);

			// Try xCard (XML) first, fall back to plain vCard text
			try {
				XCardReader xreader = new XCardReader(vcardStr);
				vcard = xreader.readNext();
			} catch (Exception e) {
			}

			if (vcard == null)
				vcard =  Ezvcard.parse(vcardStr).first();

		}
		catch (Exception ex) {
			ex.printStackTrace();
			vcard = null;
		}
		return vcard;
	}

	/**
	 * A formatted name in the card always wins, whatever format is asked for; the format only
	 * matters when the result is built from given and family names. Parts that are missing are
	 * left out together with their separator.
	 */
	public String getDisplayName(NameFormat nameFormat) {
		FormattedNameType formattedNameObj = vcard.getFormattedName();
		if (formattedNameObj != null)
			return formattedNameObj.getValue();

		String name = null;
		String surname = null;
		StructuredNameType structuredNameObj = vcard.getStructuredName();
		if (structuredNameObj != null) {
			name = structuredNameObj.getGiven();
			surname = structuredNameObj.getFamily();
		}
				
		String displayName = "";
		switch (nameFormat) {
		case NAME_SURNAME:
			if (!Helper.isNullOrEmpty(name))
				displayName += name;

			if (!Helper.isNullOrEmpty(surname))
				displayName += (displayName.equals("") ? "" : " ") + surname;
			break;
			
		case SURNAME_NAME:
			if (!Helper.isNullOrEmpty(surname))
				displayName += surname;
			
			if (!Helper.isNullOrEmpty(name))
				displayName += (displayName.equals("") ? "" : " ") + name;
			break;

		case TITLE_NAME_SURNAME:
			String titleStr = "";
			List<TitleType> titleObjs = vcard.getTitles();
			if (titleObjs != null) {
				for (TitleType titleObj : titleObjs) {
					titleStr += (titleStr.equals("") ? "" : " ") + titleObj.getValue();
				}
			}

			if (!Helper.isNullOrEmpty(titleStr))
				displayName += titleStr;

			if (!Helper.isNullOrEmpty(name))
				displayName += (displayName.equals("") ? "" : " ") + name;

			if (!Helper.isNullOrEmpty(surname))
				displayName += (displayName.equals("") ? "" : " ") + surname;
			break;

		// Example: given Anna, family Berg, organisation values Sales and Research gives "Anna
		// Berg, Sales, Research"; with no names it gives just "Sales, Research".
		case NAME_SURNAME_ORGANISATION:
			String organisationStr = "";
			OrganizationType  organizationType = vcard.getOrganization();
			if (organizationType != null) {
				for (String organisation : organizationType.getValues()) {				
					organisationStr += (organisationStr.equals("") ? "" : ", ") + organisation;
				}
			}

			if (!Helper.isNullOrEmpty(name))
				displayName += name;

			if (!Helper.isNullOrEmpty(surname))
				displayName += (displayName.equals("") ? "" : " ") + surname;

			if (!Helper.isNullOrEmpty(organisationStr))
				displayName += (displayName.equals("") ? "" : ", ") + organisationStr;

			break;            

		// Organisation comes first and is separated from the name by " - ", for example "Sales -
		// Anna Berg"; with no organisation this is just "Anna Berg".
		case ORGANISATION_NAME_SURNAME:
			organisationStr = "";
			organizationType = vcard.getOrganization();
			if (organizationType != null) {
				for (String organisation : organizationType.getValues()) {				
					organisationStr += (organisationStr.equals("") ? "" : ", ") + organisation;
				}
			}

			if (!Helper.isNullOrEmpty(organisationStr))
				displayName += organisationStr;

			if (!Helper.isNullOrEmpty(name))
				displayName += (displayName.equals("") ? "" : " - ") + name;

			if (!Helper.isNullOrEmpty(surname))
				displayName += (displayName.equals("") ? "" : " ") + surname;
			break;

		// All roles are joined with ", " inside brackets after the name, for example "Anna Berg
		// (Lead, Editor)".
		case NAME_SURNAME_ROLE:
			String roleStr = "";
			List<RoleType> roleObjs = vcard.getRoles();
			if (roleObjs != null) {
				for (RoleType roleObj : roleObjs) {
					roleStr += (roleStr.equals("") ? "" : ", ") + roleObj.getValue();
				}
			}

			if (!Helper.isNullOrEmpty(name))
				displayName += name;

			if (!Helper.isNullOrEmpty(surname))
				displayName += (displayName.equals("") ? "" : " ") + surname;

			if (!Helper.isNullOrEmpty(roleStr))
				displayName += (displayName.equals("") ? "" : " ") + "(" + roleStr + ")";

			break;            

		}

		return displayName;
	}

	/**
	 * Returns one string per address, in card order: the address label if it is set, otherwise
	 * street, city and country joined with ", ".
	 */
	public ArrayList<String> getDisplayAddresses() {
		ArrayList<String> displayAddresses = new ArrayList<String>();
		
		List<AddressType> addresses = vcard.getAddresses();
		if (addresses == null)
			return displayAddresses;

		for (AddressType address : addresses) {
			if (!Helper.isNullOrEmpty(address.getLabel())) {
				displayAddresses.add(address.getLabel());
				continue;
			}
			
			String street = address.getStreetAddress();
			String city = address.getLocality();
			String country = address.getCountry();
			
			String displayAddress = "";
			// Only null is checked, so an address with none of these parts still adds an empty
			// string to the list.
			if (street != null)
				displayAddress += street;
			if (city != null)
				displayAddress += (displayAddress.equals("") ? "" : ", ") + city;
			if (country != null)
				displayAddress += (displayAddress.equals("") ? "" : ", ") + country;
			
			displayAddresses.add(displayAddress);
		}
		
		return displayAddresses;
	}

	/**
	 * Skips fax numbers and returns the text of the first other number; returns an empty string
	 * when there is no such number.
	 */
	public String getFirstPhone() {
		List<TelephoneType> phones = vcard.getTelephoneNumbers();
		if (phones != null) {
			for(TelephoneType phone : phones ) {
				Set<TelephoneTypeParameter> phoneTypeObj = phone.getTypes();
				if (phoneTypeObj.contains(TelephoneTypeParameter.FAX))
					continue;
				
				return phone.getText();
			}
		}
		
		return "";
	}

	/**
	 * The field is matched by a raw X-ECARD-FIELD property whose group equals the text of the
	 * given string resource; the first match wins and null is returned when none matches.
	 */
	public String getCustomField(Context ctx, int fieldId) {
		String customFieldValue = null;
		if (vcard != null) {
			String type = ctx.getString(fieldId);
			Map<String, List<VCardType>>  extVCardTypes = vcard.getExtendedTypes();
			for (List<VCardType> lst : extVCardTypes.values()) {
				for (VCardType vct : lst) {
					if (vct instanceof RawType && vct.getTypeName().equals("X-ECARD-FIELD") && vct.getGroup().equals(type)) {
						return ((RawType)vct).getValue();
					}
				}
			}
		}
		
		return customFieldValue;
	}

	/**
	 * The first X-ECARD-SKIN property is parsed as an integer; a value that is not a number is
	 * caught here and falls back to the default skin.
	 */
	public int getSkinId() {
		int skinId = Config.SKIN_DEFAULT;
		if (vcard != null) {
			try {
				Map<String, List<VCardType>>  extVCardTypes = vcard.getExtendedTypes();
				for (List<VCardType> lst : extVCardTypes.values()) {
					for (VCardType vct : lst) {
						if (vct instanceof RawType && "X-ECARD-SKIN".equals(vct.getTypeName())) {
							return Integer.parseInt(((RawType)vct).getValue());
						}
					}
				}
			}
			catch(Exception ex) {				
			}
		}

		return skinId;
	}

	/**
	 * Overwrites the first existing X-ECARD-SKIN property so that getSkinId, which also reads the
	 * first one, sees the new value; a new property is added only when none exists.
	 */
	public void setSkinId(int skinId) {
		if (vcard == null)	
			throw new RuntimeException("ECard: Cannot setSkinId when vcard is null");

		Map<String, List<VCardType>>  extVCardTypes = vcard.getExtendedTypes();
		for (List<VCardType> lst : extVCardTypes.values()) {
			for (VCardType vct : lst) {
				if (vct instanceof RawType && "X-ECARD-SKIN".equals(vct.getTypeName())) {
					((RawType) vct).setValue(""+skinId);
					return;
				}
			}
		}
		vcard.addExtendedType("X-ECARD-SKIN", ""+skinId);
	}
		
	public static String generateFilename() {
		// Names the file after the current time in milliseconds, for example 12345.vcf.
		return System.currentTimeMillis() + ".vcf";
	}

	// Sorting
	public int compareTo(ECard another) {
		return getDisplayName(currentNameFormat).compareTo(another.getDisplayName(currentNameFormat));
	}

	// Parcel
	public ECard(Parcel in) {
		int len = in.readInt();
		// The count is used only as the initial list capacity; readStringList fills the list
		// itself.
		this.tags = new ArrayList<String>(len);
		in.readStringList(this.tags);
		this.fileName = in.readString();
		// The card comes back from plain vCard text, so a card first read as XML is parsed as text
		// after it crosses a Parcel.
		this.vcard = Ezvcard.parse(in.readString()).first();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.tags.size());
		out.writeStringList(this.tags);
		out.writeString(this.fileName);
		// The vCard is sent as its written text, not as an object, and the constructor above
		// parses it again.
		out.writeString(this.vcard.write());
	}

	/**
	 * Lets Android rebuild an ECard from an Intent extra, as the menu actions do when they pass a
	 * card to another screen.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ECard createFromParcel(Parcel in) {
			return new ECard(in);
		}

		public ECard[] newArray(int size) {
			return new ECard[size];			
		}
	};
}
