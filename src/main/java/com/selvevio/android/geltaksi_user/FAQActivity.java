package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cf.android.slidingmenu.BaseActivity;

import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the questions and answers of the FAQ asset (sss-<lang>.plist) in the app's language.
 */
public class FAQActivity extends BaseActivity {

	ListView faqList;
	ArrayList<HashMap<String, Object>> items;

	public FAQActivity() {
		super(R.string._faq);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		faqList = (ListView)findViewById(R.id.faqList);
		
		items = (ArrayList<HashMap<String, Object>>) Utility.getFAQ(this);
		
		faqList.setAdapter(new FAQAdapter(this, R.layout.list_item_faq, items));
	}
	
	@Override
	protected void afterMenuClick(String menuTitle) {
		// Picking this screen's own menu item closes it.
		if(menuTitle.equals("_faq")) {
			finish();
		}
	}

	public static class ViewHolder {
		public TextView title;
		public TextView detail;
	}
	
	public class FAQAdapter extends ArrayAdapter<HashMap<String, Object>> {
	    
	    protected ArrayList<HashMap<String, Object>> items;
	    
	    public FAQAdapter(Activity context, int textViewResourceId, ArrayList<HashMap<String, Object>> entries) {
            super(context, textViewResourceId, entries);
            this.items = entries;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                    LayoutInflater vi = ((Activity) this.getContext()).getLayoutInflater();
                    v = vi.inflate(R.layout.list_item_faq, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) v.findViewById(R.id.title);
                    holder.detail = (TextView) v.findViewById(R.id.detail);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
            }
            HashMap<String, Object> item = items.get(position);
            if (item != null) {
            	holder.title.setText(String.valueOf(item.get("question")));
            	holder.detail.setText(String.valueOf(item.get("answer")));
            }
            return v;
		}
	}
}
