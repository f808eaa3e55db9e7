/*
 * Displays one contact card, taken from the "ecard" intent extra or else from the stored
 * "mine.vcf". If neither exists, the setup layout is shown instead. In portrait, showECard builds
 * a labelled field list from the card's vCard properties. In landscape, a pager shows the same
 * card through ECardPagerAdapter. onResume renders the card on the first pass and again when the
 * name format setting changes. Edits and removals made through the menu or the editor come back as
 * RESULT_REFRESH, which reloads the card from storage and passes the refresh on to this activity's
 * caller.
 */
package org.fenrovik.ecard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ezvcard.parameters.TelephoneTypeParameter;
import ezvcard.types.EmailType;
import ezvcard.types.LogoType;
import ezvcard.types.NicknameType;
import ezvcard.types.NoteType;
import ezvcard.types.OrganizationType;
import ezvcard.types.RawType;
import ezvcard.types.RoleType;
import ezvcard.types.StructuredNameType;
import ezvcard.types.TelephoneType;
import ezvcard.types.TitleType;
import ezvcard.types.UrlType;
import ezvcard.types.VCardType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.ECardActions;
import org.fenrovik.ecard.ECardFragment;
import org.fenrovik.ecard.FieldUtils;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.adapters.ECardPagerAdapter;
import org.fenrovik.ecard.tools.Helper;

public class ContactActivity extends ECardFragmentActivity
{
	private ImageView						image;
	private TextView						textName;
	private TextView						textOrganisation;
	private View							mainLayout;
	private View							setupLayout;
	private LinearLayout					layout;
	private ViewPager						pager;
	/**
	 * Name format used for the last render. It stays null until the first render, so onResume
	 * always draws once.
	 */
	private ECard.NameFormat				nameFormat;
	private ECard							ecard;
	/**
	 * Always holds exactly the current card. The adapter shares this list, so showWebECard refills
	 * it in place rather than replacing it.
	 */
	private ArrayList<ECard> ecards;
	private ECardPagerAdapter adapter;
	
