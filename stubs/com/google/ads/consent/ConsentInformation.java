// Stand-in for the consent SDK's ConsentInformation (not served here), one per app. An update
// answers on the main looper, as a server would later: the location is in the EEA when the
// device's country is; until then, unknown. Calls are logged under the tag "ConsentInformation".
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class ConsentInformation
{
	private static final String EEA_COUNTRIES =
			"AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE IS LI NO";
	private static final String TAG = "ConsentInformation";
	private static ConsentInformation instance;
	private final Context application;
	private boolean inEeaOrUnknown = true;
	private ConsentStatus status = ConsentStatus.UNKNOWN;

	private ConsentInformation(Context application) { this.application = application; }

	public static synchronized ConsentInformation getInstance(Context context)
	{
		if (instance == null || instance.application != context.getApplicationContext())
			instance = new ConsentInformation(context.getApplicationContext());
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener)
	{
		Log.d(TAG, "requestConsentInfoUpdate " + Arrays.toString(publisherIds));
		// This stub never calls onFailedToUpdateConsentInfo; the SDK does when the request fails.
		new Handler(Looper.getMainLooper()).post(() ->
		{
			String country = Locale.getDefault().getCountry();
			inEeaOrUnknown = country.isEmpty() || EEA_COUNTRIES.contains(country);
			listener.onConsentInfoUpdated(status);
		});
	}

	public boolean isRequestLocationInEeaOrUnknown() { return inEeaOrUnknown; }

	public ConsentStatus getConsentStatus() { return status; }

	public void setConsentStatus(ConsentStatus consentStatus)
	{
		status = consentStatus;
		Log.d(TAG, "setConsentStatus " + consentStatus);
	}
}
