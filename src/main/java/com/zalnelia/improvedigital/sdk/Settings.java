package com.zalnelia.improvedigital.sdk;

/**
 * Plain holder of privacy and debug flags; ad requests read it from the module's current settings.
 */
public class Settings {
    private boolean withUserConsent;
    /**
     * Stored as given, without checks; null is kept as null.
     */
    private String gdprConsentString;
    private boolean isCOPPACompliant;
    private boolean isDebugModeEnabled;

    /**
     * Checks whether the user has given consent.
     *
     * @return result flag
     */
    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    /**
     * Sets whether the user has given consent.
     *
     * @param withUserConsent result flag
     */
    public void setWithUserConsent(boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }

    /**
     * Returns the GDPR consent string.
     *
     * @return GDPR consent string
     */
    public String getGdprConsentString() {
        return gdprConsentString;
    }

    /**
     * Sets the GDPR consent string.
     *
     * @param gdprConsentString GDPR consent string
     */
    public void setGdprConsentString(String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    /**
     * Indicates whether the SDK will treat all ad requests as Child Ad.
     */
    public boolean isCOPPACompliant() {
        // This flag only reports the stored value; the setter does not change any request itself.
        return isCOPPACompliant;
    }

    /**
     * Takes effect only for requests built after the settings object holding it is in use.
     */
    public void setCOPPACompliant(boolean COPPACompliant) {
        isCOPPACompliant = COPPACompliant;
    }

    /**
     * Debug mode is off by default, like every other flag here.
     */
    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }
}
