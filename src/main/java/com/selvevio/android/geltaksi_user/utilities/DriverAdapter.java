/*
 * Shows drivers as rows with name, languages, address, phone, photo, and add and call buttons. The
 * driver list is kept in its own field rather than handed to ArrayAdapter, so getCount reads that
 * list. Each row's buttons pass their driver to the listener set through setListener.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevio.android.geltaksi.values.Driver;
import com.elitis.taksibul.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DriverAdapter extends ArrayAdapter<Object> 
{
  ArrayList<Driver> items;
  
  /**
   * Chooses the layout that new rows inflate. Recycled rows keep the layout they were built with,
   * so a change affects only rows inflated afterwards.
   */
  public boolean added = false;
  
  public static class ViewHolder
  {
    public TextView name;
    public TextView languages;
    public TextView address;
    public TextView gsm;
    public ImageButton add;
    public ImageButton call;
    public ImageView image;
  }
  
  public DriverAdapter(Context context, int textViewResourceId, ArrayList<Driver> objects)
  {
    // The superclass gets no objects, so the row count comes from items through the override
    // below.
    super(context, textViewResourceId);
    items = objects;
  }

  @Override
  public int getCount() 
  {
    return items.size();
  }

  public View getView(int position, View convertView, ViewGroup parent) 
  {
    View v = convertView;
    ViewHolder holder;

    if (v == null)
    {
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

      // Both layouts must contain every id looked up below, or the holder gets a null view and
      // filling it throws.
      v = inflater.inflate(added ? R.layout.list_item_driver_add : R.layout.list_item_driver, null);
      
      holder = new ViewHolder();
      holder.name = (TextView) v.findViewById(R.id.driverNameTextView);
      holder.languages = (TextView) v.findViewById(R.id.driverLanguagesTextView);
      holder.address = (TextView) v.findViewById(R.id.driverAddressTextView);
      holder.gsm = (TextView) v.findViewById(R.id.driverPhoneTextView);
      holder.add = (ImageButton) v.findViewById(R.id.add);
      holder.call = (ImageButton) v.findViewById(R.id.call);
      holder.image = (ImageView) v.findViewById(R.id.driverImageView);
      
      v.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) v.getTag();
    }

    final Driver driver = items.get(position);

    holder.name.setText(driver.getName());
    holder.languages.setText(driver.getLanguages());
    holder.address.setText(driver.getAddress());
    holder.gsm.setText(driver.getGsm());
    
    System.out.println("Driver rendering " + driver.getName() + " -> " + driver.getImageUrl());
    
    ImageLoader imageLoader = ImageLoader.getInstance();
    // A recycled row drops its earlier driver's photo at once, and the loader ties the load to the
    // row's view, so an earlier driver's late photo never lands on it.
    holder.image.setImageResource(R.drawable.mainbutton);
    imageLoader.displayImage(driver.getImageUrl(), holder.image);
    
    // A new listener replaces the one a recycled row held, so a tap always passes the driver now
    // shown.
    holder.add.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The listener is read at tap time, so it may be set after rows are built but must be set
        // before any tap.
        listener.add(driver);
      }
    });

    holder.call.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        listener.call(driver);
      }
    });
    
    return v;
  }
  
  public interface OnDriverClickListener
  {
    void add(Driver driver);
    void call(Driver driver);
  }
  
  private OnDriverClickListener listener;

  public OnDriverClickListener getListener()
  {
    return listener;
  }

  public void setListener(OnDriverClickListener listener)
  {
    this.listener = listener;
  }
}
