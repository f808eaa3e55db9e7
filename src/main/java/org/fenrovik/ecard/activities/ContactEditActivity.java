/*
 * Edits one contact card as a vertical list of label and value rows built from a vCard, then
 * rebuilds a fresh vCard from those rows and saves it. The card comes from an incoming data Uri
 * (import), from an "ecard" extra (edit), or is created new with default rows. showECard turns
 * vCard properties into rows, and getVCardFromGUI walks the rows back into properties by matching
 * each row's label text. Each row's views reach their FieldHolder through view tags, and the logo
 * row keeps its image bytes as the image view's tag. Tags, skin and logo image come back from
 * other activities through onActivityResult, and the edited and imported flags decide whether
 * leaving asks to save.
 */
package org.fenrovik.ecard.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ezvcard.VCard;
import ezvcard.parameters.ImageTypeParameter;
import ezvcard.parameters.TelephoneTypeParameter;
import ezvcard.types.AddressType;
import ezvcard.types.EmailType;
import ezvcard.types.FormattedNameType;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.Config;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.FieldUtils;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.tools.Helper;

/**
 * Rows live in layout ahead of its last child, which is not a field; every loop over rows stops
 * one short of the child count and every insert goes just before that child.
 */
public class ContactEditActivity extends ECardActivity {
    /**
     * Card being edited; its fileName, tags and skin id carry into the save, while its vcard is
     * replaced whole by saveECard.
     */
    private ECard ecard;
    private LinearLayout layout;
    /**
     * True when the card came from an incoming data Uri; such a card is not stored yet, so back
     * always asks to save and Done opens the main screen instead of returning a result.
     */
    private boolean imported = false;
    /**
     * Set by any text change in a row after setup, a row removal, or an accepted tags, skin or
     * image result.
     */
    private boolean edited = false;
    /**
     * Skin chosen for the card, copied into it only at save time.
     */
    private int ecardSkinId;
    /**
     * File Uri the camera is told to write to; kept in the saved instance state so a camera result
     * can still be found after recreation.
     */
    private Uri outputFileUri;
    /**
     * Image view that the next image result is drawn into; set by pickImage and, after recreation,
     * by onCreate.
     */
    private ImageView imageViewForPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppSkinConfig.getLayout(this));
        showDoneButton();
        layout = (LinearLayout) findViewById(R.id.layout);
        if (!doImport()) {
            // With no data Uri, an "ecard" extra means edit; its absence means a new card.
            ecard = getIntent().getParcelableExtra("ecard");
            setTitle(ecard == null ? R.string.ecard_add : R.string.ecard_edit);
            if (ecard != null) {
                showECard(ecard);
                ecardSkinId = ecard.getSkinId();
            } else {
                boolean mine = getIntent().getBooleanExtra("mine", false);
                ecard = new ECard();
                // The "mine" extra gives the user's own card the fixed name mine.vcf; other new
                // cards get a generated name.
                ecard.fileName = mine ? "mine.vcf" : ECard.generateFilename();
                ecard.tags = new ArrayList<String>();
                showNewECard();
            }
        }
        // Recreated while the camera or gallery was in front: its result goes to the logo row,
        // which is unique, so it is found again, or added as the add menu does.
        if (savedInstanceState != null && savedInstanceState.getParcelable("outputFileUri") != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            if (!containsField(R.string.field_logo)) {
                addImageField(R.string.field_logo, null, false);
            }
            // The loop does not break, so if several logo rows existed the last one found would
            // receive the image.
            for (int i = 0; i < layout.getChildCount() - 1; i++) {
                FieldHolder fieldHolder = (FieldHolder) layout.getChildAt(i).getTag();
                if (fieldHolder.holds(R.string.field_logo)) {
                    imageViewForPick = fieldHolder.image;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /**
     * Returns true whenever the intent carries a data Uri, even if the import failed and the
     * activity is finishing, so onCreate falls back to the extra or a new card only when there is
     * no Uri at all.
     */
    private boolean doImport() {
        boolean result = true;
        if (getIntent().getData() != null) {
            ecard = ECard.importECard(getApplicationContext(), getIntent().getData());
            if (ecard != null) {
                imported = true;
                ecardSkinId = ecard.getSkinId();
                showECard(ecard);
            } else {
                Helper.toast(getApplicationContext(), getString(R.string.import_failed) + ": " + getIntent().getData().toString());
                finish();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Turns vCard properties into rows in a fixed order. Name and surname rows are always added,
     * empty when the card has no structured name, while other rows appear once per value present.
     * Only the first logo is shown, and only X-ECARD-FIELD raw properties become custom rows,
     * labelled by their group. Properties that get no row here are left out when getVCardFromGUI
     * rebuilds the card.
     */
    private void showECard(ECard ecard) {
        if (ecard.vcard.getFormattedName() != null) {
            addField(R.string.field_display_name, ecard.vcard.getFormattedName().getValue());
        }
        StructuredNameType structuredName = ecard.vcard.getStructuredName();
        // A missing given or family name reaches addField as null, and FieldHolder shows it as an
        // empty value.
        String name = structuredName == null ? "" : structuredName.getGiven();
        String surname = structuredName == null ? "" : structuredName.getFamily();
        addField(R.string.field_name, name);
        addField(R.string.field_surname, surname);
        List<TitleType> titles = ecard.vcard.getTitles();
        if (titles != null) {
            for (TitleType type : titles) {
                addField(R.string.field_title, type.getValue());
            }
        }
        NicknameType nicknames = ecard.vcard.getNickname();
        if (nicknames != null) {
            for (String nickname : nicknames.getValues()) {
                addField(R.string.field_nickname, nickname);
            }
        }
        OrganizationType organizations = ecard.vcard.getOrganization();
        if (organizations != null) {
            for (String organisation : organizations.getValues()) {
                addField(R.string.field_organisation, organisation);
            }
        }
        List<RoleType> roles = ecard.vcard.getRoles();
        if (roles != null) {
            for (RoleType type : roles) {
                addField(R.string.field_role, type.getValue());
            }
        }
        // Addresses come from ECard as display strings, one row each.
        for (String displayAddress : ecard.getDisplayAddresses()) {
            addField(R.string.field_address, displayAddress);
        }
        List<LogoType> logos = ecard.vcard.getLogos();
        if (logos.size() > 0) {
            LogoType logo = logos.get(0);
            addImageField(R.string.field_logo, logo.getData(), false);
            if (logo.getData() != null) { // a logo given only by URL has no data
                Helper.logMessage("bitmap loading: " + Base64.encodeToString(logo.getData(), Base64.DEFAULT));
            }

        }
        List<TelephoneType> telephoneNumbers = ecard.vcard.getTelephoneNumbers();
        if (telephoneNumbers != null) {
            for (TelephoneType telephoneNumber : telephoneNumbers) {
                // FAX is checked before CELL, so a number tagged with both shows as a fax row;
                // numbers with neither type show as a plain phone row.
                if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.FAX)) {
                    addField(R.string.field_fax, telephoneNumber.getText());
                } else if (telephoneNumber.getTypes().contains(TelephoneTypeParameter.CELL)) {
                    addField(R.string.field_mobile, telephoneNumber.getText());
                } else {
                    addField(R.string.field_phone, telephoneNumber.getText());
                }
            }
        }
        List<EmailType> emails = ecard.vcard.getEmails();
        if (emails != null) {
            for (EmailType type : emails) {
                addField(R.string.field_email, type.getValue());
            }
        }
        List<UrlType> urls = ecard.vcard.getUrls();
        if (urls != null) {
            for (UrlType type : urls) {
                addField(R.string.field_web, type.getValue());
            }
        }
        List<NoteType> notes = ecard.vcard.getNotes();
        if (notes != null) {
            for (NoteType type : notes) {
                addField(R.string.field_note, type.getValue());
            }
        }
        Map<String, List<VCardType>> extendedTypes = ecard.vcard.getExtendedTypes();
        for (List<VCardType> types : extendedTypes.values()) {
            for (VCardType type : types) {
                if (type instanceof RawType && "X-ECARD-FIELD".equals(type.getTypeName())) {
                    RawType raw = (RawType) type;
                    // These rows go through addField with the standard row layout; on save they
                    // fall to the last branch of getVCardFromGUI unless the group equals a
                    // built-in field name.
                    addField(raw.getGroup(), raw.getValue(), InputType.TYPE_CLASS_TEXT);
                }
            }
        }
    }

    /**
     * New cards start with one empty row per entry in FieldUtils.DEFAULT_FIELDS.
     */
    private void showNewECard() {
        for (int fieldId : FieldUtils.DEFAULT_FIELDS) {
            addField(fieldId);
        }
    }

    /**
     * A logo id gets an image row without opening the picker; any other id gets an empty text row.
     */
    private void addField(int fieldId) {
        if (fieldId == R.string.field_logo) {
            addImageField(fieldId, null, false);
        } else {
            addField(fieldId, "");
        }
    }

    /**
     * The label is the localized field name, which is how holds() and containsField later
     * recognise the row; the input type comes from FieldUtils for that id.
     */
    private void addField(int fieldId, String value) {
        addField(getString(fieldId), value, FieldUtils.getInputType(fieldId));
    }

    private void addField(String field, String value, int inputType) {
        FieldHolder fieldHolder = new FieldHolder(AppSkinConfig.getLayout(this, R.layout.contact_field_edit), field, value);
        fieldHolder.value.setInputType(inputType);
        layout.addView(fieldHolder.viewGroup, layout.getChildCount() - 1); // the last child of the layout stays last
    }

    /**
     * Custom rows use a layout whose label is editable text as well, so the user names the field;
     * that label becomes the group of an X-ECARD-FIELD property on save.
     */
    private void addCustomField(String key, String value) {
        FieldHolder fieldHolder = new FieldHolder(AppSkinConfig.getLayout(this, R.layout.contact_field_edit_custom), key, value);
        fieldHolder.label.setInputType(InputType.TYPE_CLASS_TEXT);
        fieldHolder.value.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(fieldHolder.viewGroup, layout.getChildCount() - 1); // the last child of the layout stays last
    }

    /**
     * Builds the logo row. The bytes are kept as the image view's tag only when they decode to a
     * bitmap, so undecodable data shows nothing and is not saved again. With pick set, the chooser
     * opens at once, as when a logo is added from the menu.
     */
    private void addImageField(int fieldId, byte[] imageBytes, boolean pick) {
        final FieldHolder fieldHolder = new FieldHolder(AppSkinConfig.getLayout(this, R.layout.contact_field_logo), getString(fieldId), null);
        layout.addView(fieldHolder.viewGroup, layout.getChildCount() - 1); // the last child of the layout stays last
        fieldHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage((ImageView) v);
            }
        });
        if (imageBytes != null) {
            InputStream stream = new ByteArrayInputStream(imageBytes);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
                fieldHolder.image.setImageBitmap(bitmap);
                fieldHolder.image.setTag(imageBytes);
            }
        }
        if (pick) {
            pickImage(fieldHolder.image);
        }
    }

    /**
     * Matches by label text through FieldHolder.equals(String); a custom row matches only if its
     * label equals the field name.
     */
    private boolean containsField(int fieldId) {
        for (int i = 0; i < layout.getChildCount() - 1; i++) {
            if (((FieldHolder) layout.getChildAt(i).getTag()).equals(getString(fieldId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds two parallel lists, ids and labels, so a clicked position maps back to an id: unique
     * fields not yet shown, then every repeatable field, then the custom entry last.
     */
    public void onAddClick(View view) {
        final ArrayList<Integer> items = new ArrayList<Integer>();
        final ArrayList<String> itemsStr = new ArrayList<String>();
        for (int fieldId : FieldUtils.UNIQUE_FIELDS) {
            if (!containsField(fieldId)) { // do not add the field if such field already exists (not applicable to custom fields)
                items.add(fieldId);
                itemsStr.add(getString(fieldId));
            }
        }
        for (int fieldId : FieldUtils.REPEATABLE_FIELDS) {
            items.add(fieldId);
            itemsStr.add(getString(fieldId));
        }
        items.add(R.string.field_custom);
        itemsStr.add(getString(FieldUtils.CUSTOM_FIELD));

        new AlertDialog.Builder(this).setItems(itemsStr.toArray(new String[itemsStr.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String fieldName = itemsStr.get(which);
                int fieldId = items.get(which);
                // The choice is dispatched by label text, not by id.
                if (fieldName.equals(getString(FieldUtils.CUSTOM_FIELD))) {
                    addCustomField("", "");
                } else if (fieldName.equals(getString(R.string.field_logo))) {
                    addImageField(fieldId, null, true);
                } else {
                    addField(fieldId);
                }
            }
        }).create().show();
    }

    /**
     * Expects the clicked view's tag to hold the row's FieldHolder; the row is removed only after
     * the user confirms.
     */
    public void onRemoveClick(View view) {
        final FieldHolder fieldHolder = (FieldHolder) view.getTag();
        String label = fieldHolder.label.getText().toString();
        new AlertDialog.Builder(this).setMessage(getString(R.string.remove_field_question) + "\n" + label).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeField(fieldHolder.viewGroup);
            }
        }).setNegativeButton(R.string.no, null).create().show();
    }

    private void removeField(ViewGroup field) {
        edited = true;
        layout.removeView(field);
    }

    /**
     * The save result decides the exit: a card opened for editing or creation returns
     * RESULT_REFRESH to its caller, while an imported card opens the main screen. A failed save
     * keeps the activity open.
     */
    public void onDoneClick(View view) {
        boolean saved = saveECard();
        if (saved) {
            Helper.toast(this, R.string.save_ok);
            if (!imported) {
                setResult(RESULT_REFRESH);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Helper.toast(this, "Fatal error: failed to save eCard");
        }
    }

    /**
     * The current tags are sent; the edited list replaces ecard.tags only when RESULT_DONE comes
     * back.
     */
    public void onChangeTagsClick(View view) {
        Intent intent = new Intent(this, TagsActivity.class);
        intent.putExtra("tags", ecard.tags);
        // REQ_PICK_TAGS is the tags screen. REQ_PICK_SKIN and REQ_PICK_IMAGE share one value,
        // and they are told apart by result code in onActivityResult.
        startActivityForResult(intent, REQ_PICK_TAGS);
    }

    /**
     * Sends a temporary card holding the current unsaved rows and tags to the skin screen; the
     * real card is unchanged until a skin id comes back.
     */
    public void onChangeSkinClick(View view) {
        ECard ecardTmp = new ECard();
        ecardTmp.tags = ecard != null ? ecard.tags : new ArrayList<String>();
        ecardTmp.vcard = getVCardFromGUI();
        Intent intent = new Intent(this, SkinsActivity.class);
        intent.putExtra("ecard", ecardTmp);
        intent.putExtra("skinId", ecardSkinId);
        startActivityForResult(intent, REQ_PICK_SKIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_DONE with REQ_PICK_SKIN means a skin was chosen. A missing "skinId" extra falls
        // back to the default skin.
        if (resultCode == RESULT_DONE) {
            edited = true;
            // On REQ_PICK_TAGS the returned list replaces the card's tags whole.
            if (requestCode == REQ_PICK_TAGS) {
                ecard.tags = intent.getStringArrayListExtra("tags");
            } else if (requestCode == REQ_PICK_SKIN) {
                ecardSkinId = intent.getIntExtra("skinId", Config.SKIN_DEFAULT);
            }
        }
        // RESULT_OK with REQ_PICK_IMAGE means an image was returned by the camera or the gallery.
        if (resultCode == RESULT_OK && requestCode == REQ_PICK_IMAGE) { // image picked
            edited = true;
            try {
                Uri selectedImage = null;
                // A null intent, a capture action, or neither data nor a Uri extra means the camera
                // wrote to outputFileUri, which was set by pickImage just before launch.
                if (intent == null || "android.media.action.IMAGE_CAPTURE".equals(intent.getAction())
                        || (intent.getData() == null && (intent.getExtras() == null || !(intent.getExtras().get("data") instanceof Uri)))) {//check if image is taken from camera
                    selectedImage = outputFileUri;
                } else {
                    selectedImage = intent == null ? null : intent.getData() == null ? ((Uri) intent.getExtras().get("data")) : intent.getData();
                }
                // The chosen image is loaded full size, then center-cropped and scaled to a
                // Config.LOGO_SIZE square and re-encoded as JPEG at quality 80; those bytes become
                // the image view's tag, which getVCardFromGUI stores as the logo.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, Config.LOGO_SIZE, Config.LOGO_SIZE);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                imageViewForPick.setImageBitmap(bitmap);
                imageViewForPick.setTag(stream.toByteArray());
            } catch (Exception ex) {
                Helper.toast(getApplicationContext(), R.string.image_pick_error);
                ex.printStackTrace();
            }
        }
    }

    /**
     * The vcard is rebuilt from the rows and the skin set before the card is written, so both
     * reach the saved file.
     */
    private boolean saveECard() {
        ecard.vcard = getVCardFromGUI();
        ecard.setSkinId(ecardSkinId);
        return Settings.saveEcard(getApplicationContext(), ecard);
    }

    /**
     * Rebuilds a new vCard from the rows in screen order, matching each row by its label text.
     * Rows with an empty value are skipped. Name and surname share one structured name, and all
     * nickname rows and all organisation rows each fill one shared property, while titles, roles,
     * phones, emails, urls, addresses and notes add one property per row. Any unmatched label
     * becomes an X-ECARD-FIELD raw property grouped under that label.
     */
    private VCard getVCardFromGUI() {
        VCard vcard = new VCard();
        StructuredNameType structuredName = new StructuredNameType();
        OrganizationType organization = new OrganizationType();
        NicknameType nickname = new NicknameType();
        for (int i = 0; i < layout.getChildCount() - 1; i++) { // the last child of the layout is not a field
            FieldHolder fieldHolder = (FieldHolder) layout.getChildAt(i).getTag();
            if (fieldHolder.getValue().equals("")) {
                continue; // skip empty fields
            }
            if (fieldHolder.holds(R.string.field_display_name)) {
                vcard.setFormattedName(new FormattedNameType(fieldHolder.getValue()));
            } else if (fieldHolder.holds(R.string.field_name)) {
                // Setting the shared object again is harmless and makes the structured name
                // present when only the given name or only the surname is filled.
                structuredName.setGiven(fieldHolder.getValue());
                vcard.setStructuredName(structuredName);
            } else if (fieldHolder.holds(R.string.field_surname)) {
                structuredName.setFamily(fieldHolder.getValue());
                vcard.setStructuredName(structuredName);
            } else if (fieldHolder.holds(R.string.field_title)) {
                vcard.addTitle(new TitleType(fieldHolder.getValue()));
            } else if (fieldHolder.holds(R.string.field_nickname)) {
                nickname.addValue(fieldHolder.getValue());
                vcard.setNickname(nickname);
            } else if (fieldHolder.holds(R.string.field_organisation)) {
                organization.addValue(fieldHolder.getValue());
                vcard.setOrganization(organization);
            } else if (fieldHolder.holds(R.string.field_role)) {
                vcard.addRole(new RoleType(fieldHolder.getValue()));
            } else if (fieldHolder.holds(R.string.field_phone)) {
                vcard.addTelephoneNumber(fieldHolder.getValue());
            } else if (fieldHolder.holds(R.string.field_mobile)) {
                vcard.addTelephoneNumber(fieldHolder.getValue(), TelephoneTypeParameter.CELL);
            } else if (fieldHolder.holds(R.string.field_fax)) {
                vcard.addTelephoneNumber(fieldHolder.getValue(), TelephoneTypeParameter.FAX);
            } else if (fieldHolder.holds(R.string.field_email)) {
                vcard.addEmail(new EmailType(fieldHolder.getValue()));
            } else if (fieldHolder.holds(R.string.field_web)) {
                vcard.addUrl(fieldHolder.getValue());
            } else if (fieldHolder.holds(R.string.field_address)) {
                // Only the address label is filled, carrying the row's text as typed.
                AddressType address = new AddressType();
                address.setLabel(fieldHolder.getValue());
                vcard.addAddress(address);
            } else if (fieldHolder.holds(R.string.field_logo)) {
                // Image
                if (fieldHolder.image.getTag() != null) {
                    byte[] bytes = ((byte[]) fieldHolder.image.getTag());
                    LogoType logo = new LogoType(bytes, ImageTypeParameter.JPEG);
                    vcard.addLogo(logo);
                }
            } else if (fieldHolder.holds(R.string.field_note)) {
                vcard.addNote(new NoteType(fieldHolder.getValue()));
            } else {
                RawType rawType = new RawType("X-ECARD-FIELD", fieldHolder.getValue());
                rawType.setGroup(fieldHolder.getLabel());
                vcard.addExtendedType(rawType);
            }
        }
        return vcard;
    }

    @Override
    public void onBackPressed() {
        // An imported card always prompts, because nothing has stored it yet; otherwise only an
        // edit prompts.
        if (edited || imported) {
            new AlertDialog.Builder(this).setMessage(R.string.save_before_close).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDoneClick(null);
                }
            }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        } else {
            finish();
        }
    }

    /**
     * Opens one chooser that combines gallery picking with every camera activity found. The camera
     * output file is named by the current time in milliseconds under a fixed folder on external
     * storage, and its Uri is kept in outputFileUri because the capture result may carry no data.
     */
    private void pickImage(ImageView imageView) {
        imageViewForPick = imageView;
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        String fname = System.currentTimeMillis() + ".jpg";
        final File imageFile = new File(root, fname);
        outputFileUri = Uri.fromFile(imageFile);
        Helper.logMessage("camera uri: " + outputFileUri);

        // Camera
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity gets its own copy of the capture intent, aimed at it and told to
        // write to outputFileUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Gallery
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery request is the main intent and the cameras are offered beside it as initial
        // intents; the chooser title is empty.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[] {}));
        startActivityForResult(chooserIntent, REQ_PICK_IMAGE);
    }

    /**
     * Shared by every label and value in the rows; any text change marks the card as edited.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            edited = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Binds one inflated row: label, value text and image view are looked up by fixed ids, and any
     * the layout lacks stays null. The holder is stored as the tag of both the row and its label,
     * which is how the rest of the activity gets from a view back to its row.
     */
    private class FieldHolder {
        ViewGroup viewGroup;
        TextView label;
        EditText value;
        ImageView image;

        public FieldHolder(int layoutId, String labelStr, String valueStr) {
            viewGroup = (ViewGroup) getLayoutInflater().inflate(layoutId, null);
            label = (TextView) viewGroup.findViewById(R.id.text1);
            value = (EditText) viewGroup.findViewById(R.id.text2);
            image = (ImageView) viewGroup.findViewById(R.id.image);
            label.setTag(this);
            viewGroup.setTag(this);
            // Every row repeats the ids text1 and text2, so a saved view state would give all rows
            // the last row's text when the activity is recreated.
            label.setSaveEnabled(false);
            label.setText(labelStr);
            // The watcher is attached on a later turn of the UI thread, so text set while the row
            // is being built does not count as an edit.
            label.post(new Runnable() {
                @Override
                public void run() {
                    label.addTextChangedListener(textWatcher);
                }
            });
            // value is null when the layout has no R.id.text2 view, so it is set up only when
            // present.
            if (value != null) {
                value.setSaveEnabled(false);
                value.setText(valueStr == null ? "" : valueStr);
                value.post(new Runnable() {
                    @Override
                    public void run() {
                        value.addTextChangedListener(textWatcher);
                    }
                });
            }
        }

        public boolean holds(int fieldId) {
            return label.getText().toString().equals(getString(fieldId));
        }

        public String getLabel() {
            return label.getText().toString();
        }

        public String getValue() {
            // Returns "image" for any row with an image view, so such rows never count as empty;
            // text rows return their current text.
            return image != null ? "image" : value.getText().toString();
        }

        @Override
        public boolean equals(Object o) {
            // Compares only against a String label, which lets containsField test a row against a
            // field name; any other object is unequal.
            return o instanceof String ? ((String) o).equals(getLabel()) : false;
        }
    }

}
