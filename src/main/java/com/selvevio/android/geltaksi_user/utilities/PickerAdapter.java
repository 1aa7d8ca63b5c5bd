/*
 * Feeds a wheel picker one text entry per map in the list, showing that map's "areacode" value.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PickerAdapter extends AbstractWheelTextAdapter
{
  ArrayList<HashMap<String, Object>> items;
  
  public PickerAdapter(Context context, ArrayList<HashMap<String, Object>> codes)
  {
    super(context);
    this.items = codes;
  }

  @Override
  public int getItemsCount()
  {
    return items.size();
  }


  @Override
  protected CharSequence getItemText(int index)
  {
    // The value is cast, so each map's "areacode" must hold a String or another CharSequence.
    return (CharSequence) items.get(index).get("areacode");
  }
}
