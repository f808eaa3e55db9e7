/*
 * Maps resource IDs to the variant for the skin stored in Settings, so screens and list items can
 * show light or dark resources. Each lookup reads the skin again through Settings.getAppSkin. It
 * then returns either the light resource unchanged or a hard-coded dark counterpart. Layouts are
 * chosen by activity class or by a light layout ID, drawables by ID, and colors are resolved to
 * their actual value. Any skin, activity or ID outside the mapped sets ends in a RuntimeException
 * rather than a fallback.
 */
package org.fenrovik.ecard;

import android.app.Activity;
import android.content.Context;

import org.fenrovik.ecard.activities.AboutActivity;
import org.fenrovik.ecard.activities.AppSkinConfigActivity;
import org.fenrovik.ecard.activities.ContactActivity;
import org.fenrovik.ecard.activities.ContactEditActivity;
import org.fenrovik.ecard.activities.ContactsActivity;
import org.fenrovik.ecard.activities.ExportActivity;
import org.fenrovik.ecard.activities.HelpActivity;
import org.fenrovik.ecard.activities.MainActivity;
import org.fenrovik.ecard.activities.ManageTagsActivity;
import org.fenrovik.ecard.activities.NameFormatConfigActivity;
import org.fenrovik.ecard.activities.SettingsActivity;
import org.fenrovik.ecard.activities.SkinsActivity;
import org.fenrovik.ecard.activities.TagsActivity;

public class AppSkinConfig
{
    
    public static boolean skinChanged = false;
    
    public static final AppSkin defaultSkin = AppSkin.SKIN_LIGHT;
    
    /**
     * Picks a whole screen's layout from its runtime class. The instanceof tests run top to bottom
     * and the first match wins, so an activity that subclasses a listed one gets whichever layout
     * is checked first. Example: with SKIN_DARK stored, a HelpActivity fails the six earlier tests
     * and returns R.layout.help_activity_dark. A new activity must be added to both branches, or
     * it reaches the exception.
     */
    public static int getLayout(Activity activity)
    {
        // Read on every call, so a skin change saved in Settings applies the next time a screen
        // asks for its layout.
        AppSkin skin = Settings.getAppSkin(activity);
        if (skin == AppSkin.SKIN_LIGHT) {
            if (activity instanceof AboutActivity) {
                return R.layout.about_activity;
            }
            else if (activity instanceof AppSkinConfigActivity) {
                return R.layout.app_skin_config_activity;
            }
            else if (activity instanceof ContactActivity) {
                return R.layout.contact_activity;
            }
            else if (activity instanceof ContactEditActivity) {
                return R.layout.contact_edit_activity;
            }
            else if (activity instanceof ContactsActivity) {
                return R.layout.contacts_activity;
            }
            else if (activity instanceof ExportActivity) {
                return R.layout.export_activity;
            }
            else if (activity instanceof HelpActivity) {
                return R.layout.help_activity;
            }
            else if (activity instanceof MainActivity) {
                return R.layout.main_activity;
            }
            else if (activity instanceof ManageTagsActivity) {
                return R.layout.manage_tags_activity;
            }
            else if (activity instanceof SettingsActivity) {
                return R.layout.settings_activity;
            }
            else if (activity instanceof SkinsActivity) {
                return R.layout.skins_activity;
            }
            else if (activity instanceof TagsActivity) {
                return R.layout.tags_activity;
            }
            else if (activity instanceof NameFormatConfigActivity) {
                return R.layout.name_format_config_activity;
            }
        }
        else if (skin == AppSkin.SKIN_DARK) {
            // Lists the same activities in the same order as the light branch, so a given subclass
            // resolves the same way under both skins.
            if (activity instanceof AboutActivity) {
                return R.layout.about_activity_dark;
            }
            else if (activity instanceof AppSkinConfigActivity) {
                return R.layout.app_skin_config_activity_dark;
            }
            else if (activity instanceof ContactActivity) {
                return R.layout.contact_activity_dark;
            }
            else if (activity instanceof ContactEditActivity) {
                return R.layout.contact_edit_activity_dark;
            }
            else if (activity instanceof ContactsActivity) {
                return R.layout.contacts_activity_dark;
            }
            else if (activity instanceof ExportActivity) {
                return R.layout.export_activity_dark;
            }
            else if (activity instanceof HelpActivity) {
                return R.layout.help_activity_dark;
            }
            else if (activity instanceof MainActivity) {
                return R.layout.main_activity_dark;
            }
            else if (activity instanceof ManageTagsActivity) {
                return R.layout.manage_tags_activity_dark;
            }
            else if (activity instanceof SettingsActivity) {
                return R.layout.settings_activity_dark;
            }
            else if (activity instanceof SkinsActivity) {
                return R.layout.skins_activity_dark;
            }
            else if (activity instanceof TagsActivity) {
                return R.layout.tags_activity_dark;
            }
            else if (activity instanceof NameFormatConfigActivity) {
                return R.layout.name_format_config_activity_dark;
            }
        }
        // Reached when the skin is neither value, for example null from Settings, or when the
        // activity matches no listed class; a null activity fails every instanceof test and lands
        // here too.
        throw new RuntimeException("Unknown layout for this skin and activity");
    }
    
