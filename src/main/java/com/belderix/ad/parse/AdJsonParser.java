/*
 * Reads fields from the first entry of the ads array in an ad server's JSON reply: tracking URL
 * lists, the landing page, and a screenshot URL held in a Base64-encoded JSON string. Each method
 * returns null on null or empty input and on any missing key or type mismatch, because the strict
 * getters throw JSONException, which is caught.
 */
package com.belderix.ad.parse;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonParser
{
  // Tracking event "8" of the first ad holds the click tracking URLs.
  public static String[] getClickTrackingUrls(String json)
  {
    if (TextUtils.isEmpty(json))
      return null;
    try
    {
      JSONArray ads = new JSONObject(json).getJSONArray("ads");
      // getJSONArray throws rather than returning null, so a missing ads key lands in the catch;
      // only an empty array reaches this return.
      if ((ads == null) || (ads.length() == 0))
        return null;
      JSONArray urls = ads.getJSONObject(0).getJSONObject("eventTracking").getJSONObject("8").getJSONArray("urls");
      if ((urls == null) || (urls.length() == 0))
        return null;
      // The result holds one entry per tracker, in array order.
      String[] result = new String[urls.length()];
      for (int i = 0; i < urls.length(); i++)
        result[i] = urls.getString(i);
      return result;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the first ad's landingPage, or null when the ads array is empty or the field is
   * missing.
   */
  public static String getLandingPage(String json)
  {
    if (TextUtils.isEmpty(json))
      return null;
    try
    {
      JSONArray ads = new JSONObject(json).getJSONArray("ads");
      if ((ads != null) && (ads.length() != 0))
        return ads.getJSONObject(0).getString("landingPage");
      return null;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getScreenshotUrl(String json)
  {
    if (TextUtils.isEmpty(json))
      return null;
    try
    {
      JSONArray ads = new JSONObject(json).getJSONArray("ads");
      if ((ads != null) && (ads.length() != 0))
      {
        // pubContent is Base64-encoded JSON
        String pubContent = ads.getJSONObject(0).getString("pubContent");
        // Decoding uses Base64's default flags and the platform charset.
        String decoded = new String(Base64.decode(pubContent, 0));
        return new JSONObject(decoded).getJSONObject("screenshots").getString("url");
      }
      return null;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  // Tracking event "18" of the first ad holds the impression tracking URLs.
  public static String[] getShowTrackingUrls(String json)
  {
    if (TextUtils.isEmpty(json))
      return null;
    try
    {
      JSONArray ads = new JSONObject(json).getJSONArray("ads");
      if ((ads == null) || (ads.length() == 0))
        return null;
      JSONArray urls = ads.getJSONObject(0).getJSONObject("eventTracking").getJSONObject("18").getJSONArray("urls");
      // An empty list returns null rather than an empty array, so callers must null-check the
      // result.
      if ((urls == null) || (urls.length() == 0))
        return null;
      String[] result = new String[urls.length()];
      for (int i = 0; i < urls.length(); i++)
        result[i] = urls.getString(i);
      return result;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
