// Stand-in for Unity Ads' MetaData (not served here): it keeps what is set and
// logs it on commit, under the tag "MetaData".
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MetaData
{
	private final Map<String, Object> values = new TreeMap<>();

	public MetaData(Context context) {}

	public void set(String key, Object value) { values.put(key, value); }

	public void commit() { Log.d("MetaData", "commit " + values); }
}
