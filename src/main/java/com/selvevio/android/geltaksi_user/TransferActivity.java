/*
 * Fetches the user's transfers from the server and keeps only those that have a checkinDay. It
 * reverses their order and groups them into sections, one per day string, in order of first
 * appearance. The sections feed a list with a pinned section header. Tapping a row hands that item
 * to TransferDetailActivity through its static transferList field and opens it.
 */
package com.selvevio.android.geltaksi_user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cf.android.slidingmenu.BaseActivity;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi.values.TransferList;
import com.selvevio.android.geltaksi_user.utilities.SectionComposerAdapter;
import com.elitis.taksibul.R;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	AmazingListView amazingListView;
	SectionComposerAdapter adapter;
	
	public TransferActivity()
	{
		super(R.string._transfers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		
		amazingListView = (AmazingListView) findViewById(R.id.amazingListView1);
		amazingListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_item_header, amazingListView, false));
		amazingListView.setOnItemClickListener(this);
		// The list stays hidden until the first response is processed; after an error it remains
		// hidden.
		amazingListView.setVisibility(View.GONE);
		
		requestTransfers();
	}
	
	public void requestTransfers()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", LocalData.getUserId(this));
 
        WebManager api = new WebManager(this);
        api.setJsonListener(new ApiManager.JsonListener() {

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onResponse(JSONObject obj) {
				
			}

			@Override
			public void onResponse(JSONArray arr) {
				ArrayList<HashMap<String, Object>> transfers = ApiManager.convertJsonArrayToArrayListHashMap(arr);
				processArray(transfers);
			}

			@Override
			public void onError(String err) {
				System.out.println("Error: " + err);
			}
		});
        api.getListOfTransfers(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen item is handed over in a static field, which must be set before the detail
		// screen starts.
		TransferDetailActivity.transferList = adapter.getItem(position);
		
		Intent i = new Intent(this,TransferDetailActivity.class);
		startActivity(i);
	}
	
	private void processArray(ArrayList<HashMap<String, Object>> transfers)
	{
		ArrayList<TransferList> temp = new ArrayList<TransferList>();
		
		for (HashMap<String, Object> map : transfers) {
			TransferList tl = new TransferList(map);
			// Transfers without a checkinDay cannot be put under a day section, so they are
			// dropped.
			if(tl.checkinDay != null)
				temp.add(tl);
		}
		
		// Sections and the rows within them come out in the reverse of the order the server sent.
		Collections.reverse(temp);
		
		List<Pair<String, List<TransferList>>> result = new ArrayList<Pair<String,List<TransferList>>>();

		for (TransferList transferList : temp) {
			System.out.println("Date : " + transferList.checkinDay);
			checkDayExistInArray(transferList.checkinDay,result,transferList);
		}
		
	    adapter = new SectionComposerAdapter(result,this);
	    amazingListView.setAdapter(adapter);
	    amazingListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds the transfer to the section whose day string equals dateString, or starts a new section
	 * at the end. Because a section is appended only when none matches, each day appears once. For
	 * example, days A, B, A give the sections A:[first, third] and B:[second].
	 */
	private void checkDayExistInArray(String dateString, List<Pair<String, List<TransferList>>> sections,TransferList transferList)
	{
		Pair<String, List<TransferList>> found = null;
		
		for (Pair<String,List<TransferList>> pair : sections) {
			if(pair.first.equals(dateString))
			{
				found = pair;
				pair.second.add(transferList);
			}
		}
		
		if(found == null)
		{
			found = new Pair<String, List<TransferList>>(dateString, new ArrayList<TransferList>());
			found.second.add(transferList);
			sections.add(found);
		}
	}
	
	@Override
	protected void afterMenuClick(String menuTitle) {
	    // When the menu item titled "_transfers" is picked while this screen is open, the screen
	    // closes.
	    if(menuTitle.equals("_transfers"))
	    {
	        finish();
	    }
	}

}
