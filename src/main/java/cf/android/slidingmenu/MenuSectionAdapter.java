/*
 * Adapts a list of sections, each a key paired with its items, into sliding-menu rows. Section
 * headers and the pinned header take their text from Utility.stringFromKey on the section key.
 * Rows reuse views through a ViewHolder stored in the view's tag, and each row item is a HashMap
 * whose "title" and "icon" values are looked up the same way.
 */
package cf.android.slidingmenu;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.HashMap;
import java.util.List;

public class MenuSectionAdapter extends SectionArrayAdapter {
	public MenuSectionAdapter(List<Pair<String, List<Object>>> items,
			Activity activity) {
		super(items, activity);
	}


	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		// GONE rather than INVISIBLE, so rows without a header take up no header space.
		if (displaySectionHeader) {
			view.findViewById(R.id.header_title).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.header_title);
			
			String key = getSections()[getSectionForPosition(position)];
			lSectionTitle.setText(Utility.stringFromKey(key));
			
		} else {
			view.findViewById(R.id.header_title).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The header view passed in must itself be a TextView.
		TextView lSectionHeader = (TextView) header;
		String key = getSections()[getSectionForPosition(position)];
		lSectionHeader.setText(Utility.stringFromKey(key));
	}


	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		MenuSectionAdapter.ViewHolder holder;
		// Inflating once and caching the two views in the tag avoids calling findViewById for
		// every recycled row.
		if (convertView == null) {
			convertView = subjectActivity.getLayoutInflater().inflate(R.layout.list_menu_item_row, null);

			holder = new MenuSectionAdapter.ViewHolder();
			holder.icon = (ImageView) convertView  
					.findViewById(R.id.menuItemIcon);
			holder.title = (TextView) convertView 
					.findViewById(R.id.menuItemTitle);
			convertView.setTag(holder);
		} else {
			holder = (MenuSectionAdapter.ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		
		// Both keys must be present, because a missing one makes toString throw.
		String key = item.get("title").toString();
		String icon = item.get("icon").toString();
		// title
		holder.title.setText(Utility.stringFromKey(key));
		// The "_myinfo" row shows the stored user's name instead of a fixed label, so a stored
		// user with a "name" entry is required.
		if(key.equals("_myinfo"))
		{
			String username = LocalData.getUser(subjectActivity).get("name").toString();
			holder.title.setText(username);
		}
		
	    holder.icon.setImageDrawable(Utility.drawableFromKey(icon));
		
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
