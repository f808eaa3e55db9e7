package org.fenrovik.ecard;

public class Config
{
    
    // Files
    public static final String HCARD_SUFFIX = ".vcf.html";
    /**
     * The longer suffixes also end in VCARD_SUFFIX's text only if compared from the start. A check
     * with endsWith(".vcf") does not match them, since they end in ".html" and ".xml".
     */
    public static final String XCARD_SUFFIX = ".vcf.xml";
    public static final String VCARD_SUFFIX = ".vcf";
    public static final String VCARD_MINE = "mine.vcf";
    
    /**
     * This is a size value for contact logos. The unit is not stated here.
     */
    public static final int LOGO_SIZE = 150;
    
    // Custom field
    public static final String CUSTOM_FIELD="X-ECARD-FIELD";
    /**
     * SKIN_DEFAULT is 0 and SKIN_COUNT is 12, so a zero-based skin index runs from 0 to 11.
     */
    public static final int SKIN_DEFAULT=0;
    public static final int SKIN_COUNT=12;
    /**
     * Both custom property names start with "X-", the vCard prefix for extension properties.
     */
    public static final String SKIN_FIELD="X-ECARD-SKIN";
    
}
