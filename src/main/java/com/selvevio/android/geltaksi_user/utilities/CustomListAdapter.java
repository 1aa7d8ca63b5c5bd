/*
 * Shows a list of reviews, each held as a map, as rows with a date, a comment and a star rating.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, then fills the row from
 * the map at the given position.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomListAdapter extends ArrayAdapter<HashMap<String, Object>> 
{
  protected ArrayList<HashMap<String, Object>> items;
  private Activity activity;

  public interface OnButtonClickListener
  {
    void buttonTapped(HashMap<String, Object> review, int index);
  }

  public CustomListAdapter(Activity activity, int textViewResourceId, ArrayList<HashMap<String, Object>> entries)
  {
    super(activity, textViewResourceId, entries);
    this.items = entries;
    this.activity = activity;
  }
  
  public static class ViewHolder
  {
    public TextView date;
    public TextView comment;
    public RatingBar rating;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) 
  {
    View v = convertView;
    ViewHolder holder;

    // A recycled row already carries its holder in its tag, so inflation and view lookups happen
    // only for new rows.
    if (v == null)
    {
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      v = inflater.inflate(R.layout.list_item_ratings, null);
      
      holder = new ViewHolder();
      holder.date = (TextView) v.findViewById(R.id.dateTextView);
      holder.comment = (TextView) v.findViewById(R.id.commentTextView);
      holder.rating = (RatingBar) v.findViewById(R.id.ratingBar);
      // Returning false leaves the touch unconsumed, so the RatingBar still handles it itself.
      holder.rating.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          return false;
        }
      });
      
      v.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) v.getTag();
    }

    HashMap<String, Object> item = items.get(position);
    if (item != null) 
    {
      // Each map needs "rating", "created_at" and "comment" keys, since a missing one throws, and
      // the rating must parse as an int.
      int rating = Integer.parseInt(item.get("rating").toString());

      System.out.println("Review " + item);
      
      holder.date.setText(item.get("created_at").toString());
      holder.comment.setText(item.get("comment").toString());
      // With a maximum of 100, each rating point is worth 20 progress, so a rating of 4 gives
      // progress 80.
      holder.rating.setMax(100);
      holder.rating.setProgress(rating * 20);
    }

    return v;
  }
}
