// Stand-in for AdMob's AdRequest (not served here): it keeps the extras given
// to its builder, one bundle per network, and shows them when it is logged.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
	private final Bundle extras;

	private AdRequest(Bundle extras) { this.extras = extras; }

	@Override public String toString() { return "AdRequest" + extras; }

	public static class Builder
	{
		private final Bundle extras = new Bundle();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			extras.putBundle(adapterClass.getSimpleName(), networkExtras);
			return this;
		}

		public AdRequest build() { return new AdRequest(extras); }
	}
}
