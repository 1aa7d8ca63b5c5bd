/*
 * Binds each GeltaksiLocation to a row of the caller's layout and forwards its buttons' taps to a
 * single OnAddressClickListener, which can be set at any time.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.elitis.taksibul.R;

import java.util.ArrayList;

/**
 * The frequent places: each row shows the place's title with a use and a delete button, which
 * report the place to the listener.
 */
public class AddressAdapter extends ArrayAdapter<GeltaksiLocation>
{
  /**
   * Kept because getView inflates the same layout that was given to super.
   */
  int layout;

  public static class ViewHolder
  {
    public TextView title;
    public ImageButton use;
    public ImageButton delete;
  }

  public AddressAdapter(Activity activity, int layout, ArrayList<GeltaksiLocation> objects)
  {
    super(activity, layout, objects);
    this.layout = layout;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;
    ViewHolder holder;

    // The layout must hold addressTitle, use and delete; these views are looked up once per new
    // row and cached in its tag.
    if (v == null)
    {
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      v = inflater.inflate(layout, null);

      holder = new ViewHolder();
      holder.title = (TextView) v.findViewById(R.id.addressTitle);
      holder.use = (ImageButton) v.findViewById(R.id.use);
      holder.delete = (ImageButton) v.findViewById(R.id.delete);

      v.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) v.getTag();
    }

    // Final so both click handlers capture this row's place.
    final GeltaksiLocation location = getItem(position);

    holder.title.setText(location.title);

    // Handlers are set on every bind so a recycled row acts on its current place.
    holder.use.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The listener is read at tap time, so one set after binding still works; without a
        // listener, taps do nothing.
        if (listener != null)
          listener.use(location);
      }
    });

    holder.delete.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
          listener.delete(location);
      }
    });

    return v;
  }

  public interface OnAddressClickListener
  {
    void use(GeltaksiLocation location);
    /**
     * Delete only reports the place; removing it from the list and the adapter is left to the
     * listener.
     */
    void delete(GeltaksiLocation location);
  }

  private OnAddressClickListener listener;

  public void setListener(OnAddressClickListener listener)
  {
    this.listener = listener;
  }
}