    /**
     * Translates the light layout ID of an inflated item into the current skin's version. Under
     * SKIN_LIGHT any ID comes back unchanged, even one not mapped below, but under SKIN_DARK only
     * the nine listed IDs are known. Example: dark skin with R.layout.tag_item returns
     * R.layout.tag_item_dark, while an unlisted ID throws. Callers must pass the light ID, because
     * a dark ID is not in the list.
     */
    public static int getLayout(Context context, int layoutID)
    {
        AppSkin skin = Settings.getAppSkin(context);
        if (skin == AppSkin.SKIN_LIGHT) {
            return layoutID;
        }
        else if (skin == AppSkin.SKIN_DARK) {
            if (layoutID == R.layout.contact_field) {
                return R.layout.contact_field_dark;
            }
            else if (layoutID == R.layout.contact_field_edit_custom) {
                return R.layout.contact_field_edit_custom_dark;
            }
            else if (layoutID == R.layout.contact_field_edit) {
                return R.layout.contact_field_edit_dark;
            }
            else if (layoutID == R.layout.contact_field_logo) {
                return R.layout.contact_field_logo_dark;
            }
            else if (layoutID == R.layout.ecard_item) {
                return R.layout.ecard_item_dark;
            }
            else if (layoutID == R.layout.list_delimiter) {
                return R.layout.list_delimiter_dark;
            }
            else if (layoutID == R.layout.tag_add) {
                return R.layout.tag_add_dark;
            }
            else if (layoutID == R.layout.tag_item_manage) {
                return R.layout.tag_item_manage_dark;
            }
            else if (layoutID == R.layout.tag_item) {
                return R.layout.tag_item_dark;
            }
        }
        throw new RuntimeException("Unknown layout for this skin");
    }
    
    /**
     * Uses the same scheme for five drawables: light returns the ID as is, and dark swaps in the
     * _dark resource. For example, R.drawable.menu2 becomes R.drawable.menu2_dark, and any other
     * ID under dark throws.
     */
    public static int getDrawable(Context context, int drawableID)
    {
        AppSkin skin = Settings.getAppSkin(context);
        if (skin == AppSkin.SKIN_LIGHT) {
            return drawableID;
        }
        else if (skin == AppSkin.SKIN_DARK) {
            if (drawableID == R.drawable.tab_bg) {
                return R.drawable.tab_bg_dark;
            }
            else if (drawableID == R.drawable.menu1) {
                return R.drawable.menu1_dark;
            }
            else if (drawableID == R.drawable.menu2) {
                return R.drawable.menu2_dark;
            }
            else if (drawableID == R.drawable.menu3) {
                return R.drawable.menu3_dark;
            }
            else if (drawableID == R.drawable.arrow_r) {
                return R.drawable.arrow_r_dark;
            }
        }
        throw new RuntimeException("Unknown drawable for this skin");
    }
    
    /**
     * Unlike the other lookups, returns a resolved color value rather than a resource ID. Under
     * dark only list_item, list_header and link_color are accepted, and any other ID throws.
     */
    public static int getColor(Context context, int colorID)
    {
        AppSkin skin = Settings.getAppSkin(context);
        if (skin == AppSkin.SKIN_LIGHT) {
            return context.getResources().getColor(colorID);
        }
        else if (skin == AppSkin.SKIN_DARK) {
            if (colorID == R.color.list_item) {
                return context.getResources().getColor(R.color.list_item_dark);
            }
            else if (colorID == R.color.list_header) {
                return context.getResources().getColor(R.color.list_header_dark);
            }
            else if (colorID == R.color.link_color) {
                return context.getResources().getColor(R.color.link_color_dark);
            }
        }
        throw new RuntimeException("Unknown drawable for this skin");
    }
    
    /**
     * Skins are compared with ==, so a new constant here matches no branch and makes every lookup
     * throw until each method handles it.
     */
    public enum AppSkin
    {
        SKIN_LIGHT, SKIN_DARK
    }
    
}
