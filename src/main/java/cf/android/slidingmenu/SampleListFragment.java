/*
 * Shows the sliding menu as a list whose items depend on login state, and passes the tapped item's
 * title key to a MenuListener. onCreateView builds the list hidden, and onActivityCreated then
 * calls update. update picks the logged-in or normal menu from Utility, attaches a new
 * SampleAdapter and shows the list. The adapter and onItemClick both read the menuItems field, so
 * click positions match the list that update built last.
 */
package cf.android.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	SampleAdapter adapter;
	ListView amazingListView;
	
	/**
	 * Each item is a map with "title" and "icon" keys; the title is the key sent to the listener.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	
	/**
	 * Not saved with the fragment, so after recreation it is null until the host sets it again.
	 */
	private MenuListener listener;

	public interface MenuListener {
		public void clicked(String menuTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list, null);

		amazingListView = (ListView) rootView.findViewById(R.id.amazingList);
		amazingListView.setOnItemClickListener(this);
		// Kept hidden until update fills it, so the list appears only once items are set.
		amazingListView.setVisibility(View.GONE);

		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		update();

	}
	
	/**
	 * Also called by the host after the login state changes. It uses the list view, so
	 * onCreateView must have run first, and it casts Utility's result to ArrayList, so Utility
	 * must return that type.
	 */
	public void update(){		

		menuItems = new ArrayList<HashMap<String, Object>>();
		
		if(!LocalData.isUserLogged(getActivity())){
			menuItems = (ArrayList<HashMap<String, Object>>) Utility.getNormalMenu(getActivity());
		} else{
			menuItems = (ArrayList<HashMap<String, Object>>) Utility.getUserMenu(getActivity());
		}		
		
		// A new adapter is attached on each call; it reads menuItems directly, so replacing that
		// field is what changes the list.
		adapter = new SampleAdapter(getActivity());
		amazingListView.setAdapter(adapter);
		amazingListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes menuItems directly, which works because the adapter presents that same
		// list in order with no header rows.
		HashMap<String, Object> item = menuItems.get(position);

		// Taps made before a listener is set are dropped.
		if (this.getListener() != null)
			this.getListener().clicked(item.get("title").toString());
	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<HashMap<String, Object>> {

		public SampleAdapter(Context context) {
			// Resource id 0 with no backing list: getView inflates its own row, and getItem and
			// getCount read menuItems instead of ArrayAdapter's storage.
			super(context, 0);
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is hidden only at inflation; recycled views come from here, so it stays
			// hidden.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_menu_item_row, null);
				// Section headers are not used in this list.
				convertView.findViewById(R.id.header_title).setVisibility(View.GONE);
				
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.menuItemIcon);
			TextView title = (TextView) convertView
					.findViewById(R.id.menuItemTitle);
			HashMap<String, Object> item = getItem(position);
			
			String key = item.get("title").toString();
			String icon_name = item.get("icon").toString();
			
			// title
			title.setText(Utility.stringFromKey(key));
			// The "_myinfo" entry shows the logged-in user's stored name instead of a label.
			if(key.equals("_myinfo"))
			{
				String username = LocalData.getUser(getActivity()).get("name").toString();
				title.setText(username);
			}
			
			// icon
			icon.setImageDrawable(Utility.drawableFromKey(icon_name));
			
			return convertView;
		}

	}

	public MenuListener getListener() {
		return listener;
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

}
