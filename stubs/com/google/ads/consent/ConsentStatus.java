// Stand-in for the consent SDK's status (not served here).
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
