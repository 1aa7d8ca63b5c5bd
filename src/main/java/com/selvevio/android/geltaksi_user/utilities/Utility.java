/*
 * Static helpers that decode an encoded polyline into points, read JSON from asset files, build
 * the fixed menu lists, look up resources by name and start activities. Lookups by name go through
 * sharedContext, which must be set before stringFromKey or drawableFromKey is called.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import cf.api.ApiManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.authentication.ProfileActivity;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility
{
  public static Context sharedContext;
  
  /**
   * Decodes the Google encoded polyline format. Each point is a latitude delta followed by a
   * longitude delta, each spread over characters that carry five bits apiece.
   */
  public static ArrayList<LatLng> decodePoly(final String encoded) 
  {
    ArrayList<LatLng> poly = new ArrayList<LatLng>();
    
    int index = 0, len = encoded.length();
    int lat = 0, lng = 0;

    // A truncated string makes charAt run past the end and throw, since each pass expects both
    // values in full.
    while (index < len) 
    {
      int b, shift = 0, result = 0;
      do 
      {
        // Subtracting 63 gives a value whose 0x20 bit says more chunks follow and whose low five
        // bits are data, least significant chunk first.
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      // A set low bit means negative: result 3 gives ~1 = -2, and result 4 gives 2.
      int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
      lat += dlat;

      shift = 0;
      result = 0;
      do 
      {
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
      lng += dlng;

      // Totals are in units of 1e-5 degrees, so a running latitude of 4123456 becomes 41.23456.
      LatLng position = new LatLng(
          (lat / 1E5),
          (lng / 1E5));
      
      poly.add(position);
    }
    
    return poly;
  }

  public static ArrayList<HashMap<String, Object>> getCountryCodes(Context context)
  {
    String text = stringFromAsset(context, "codes.txt");
    
    JSONArray array = null;
    
    try
    {
      // If the text is not a JSON array, the trace is printed and array stays null when passed to
      // the converter.
      array = new JSONArray(text);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    
    ArrayList<HashMap<String, Object>> codes = ApiManager.convertJsonArrayToArrayListHashMap(array);
    
    return codes;
  }
  
  public static ArrayList<?> getNormalMenu(final Context context)
  {
    // The context is ignored, and every call returns the same fixed list.
    return getHardCodedMenu();
  }
  
  public static ArrayList<?> getUserMenu(final Context context)
  {
    return getHardCodedLoginMenu();
  }

  public static ArrayList<?> getFAQ(final Context context)
  {
    String language = LocalData.getApplicationLanguage(context);
    
    // The asset name follows the saved language, so language "en" reads "sss-en.plist", whose text
    // must be a JSON array.
    String text = stringFromAsset(context, "sss-"+language+".plist");
    
    JSONArray array = null;
    
    try
    {
      array = new JSONArray(text);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    
    return ApiManager.convertJsonArrayToArrayListHashMap(array);
  }
  
  public static String stringFromAsset(Context context, String filename)
  {
    BufferedReader bufferedReader = null;
    StringBuffer sb = new StringBuffer();
    
    try
    {
      bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
      String temp = "";

      // readLine strips line breaks, so the lines are joined with nothing between them.
      while ((temp = bufferedReader.readLine()) != null)
      {
        sb.append(temp);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (bufferedReader != null)
      {
        try
        {
          bufferedReader.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    String text = sb.toString();
    
    return text;
  }
  
  public static void openProfile(Context context)
  {
    Intent intent = new Intent(context, ProfileActivity.class);
    context.startActivity(intent);
  }

  public static String stringFromKey(String key)
  {
    // getIdentifier returns 0 for an unknown name, and getText then throws
    // Resources.NotFoundException.
    String message = (String) sharedContext.getResources().getText(sharedContext.getResources().getIdentifier(key, "string", sharedContext.getPackageName()));
    return message;
  }

  public static Drawable drawableFromKey(String key)
  {
    return sharedContext.getResources().getDrawable(sharedContext.getResources().getIdentifier(key, "drawable", sharedContext.getPackageName()));
  }

  public static HashMap<String, Object> menuItem(String title, String icon)
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("title", title);
    map.put("icon", icon);

    return map;
  }

  /**
   * Nests a section by storing its list under "items" beside the title.
   */
  public static HashMap<String, Object> menuHeader(String title, ArrayList<HashMap<String, Object>> items)
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("title", title);
    map.put("items", items);

    return map;
  }
  
  public static ArrayList<HashMap<String, Object>> getHardCodedMenu()
  {
    ArrayList<HashMap<String, Object>> menu = new ArrayList<HashMap<String, Object>>();

    menu.add(menuItem("_login", "icon_login"));
    menu.add(menuItem("_language_options", "options_btn"));
    menu.add(menuItem("_fare_calculator", "fare_calc_btn"));
    menu.add(menuItem("_share", "share"));
    menu.add(menuItem("_faq", "sss_tab"));
    menu.add(menuItem("_about", "about_tab"));
    menu.add(menuItem("_contact", "oneribtn"));

    return menu;
  }

  /**
   * Profile and logout entries come first, then four more entries, then the same last six entries
   * as the normal menu, which has login in place of the first two.
   */
  public static ArrayList<HashMap<String, Object>> getHardCodedLoginMenu()
  {
    ArrayList<HashMap<String, Object>> menu = new ArrayList<HashMap<String, Object>>();

    menu.add(menuItem("_myinfo", "icon_profile"));
    menu.add(menuItem("_logout", "icon_logout"));

    menu.add(menuItem("_call_taxi", "icon_vehicles"));
    menu.add(menuItem("_transfers", "icon_listings"));
    menu.add(menuItem("_frequent_places", "icon_favorites"));
    menu.add(menuItem("_favourite_drivers", "fav_driver_btn"));

    menu.add(menuItem("_language_options", "options_btn"));
    menu.add(menuItem("_fare_calculator", "fare_calc_btn"));
    menu.add(menuItem("_share", "share"));
    menu.add(menuItem("_faq", "sss_tab"));
    menu.add(menuItem("_about", "about_tab"));
    menu.add(menuItem("_contact", "oneribtn"));

    return menu;
  }

  public static void restartApplication(Context context)
  {
    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // NEW_TASK lets this start from a context that is not an activity. CLEAR_TOP removes any
    // activities above the launch activity if it is already in the task.
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(mStartActivity);
  }
}
