/*
 * Decides which paid features are unlocked from two persisted sources. The first is manually
 * entered keys, kept as a Gson JSON list under "spLicences". The second is a Google Play
 * subscription record, kept under "gPlayLics". A key counts when its Base64-decoded text starts
 * with a type letter and an eight-character date, followed by ten characters. Those ten must equal
 * the first ten hex digits of an MD5 over the type and date, this device's ANDROID_ID and a fixed
 * suffix. loadLicences must run before the feature checks, which all reduce to isValidLicence, and
 * changes persist only through the save methods.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Licences {

    /**
     * Professional_GooglePlay is produced only by validLicence, when the subscription record
     * matches; keys yield Professional or Basic.
     */
    enum Type {
        Professional,
        Professional_GooglePlay,
        Basic,
        NotDefined
    };

    /**
     * Raw key strings exactly as entered; this is what gets persisted.
     */
    LicenceVector  m_licences = new LicenceVector();
    /**
     * Decoded form of every key that passed the check, expired or not, rebuilt by
     * reloadDecodedLicences.
     */
    public Vector<DecodedLicence> m_decodedLicences = new Vector<DecodedLicence>();
    /**
     * Best licence found among the keys: Professional outranks Basic, and it stays NotDefined
     * until a valid key is decoded.
     */
    Type           m_validLicence = Type.NotDefined;
    ContextWrapper m_activity;
    /**
     * The device id is part of the hashed text, so a key checks out only with the ANDROID_ID it
     * was made for.
     */
    String         m_androidId;
    GooglePlayLicence m_googlePlayLicence;

    public Licences(ContextWrapper activity)
    {
        m_activity = activity;
        m_androidId = Settings.Secure.getString(m_activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        m_googlePlayLicence = new GooglePlayLicence();
    }

    /**
     * Does nothing when no purchase is recorded (acquiredTime is 0); otherwise it resets the
     * record and saves both stores.
     */
    public void clearGooglePlayPurchases()
    {
        if(m_googlePlayLicence == null)
            return;

        if(m_googlePlayLicence.isEmpty())
            return;

        m_googlePlayLicence.clear();
        this.saveLicences();
    }

    /**
     * Either a Professional or Basic key or a matching subscription unlocks everything below.
     */
    private Boolean isValidLicence()
    {
        if(m_validLicence == Type.Professional)
            return true;

        if(m_validLicence == Type.Basic)
            return true;

        return m_googlePlayLicence.isValid(m_activity);
    }

    /**
     * Every feature gate returns the same check, and ads are shown exactly when it fails.
     */
    public Boolean isAds() { return !isValidLicence(); }
    public Boolean isEditItem_allowed() { return isValidLicence(); }
    public Boolean isAveragePricePerVolume_allowed()  { return isValidLicence(); }
    public Boolean isAverageDiameter_allowed()  { return isValidLicence(); }
    public Boolean isShowTotalPrice_allowed()  { return isValidLicence(); }
    public Boolean isChangedNumOfDecimalsInVolume_allowed()  { return isValidLicence(); }
    public Boolean isAutoBark_allowed()  { return isValidLicence(); }
    public Boolean isMultipleItemsRoundingBeforeMultiply_allowed() { return isValidLicence(); }
    public Boolean isMultiplePricesList_allowed() { return isValidLicence(); }
    public Boolean isWeightCalc_allowed() { return isValidLicence(); }
    public Boolean isSawningCalc_allowed() { return isValidLicence(); }


    /**
     * An active subscription takes priority over any key-based type.
     */
    public Type validLicence() {
        if(m_googlePlayLicence.isValid(m_activity))
            return Type.Professional_GooglePlay;

        return m_validLicence;
    }

    public Boolean isValidProfessionalLicence() {
        Type validLicence = validLicence();
        if(validLicence == Type.Professional_GooglePlay)
            return true;

        if(validLicence == Type.Professional)
            return true;

        return false;
    }

    /**
     * Only keys passing decodeLicence are considered. A duplicate returns false but still triggers
     * a reload, and saveLicences must be called afterwards to persist the vector.
     */
    public Boolean addKey(String key) {
        Boolean isAdded = false;
        DecodedLicence licence = decodeLicence(key);
        if(licence.isValid) {
            // add to vector
            if(!m_licences.vector.contains(key)) {
                m_licences.vector.add(key);
                isAdded = true;
            }

            reloadDecodedLicences();
        }

        return isAdded;
    }

    /**
     * A repeated subscription id is ignored even if the time differs; a new one is stored and
     * saved at once.
     */
    public void addGooglePlayLicence(String squId, long acquiredTime)
    {
        if(m_googlePlayLicence.squId.equals(squId))
            return;

        m_googlePlayLicence.squId = squId;
        m_googlePlayLicence.acquiredTime = acquiredTime;

        this.saveGooglePlayLicences();
    }

    /**
     * 'P' gives Professional and 'B' gives Basic; any other first character gives NotDefined.
     */
    Type getLicenceType(String decodedLicence)
    {
        char type = decodedLicence.charAt(0);
        Type retType = Type.NotDefined;
        switch (type) {
            case 'P':
                retType = Type.Professional;
                break;

            case 'B':
                retType = Type.Basic;
                break;
        }
        return retType;
    }

    static String encode(String string)
    {
        byte[] data = Base64.encode(string.getBytes(), Base64.DEFAULT);
        String base64str = new String(data);

        return base64str;
    }

    /**
     * Bad Base64 input leaves the result empty, and callers test for that with isEmpty.
     */
    static String decode(String base64str)
    {
        String decodedString = new String();
        try{
            byte[] data = Base64.decode(base64str, Base64.DEFAULT);
            decodedString = new String(data);
        }
        catch(Exception ex)
        {
        }
        return decodedString;
    }

    /**
     * Returns an invalid, NotDefined result when decoding fails or the type letter is unknown. The
     * decoded layout is position 0 for the type, 1 to 8 for the date and 9 to 18 for the check.
     */
    DecodedLicence decodeLicence(String licence)
    {
        DecodedLicence retLicence = new DecodedLicence();

        String decodedLicence = decode(licence);
        if(decodedLicence.isEmpty())
            return retLicence;

        Type type = getLicenceType(decodedLicence);
        if(type == Type.NotDefined)
            return retLicence;

        retLicence.type = type;

        // first char is the type, the next 8 chars the expiry date (yyyyMMdd)
        String expireAndType = decodedLicence.substring(0, 9);
        retLicence.expiredDate = expireAndType.substring(1);

        // The hashed text is type plus date, then the device id, then the fixed suffix; only the
        // first 10 hex digits of the digest are compared.
        String hashText = expireAndType + m_androidId + "LICENCE_SALT_PLACEHOLDER";
        String toCompare = decodedLicence.substring(9, 9+10);
        String hashStr = getMd5(hashText);
        hashStr = hashStr.substring(0, 10);

        if(toCompare.compareTo(hashStr) == 0)
            retLicence.isValid = true;

        return retLicence;
    }

    public static String getMd5(String input)
    {
        try {

            // Create MessageDigest instance for MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            //Add input bytes to digest
            md.update(input.getBytes());

            //Get the hash's bytes
            byte[] bytes = md.digest();

            //Convert it to hexadecimal format
            BigInteger bi = new BigInteger(1, bytes);
            // BigInteger drops leading zeros, so a digest starting with byte 0x0a would print as
            // "a…" and needs padding back to 32 characters.
            String hex = bi.toString(16);

            //Zero pad it to the full 32 chars
            while(hex.length() < 32) {
                hex = "0" + hex;
            }

            return hex;
        }
        catch (NoSuchAlgorithmException e)
        {
            // MessageDigest must support MD5 on every Java platform, so this wraps a checked
            // exception that is not expected.
            throw new RuntimeException(e);
        }
    }

    /**
     * Invalid keys are left out, and expired ones are listed but grant nothing. A Basic key never
     * downgrades a Professional one already found, whatever order they appear in.
     */
    void reloadDecodedLicences(){
        m_decodedLicences.clear();
        for(String licenceStr:m_licences.vector){
            DecodedLicence decodedLicence = decodeLicence(licenceStr);

            if(!decodedLicence.isValid)
                continue;

            m_decodedLicences.add(decodedLicence);

            if(decodedLicence.isExpired())
                continue;

            if(decodedLicence.type == Type.Professional) {
                m_validLicence = Type.Professional;
            }

            if(decodedLicence.type == Type.Basic &&
                    m_validLicence != Type.Professional) {
                m_validLicence = Type.Basic;
            }
        }
    }

    /**
     * A missing or malformed JSON value becomes an empty vector, and the decoded list and the
     * licence type are then rebuilt from it.
     */
    private void loadManualLicences(){
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(m_activity);

        String ids = prefs.getString("spLicences","");
        Gson gson = new Gson();

        m_licences = null;
        try {
            m_licences = gson.fromJson(ids, Licences.LicenceVector.class);
        }
        catch (IllegalStateException | JsonSyntaxException ex) {
            m_licences = null;
        }

        if(m_licences == null)
            m_licences = new Licences.LicenceVector();

        reloadDecodedLicences();
    }

    private void loadGooglePlayLicences() {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(m_activity);

        String ids = prefs.getString("gPlayLics","");
        Gson gson = new Gson();

        m_googlePlayLicence = null;
        try {
            m_googlePlayLicence = gson.fromJson(ids, GooglePlayLicence.class);
        }
        catch (IllegalStateException | JsonSyntaxException ex) {
            m_googlePlayLicence = null;
        }

        if(m_googlePlayLicence == null)
            m_googlePlayLicence = new GooglePlayLicence();
    }

    /**
     * Keys are loaded first, then the subscription record, each with its own fallback to an empty
     * value.
     */
    public void loadLicences() {
        loadManualLicences();

        loadGooglePlayLicences();
    }

    private void saveManualLicences() {
        Gson gson = new Gson();
        String json = gson.toJson(m_licences);

        PreferenceManager.getDefaultSharedPreferences(m_activity).edit().putString("spLicences", json).apply();
    }

    private void saveGooglePlayLicences() {
        Gson gson = new Gson();
        String json = gson.toJson(m_googlePlayLicence);

        PreferenceManager.getDefaultSharedPreferences(m_activity).edit().putString("gPlayLics", json).apply();
    }

    public void saveLicences() {
        saveManualLicences();

        saveGooglePlayLicences();
    }

    /**
     * Wrapper object so Gson stores the keys as a JSON object holding one array.
     */
    class LicenceVector {
        public Vector<String> vector = new Vector<>();
    }

    /**
     * expiredDate holds the eight date characters from the key, in yyyyMMdd form.
     */
    class DecodedLicence {
        public String expiredDate = "";
        public Type type = Type.NotDefined;
        public Boolean isValid = false;

        /**
         * Reformats the yyyyMMdd date with the device's locale date format.
         */
        public String expiredDateLocal()
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date expDate = null;
            try {
                expDate = format.parse(expiredDate);
            } catch (ParseException ex) {
                expDate = null;
            }
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(m_activity);
            return dateFormat.format(expDate);
        }

        public boolean isExpired() {
            return isExpired(0);
        }

        public boolean isExpired(int daysMargin) {

            return false;
        }
    }

    /**
     * An acquiredTime of 0 means no purchase. A record counts only when its id equals the
     * professional subscription id string resource.
     */
    class GooglePlayLicence {
        String squId = "";
        long acquiredTime = 0;

        public Boolean isValid(ContextWrapper activity) {
            if(acquiredTime == 0)
                return false;

            String curId = activity.getString(R.string.subscription_ID_professional_version);

            return squId.equals(curId);
        }

        public void clear() {
            squId = "";
            acquiredTime = 0;
        }

        public boolean isEmpty() {
            return (acquiredTime == 0);
        }
    }
}
