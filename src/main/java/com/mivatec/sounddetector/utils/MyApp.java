/*
 * Application subclass holding a public ad request and interstitial ad, both starting as null.
 */
package com.mivatec.sounddetector.utils;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApp
extends Application{

	public AdRequest adRequest = null;
	public InterstitialAd interstitialAd = null;

}
