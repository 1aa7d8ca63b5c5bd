package com.selvevio.android.geltaksi_user.utilities;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cf.android.slidingmenu.SectionArrayAdapter;

import com.selvevio.android.geltaksi.values.TransferList;
import com.elitis.taksibul.R;

import java.util.List;

/**
 * The user's transfers, one section per check-in day: a row shows the start and end time and
 * whether the transfer was completed or aborted, a header (and the pinned header) shows the day.
 */
public class SectionComposerAdapter extends SectionArrayAdapter<TransferList>
{
  public static class ViewHolder
  {
    public TextView startTime;
    public TextView endTime;
    public TextView status;
  }

  public SectionComposerAdapter(List<Pair<String, List<TransferList>>> items, Activity activity)
  {
    super(items, activity);
  }

  @Override
  protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
  {
    TextView header = (TextView) view.findViewById(R.id.header_title);
    if (displaySectionHeader)
    {
      header.setVisibility(View.VISIBLE);
      header.setText(getSections()[getSectionForPosition(position)]);
    }
    else
    {
      // Recycled rows may still show a header.
      header.setVisibility(View.GONE);
    }
  }

  @Override
  public void configurePinnedHeader(View header, int position, int alpha)
  {
    ((TextView) header).setText(getSections()[getSectionForPosition(position)]);
  }

  @Override
  public View getAmazingView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      convertView = subjectActivity.getLayoutInflater().inflate(R.layout.list_item_transfer, null);

      holder = new ViewHolder();
      holder.startTime = (TextView) convertView.findViewById(R.id.startTime);
      holder.endTime = (TextView) convertView.findViewById(R.id.endTime);
      holder.status = (TextView) convertView.findViewById(R.id.status);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    TransferList transfer = getItem(position);
    holder.startTime.setText(transfer.getStartTime());
    holder.endTime.setText(transfer.getEndTime());
    // A transfer still running shows no status.
    if (transfer.completed)
      holder.status.setText(R.string._completed);
    else if (transfer.aborted)
      holder.status.setText(R.string._aborted);
    else
      holder.status.setText("");

    return convertView;
  }
}
