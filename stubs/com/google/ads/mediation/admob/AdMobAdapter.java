// Stand-in for AdMob's own mediation adapter (not served here): it names the
// network that an AdRequest's extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
