/*
 * Reads the flat ad JSON with its imgurl, gotourl, count_url, click_url and isLink fields into an
 * AdInfo, and extracts its tracking URLs as arrays for the reporting actions.
 */
package com.belderix.ad.parse;

import android.text.TextUtils;

import com.belderix.iydtools.adutils.AdInfo;

import org.json.JSONObject;

public class AdConfig
{
  /**
   * Process-wide mutable flag that stays true until a caller changes it.
   */
  public static boolean enabled = true;

  public static AdInfo parseAdInfo(String json)
  {
    if (TextUtils.isEmpty(json))
      return null;
    try
    {
      AdInfo adInfo = new AdInfo();
      JSONObject object = new JSONObject(json);
      String imgUrl = object.optString("imgurl");
      String gotoUrl = object.optString("gotourl");
      String countUrl = object.optString("count_url");
      String clickUrl = object.optString("click_url");
      int isLink = object.optInt("isLink");
      // optString returns an empty string for missing keys, so an ad without an image or a target
      // URL yields null.
      if ((TextUtils.isEmpty(imgUrl)) || (TextUtils.isEmpty(gotoUrl)))
        return null;
      adInfo.imageUrls.add(imgUrl);
      adInfo.url = gotoUrl;
      if (!TextUtils.isEmpty(countUrl))
        adInfo.showUrls.add(countUrl);
      if (!TextUtils.isEmpty(clickUrl))
        adInfo.clickUrls.add(clickUrl);
      adInfo.adName = "luomi";
      // isLink 2 marks a download ad; any other value, including a missing field read as 0, opens
      // in the app.
      if (isLink == 2)
        adInfo.action = "download";
      else
        adInfo.action = "in_app";
      return adInfo;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String[] getClickUrls(String json)
  {
    if (TextUtils.isEmpty(json))
      return new String[0];
    try
    {
      // getString throws when click_url is absent, and the catch turns that into an empty array.
      return new String[] { new JSONObject(json).getString("click_url") };
    }
    catch (Exception e)
    {
      return new String[0];
    }
  }

  public static String[] getCountUrls(String json)
  {
    if (TextUtils.isEmpty(json))
      return new String[0];
    try
    {
      return new String[] { new JSONObject(json).getString("count_url") };
    }
    catch (Exception e)
    {
      return new String[0];
    }
  }
}
