/*
 * Lets the user pick the app language from a fixed list of four entries and applies it only when
 * the OK button is pressed. Each entry is a map holding a display title, a locale code and a
 * checked flag. onCreate marks the entry that matches the stored language, and a tap moves the
 * flag and remembers the tapped code. okClick passes that code to setLocale, which does nothing if
 * it equals the stored language. Otherwise changeLanguage updates the resource configuration and
 * stores the code, and then the application is restarted.
 */
package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cf.android.slidingmenu.BaseActivity;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView languageList;
	/**
	 * Rows shown by the list; each adapter is built over this same list, so list positions and
	 * entries line up.
	 */
	ArrayList<HashMap<String, Object>> languages = new ArrayList<HashMap<String, Object>>();
	LanguageAdapter adapter;
	/**
	 * Locale code last tapped, starting as the stored language; okClick applies it.
	 */
	String currentLocale = "";
	
	public LanguageActivity() {
		super(R.string._language_options);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		
		languageList = (ListView)findViewById(R.id.languageList);
		languageList.setOnItemClickListener(this);
		
		HashMap<String, Object> lang = new HashMap<String, Object>();
		lang.put("title", "Türkçe");
		lang.put("locale", "tr");
		languages.add(lang);
		
		lang = new HashMap<String, Object>();
		lang.put("title", "English");
		lang.put("locale", "en");
		languages.add(lang);
		
		lang = new HashMap<String, Object>();
		lang.put("title", "Deutsch");
		lang.put("locale", "de");
		languages.add(lang);
		
		lang = new HashMap<String, Object>();
		lang.put("title", "Russki");
		lang.put("locale", "ru");
		languages.add(lang);

		// Marks only the entry whose code equals the stored language; if the stored value matches
		// none of "tr", "en", "de" or "ru", no row is highlighted.
		currentLocale = LocalData.getApplicationLanguage(this);
		for (HashMap<String, Object> l : languages) {
			String locale = l.get("locale").toString();
			l.put("checked", locale.equals(currentLocale));
		}
		
		refresh();
	}
	
	/**
	 * Tapping a row only records the choice; nothing is applied until this handler runs.
	 */
	public void okClick(View v) {
		setLocale(currentLocale);
	}
	
	public void refresh() {
		// A new adapter over the same list is set each time, so every row is rebuilt with the
		// current checked flags.
		adapter = new LanguageAdapter(this, R.layout.list_item_language, languages);
		languageList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the third row reads "de", and the loop then leaves "de" checked and
		// clears the other three.
		String selectedLocale = adapter.getItem(position).get("locale").toString();
		for (HashMap<String, Object> l : languages) {
			String locale = l.get("locale").toString();
			if (locale.equals(selectedLocale)) {
				l.put("checked", true);
			} else {
				l.put("checked", false);
			}
		}
		
		refresh();
		currentLocale = selectedLocale;
	}
	
    protected void setLocale(String lang) {
    	String currentLang = LocalData.getApplicationLanguage(this);
    	// Compares with the persisted language, not with the row shown, so choosing the stored
    	// language again neither saves nor restarts.
    	if (currentLang.equals(lang)) {
    		return;
    	}
    	
    	changeLanguage(lang);
    	// Runs after changeLanguage, so the new code is already stored when the restart happens.
    	Utility.restartApplication(this);
    }
    
    protected void changeLanguage(String lang) {
    	Locale myLocale = new Locale(lang);
    	Resources res = getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	Configuration conf = res.getConfiguration();
    	// Changes the Configuration of this activity's resources and pushes it back with
    	// updateConfiguration; only the LocalData call below keeps the choice beyond that.
    	conf.locale = myLocale;
    	res.updateConfiguration(conf, dm);
    	
    	LocalData.setApplicationLanguage(this, lang);
    }

	/**
	 * Caches a row's three views on the row through its tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	public static class ViewHolder {
		public TextView title;
		public LinearLayout container;
		public ImageView checkmark;
	}
	
	public class LanguageAdapter extends ArrayAdapter<HashMap<String, Object>> {
	    
	    protected ArrayList<HashMap<String, Object>> items;
	    private Activity activity;
	    
	    public LanguageAdapter(Activity context, int textViewResourceId, ArrayList<HashMap<String, Object>> entries) {
            super(context, textViewResourceId, entries);
            this.items = entries;
            this.activity = context;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                    LayoutInflater vi = ((Activity) this.getContext()).getLayoutInflater();
                    v = vi.inflate(R.layout.list_item_language, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) v.findViewById(R.id.languageTitle);
                    holder.checkmark = (ImageView) v.findViewById(R.id.checkmark);
                    holder.container = (LinearLayout) v.findViewById(R.id.container);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
            }
            HashMap<String, Object> item = items.get(position);
            if (item != null) {
            	// The flag is read through its string form, so a stored Boolean true becomes
            	// "true" and parses back to true.
            	boolean checked = Boolean.parseBoolean(item.get("checked").toString());
            	holder.title.setText(item.get("title").toString());
            	
            	// Both branches set the checkmark, the background and the text colour because a
            	// recycled row still carries the look of the entry it showed before.
            	if (checked) {
            		holder.checkmark.setVisibility(View.VISIBLE);
            		holder.container.setBackgroundColor(activity.getResources().getColor(R.color.geltaksi_yellow));
            		holder.title.setTextColor(activity.getResources().getColor(R.color.black));
            	} else {
            		holder.checkmark.setVisibility(View.GONE);
            		holder.container.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            		holder.title.setTextColor(activity.getResources().getColor(R.color.white));
            	}

            	holder.container.invalidate();
            }
            return v;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs after the default handling; no state is changed here.
		super.onConfigurationChanged(newConfig);
		
		System.out.println("Header onConfigurationChanged");
	}
	
}
