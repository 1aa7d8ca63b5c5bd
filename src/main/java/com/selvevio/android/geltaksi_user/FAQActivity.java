/*
 * Builds the FAQ list once in onCreate, mapping each entry's "question" and "answer" values onto a
 * row's title and detail views, and finishes when the menu reports the "_faq" title.
 */
package com.selvevio.android.geltaksi_user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
		
		// The cast succeeds only if getFAQ returns an ArrayList; any other List type throws
		// ClassCastException here.
		items = (ArrayList<HashMap<String, Object>>) Utility.getFAQ(this);
		
		// SimpleAdapter shows an empty text for a missing key.
		faqList.setAdapter(new SimpleAdapter(this, items, R.layout.list_item_faq,
				new String[] {"question", "answer"}, new int[] {R.id.title, R.id.detail}));
	}
	
	@Override
	protected void afterMenuClick(String menuTitle) {
		// Other menu titles get no handling in this method.
		if(menuTitle.equals("_faq")) {
			finish();
		}
	}
}
