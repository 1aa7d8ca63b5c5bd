/*
 * Lists the ratings of the driver handed in through the static driver field, loading them from the
 * server one page at a time. Pulling at the end of the list requests the next page. Each response
 * is appended to the shared ratings list, and the list view is rebound to a new adapter over
 * everything loaded so far.
 */
package com.selvevio.android.geltaksi_user;

import android.os.Bundle;
import android.widget.ListView;

import cf.android.slidingmenu.BaseActivity;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi_user.utilities.CustomListAdapter;
import com.elitis.taksibul.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsActivity extends BaseActivity{

    public static Driver driver;
    PullToRefreshListView ratingsList;
    /**
     * Holds the next page to request. It advances only after an array response, so a failed pull
     * asks for the same page again.
     */
    int page = 0;
    ArrayList<HashMap<String, Object>> ratings = new ArrayList<HashMap<String,Object>>();
    
    public RatingsActivity()
    {
        super(R.string._rate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handed over in a static field, which a new process no longer holds.
        if (driver == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ratings);
        setTitle(driver.getName());

        ratingsList = (PullToRefreshListView) findViewById(R.id.ratingsList);
        
        ratingsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadWithPage(page);
			}
		});
		ratingsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		loadWithPage(page);
    }
    
    private void loadWithPage(int p)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", LocalData.getUserId(this));
        params.put("did", driver.getId());
        params.put("p", p);
        // Requests carry the page number under "p" and the value 20 under "a".
        params.put("a", 20);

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
				ArrayList<HashMap<String, Object>> temp = ApiManager.convertJsonArrayToArrayListHashMap(arr);
				
				for (HashMap<String, Object> hashMap : temp)
				{
					ratings.add(hashMap);
				}
			
				// A new adapter is built over the whole accumulated list each time, so the view
				// shows every page loaded so far rather than only the newest one.
				CustomListAdapter adapter = new CustomListAdapter(RatingsActivity.this,
                        R.layout.list_item_ratings,
                        ratings);
                ratingsList.setAdapter(adapter);
				
				// The page advances even when the response is empty. For example, the first load
				// sends p=0 and sets page to 1, and the next pull sends p=1.
				page++;
				ratingsList.onRefreshComplete();
			}
			
			@Override
			public void onError(String err) {
				System.out.println("Error: " + err);
				// The refresh is completed on error too, so the pull indicator stops spinning.
				ratingsList.onRefreshComplete();
			}
		});
        api.getRatingsOfDriver(params);
    }
}