	private View.OnClickListener socialClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TextView	textView	= (TextView)v;
			// The tag is the social field id that addField stored on this view.
			int	fieldId	= (Integer)v.getTag();
			String socialId	= textView.getText().toString();
			ECardFragment.showSocial(ContactActivity.this, fieldId, socialId);
		}
	};
	
	private View.OnClickListener webClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TextView	textView	= (TextView)v;
			String web	= textView.getText().toString();
			if (!web.startsWith("http://") && !web.startsWith("https://"))
			{
				web = "http://" + web;
			}
			Helper.browseURL(ContactActivity.this, web);
		}
	};
	
	/**
	 * Runs after the card is removed from the menu. For the user's own card the activity stays
	 * open with the setup layout. For any other card the caller is told to refresh and the
	 * activity closes.
	 */
	private Runnable afterRemoveAction	= new Runnable()
	{
		@Override
		public void run()
		{
			if (ecard.fileName.equals("mine.vcf"))
			{
				ecard	= null;
				setupLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				setResult(RESULT_REFRESH);
				finish();
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		
		showMenuButton();
		textName			= (TextView)	findViewById(R.id.text_name);
		textOrganisation		= (TextView)	findViewById(R.id.text_organisation);
		image		= (ImageView)	findViewById(R.id.image);
		mainLayout	= findViewById(R.id.main_layout);
		setupLayout	= findViewById(R.id.setup_layout);
		layout	= (LinearLayout)findViewById(R.id.layout);
		pager	= (ViewPager)	findViewById(R.id.pager);
		ecard	= getIntent().getParcelableExtra("ecard");
		// The title is picked before the fallback, so an activity opened with no extra shows "my
		// ecard" even when it ends on the setup layout.
		setTitle(ecard == null	? R.string.my_ecard : R.string.ecard_detail);
		if (ecard == null)
		{
			ecard	= Settings.getEcard(getApplicationContext(), "mine.vcf");
		}

		// With no card, nothing is rendered here, and onResume also skips rendering because ecard
		// is null.
		if (ecard == null)
		{
			setupLayout.setVisibility(View.VISIBLE);
			return;
		}
	}
	
	@Override
	protected void onResume()
	{
		ECard.NameFormat newNameFormat	= Settings.getNameFormat(getApplicationContext());
		// Re-renders only the first time or after the name format setting changed, so a plain
		// resume keeps the built views.
		if (ecard != null && (nameFormat == null || nameFormat != newNameFormat))
		{
			nameFormat	= newNameFormat;
			showECard();
			showWebECard();
		}
		// Applied on every resume, even with no card, so the portrait and landscape views match
		// the current orientation.
		updateGuiByOrientation(getResources().getConfiguration());
		super.onResume();
	}
	
	private void showWebECard()
	{
		// The first call creates the adapter and attaches it to the pager. Later calls swap the
		// single card and notify the adapter.
		if (ecards == null){
			ecards            = new ArrayList<ECard>();
			ecards.add(ecard);
			adapter = new ECardPagerAdapter(getSupportFragmentManager(), ecards);
			pager.setAdapter(adapter);
		}
		else{
			ecards.clear();
			ecards.add(ecard);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showECard()
	{
		textName.setText(ecard.getDisplayName(Settings.getNameFormat(this)));
		OrganizationType			organizationType	= ecard.vcard.getOrganization();
		textOrganisation.setVisibility(organizationType == null	? View.GONE : View.VISIBLE);
		if (organizationType != null)
		{
			String	organisation	= "";
			// Joins organisation parts with commas. For example, ["Org", "Dept"] gives "Org,
			// Dept".
			for(String org:organizationType.getValues())
			{
				organisation	+= (organisation.equals("") ? "" : ", ") + org;
			}
			textOrganisation.setText(organisation);
		}
		List<LogoType>	logoTypes	= ecard.vcard.getLogos();
		// Only the first logo is shown. With no logos, or a logo given only by URL, the image view is
		// left as it is.
		if (logoTypes.size() > 0 && logoTypes.get(0).getData() != null)
		{
			LogoType	logoType	= logoTypes.get(0);
			image.setImageBitmap(Helper.getBitmap(logoType.getData()));
		}
		
		// Cleared first so that re-rendering after a format change or a refresh does not add
		// duplicate rows.
		layout.removeAllViews();
		
		if (ecard.vcard.getStructuredName() != null)
		{
			StructuredNameType	structuredName	= ecard.vcard.getStructuredName();
			addField(getString(R.string.field_name), structuredName.getGiven());
			addField(getString(R.string.field_surname), structuredName.getFamily());
			
		}
		
		List<TitleType>	titleTypes	= ecard.vcard.getTitles();
		if (titleTypes != null)
		{
			for (TitleType titleType : titleTypes)
			{
				addField(getString(R.string.field_title), titleType.getValue());
			}
		}

		NicknameType	nicknameType	= ecard.vcard.getNickname();
		if (nicknameType != null)
		{
			for (String nickname : nicknameType.getValues())
			{
				addField(getString(R.string.field_nickname), nickname);
			}
		}
		
		List<RoleType>	roleTypes	= ecard.vcard.getRoles();
		if (roleTypes != null)
		{
			for (RoleType roleType : roleTypes)
			{
				addField(getString(R.string.field_role), roleType.getValue());
			}
		}
		

		for (String address : ecard.getDisplayAddresses())
		{
			addField(getString(R.string.field_address), address);
		}
		

		List<TelephoneType>	telTypes	= ecard.vcard.getTelephoneNumbers();
		if (telTypes != null)
		{
			for (TelephoneType telType : telTypes)
			{
				// Fax is checked first, so a number marked both FAX and CELL is labelled fax.
				// Numbers with neither type get the plain phone label.
				if (telType.getTypes().contains(TelephoneTypeParameter.FAX))
				{
					addField(getString(R.string.field_fax), telType.getText());
				}
				else if (telType.getTypes().contains(TelephoneTypeParameter.CELL))
				{
					addField(getString(R.string.field_mobile), telType.getText());
				}
				else
				{
					addField(getString(R.string.field_phone), telType.getText());
				}
			}
		}
		

		List<EmailType>	emails	= ecard.vcard.getEmails();
		if (emails != null)
		{
			for (EmailType email : emails)
			{
				addField(getString(R.string.field_email), email.getValue());
			}
		}

		List<UrlType>	urls	= ecard.vcard.getUrls();
		if (urls != null)
		{
			for (UrlType url : urls)
			{
				addField(getString(R.string.field_web), url.getValue());
			}
		}

		List<NoteType>	notes	= ecard.vcard.getNotes();
		if (notes != null)
		{
			for (NoteType noteType : notes)
			{
				addField(getString(R.string.field_note), noteType.getValue());
			}
		}

		// custom fields are stored as raw X-ECARD-FIELD properties, labelled by their group
		Map<String, List<VCardType>>	extTypes	= ecard.vcard.getExtendedTypes();
		for(List<VCardType> extTypeList:extTypes.values())
		{
			for(VCardType vcardType:extTypeList)
			{
				if (vcardType instanceof RawType && "X-ECARD-FIELD".equals(vcardType.getTypeName()))
				{
					RawType	rawType	= (RawType)vcardType;
					addField(rawType.getGroup(), rawType.getValue());
				}
			}
		}
		
		// Hides the list when every field was skipped as null or empty.
		layout.setVisibility(layout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Adds one label/value row, skipping null or empty values. The row layout must have the label
	 * at child 0 and the value at child 1. The label alone decides whether the value becomes a
	 * clickable social or web link.
	 */
	private void addField(String label, String data)
	{
		if (data == null || data.equals(""))
		{
			return;
		}
		
		// A delimiter goes before every row except the first, so there are only separators between
		// rows.
		if (layout.getChildCount() > 0)
			getLayoutInflater().inflate(AppSkinConfig.getLayout(this, R.layout.list_delimiter), layout, true);
		
		ViewGroup	viewGroup	= (ViewGroup)getLayoutInflater().inflate(AppSkinConfig.getLayout(this, R.layout.contact_field), layout, false);
		TextView	textLabel	= (TextView)viewGroup.getChildAt(0);
		TextView	textData	= (TextView)viewGroup.getChildAt(1);
		textLabel.setText(label);
		textData.setText(data);
		layout.addView(viewGroup);
		
		if (FieldUtils.isSocialField(this, label))
		{
			textData.setTag(FieldUtils.getSocialFieldId(this, label));
			textData.setOnClickListener(socialClickListener);
			textData.setPaintFlags(textData.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			textData.setTextColor(AppSkinConfig.getColor(this, R.color.link_color));
		}
		
		// Independent of the social check above, so the web click listener is attached whenever
		// the label equals the web field label.
		if (getString(R.string.field_web).equals(label))
		{
			textData.setOnClickListener(webClickListener);
			textData.setPaintFlags(textData.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			textData.setTextColor(AppSkinConfig.getColor(this, R.color.link_color));
		}
		
	}
	
	public void onMenuClick(View view)
	{
		if (ecard != null)
			ECardActions.showMenu(this, ecard, afterRemoveAction);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Shows the card's own action menu and returns false, so the system options menu is not
		// displayed.
		if (ecard != null)
			ECardActions.showMenu(this, ecard, afterRemoveAction);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_REFRESH)
		{
			// With no card loaded, the result can only come from the setup editor, so the user's
			// own card file is loaded.
			String fileName	= ecard != null ? ecard.fileName : "mine.vcf";
			ecard = Settings.getEcard(getApplicationContext(), fileName);
			showECard();
			showWebECard();
			// Passes the refresh on, so the activity that opened this one also reloads.
			setResult(RESULT_REFRESH);
			
			// Marks the user's own card as changed so the contact list reloads it.
			if (ecard.fileName.equals("mine.vcf"))
				ECard.mineChangedRefreshContacts	= true;
			
			setupLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		updateGuiByOrientation(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	private void updateGuiByOrientation(Configuration configuration)
	{
		// Portrait shows the field list and landscape shows the pager. Any other orientation value
		// hides both.
		mainLayout.setVisibility(configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
		pager.setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
	}
	
	public void onSetupClick(View view)
	{
		Intent	intent	= new Intent(this, ContactEditActivity.class);
		// The "mine" extra asks the editor for the user's own card. Its RESULT_REFRESH is handled
		// in onActivityResult.
		intent.putExtra("mine", true);
		startActivityForResult(intent, 0);
	}

}
