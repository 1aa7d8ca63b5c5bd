/*
 * Base activity for the app's screens that hosts a sliding side menu behind the content and sends
 * its choices to other screens. onCreate adds a SampleListFragment to the menu frame, or finds it
 * again after recreation, and registers itself as the fragment's listener. Each menu tap then
 * arrives in clicked, which dispatches on the item's key to a protected onMenu… method and closes
 * the menu after a short delay. The action bar's home button toggles the menu, and an optional
 * taxi icon calls onMenuCallTaxi. A local "user-update" broadcast, registered in onCreate and
 * unregistered in onDestroy, makes the menu rebuild itself through updateMenu.
 */
package cf.android.slidingmenu;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cf.local.storage.LocalData;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvevio.android.geltaksi_user.AboutActivity;
import com.selvevio.android.geltaksi_user.FAQActivity;
import com.selvevio.android.geltaksi_user.FareCalculatorActivity;
import com.selvevio.android.geltaksi_user.FavoriteDriversActivity;
import com.selvevio.android.geltaksi_user.FavouriteAddressActivity;
import com.selvevio.android.geltaksi_user.LanguageActivity;
import com.selvevio.android.geltaksi_user.MainActivity;
import com.selvevio.android.geltaksi_user.ShareActivity;
import com.selvevio.android.geltaksi_user.TransferActivity;
import com.selvevio.android.geltaksi_user.authentication.LoginActivity;
import com.selvevio.android.geltaksi_user.authentication.ProfileActivity;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Subclasses pass their title resource to the constructor and can override canCallTaxi,
 * afterMenuClick or any onMenu… method to change a single menu action.
 */
public class BaseActivity extends SlidingFragmentActivity implements SampleListFragment.MenuListener{


	/**
	 * Menu list fragment, set in onCreate either freshly or by lookup after recreation, and used
	 * by updateMenu.
	 */
	protected SampleListFragment mFrag;

	/**
	 * String resource id given by the subclass constructor and applied with setTitle in onCreate.
	 */
	private int mTitleRes;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Locks each subclass screen to portrait.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Utility's static shared context is overwritten by whichever subclass activity was
        // created last.
        Utility.sharedContext = this;
        setTitle(mTitleRes);
        // The menu layout must contain the R.id.menu_frame container that the fragment transaction
        // below targets.
        setBehindContentView(R.layout.menu_frame);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of created.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new SampleListFragment();
            mFrag.setListener(this);
            
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            // The listener is a plain field on the fragment and is not restored with it, so it
            // must be set again here or menu taps would be ignored.
            mFrag = (SampleListFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            mFrag.setListener(this);

        }

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // TOUCHMODE_NONE means swiping over the content never opens the menu; only the home
        // button, enabled on the next line, and toggle calls do.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The receiver field is initialized when the object is constructed, before onCreate, so it
        // is non-null here; it stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver,
                new IntentFilter("user-update"));
    }

    // ProfileActivity sends "user-update" once the new name is stored; the menu shows it.
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMenu();
        }
    };

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate, or the broadcast manager keeps a reference
        // to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
        super.onDestroy();
    }

    
    /**
     * Hook that decides whether onCreateOptionsMenu adds the taxi icon; it returns true here, so a
     * subclass overrides it to hide the icon.
     */
    protected boolean canCallTaxi()
    {
    	
    	return true;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if(canCallTaxi())
        {
        	// Id 571 is what onOptionsItemSelected matches to run onMenuCallTaxi, so both places
        	// must change together. The empty title leaves only the icon, and
        	// SHOW_AS_ACTION_ALWAYS keeps it in the action bar rather than the overflow.
        	MenuItem itemAdd =	menu.add(0,571,0,"");
        	itemAdd.setIcon(R.drawable.bt_cab_yellow);
        	itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }		
		
		
	return true;

    }
    
    
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delivered because onCreate enables the home button; it opens or closes the sliding
            // menu.
            case android.R.id.home:
                toggle();
                return true;
            
           case 571:
        	  onMenuCallTaxi();
		       return true;
        }
        // Unmatched ids go to the superclass so that other items are still handled.
        return super.onOptionsItemSelected(item);
    }
    
    
    protected void sendEmail()
    {
       Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	   // The message/rfc822 type limits the chooser to apps that handle email, and the chooser is
	   // shown even when a default app exists.
	   emailIntent.setType("message/rfc822");
	
       emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"info@taxi-company.example"});
	
	   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
	
	   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");
	     
	   try {
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	    }catch (ActivityNotFoundException ex) {
		Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	  }
    }

    public void goWebsite()
    {
    	final String url = "http://" + getString(R.string.company_website);
    	openUrlInBrowser(url);
    }

    /**
     * Unlike sendEmail there is no catch here, so an ActivityNotFoundException from startActivity
     * reaches the caller.
     */
    private void openUrlInBrowser(final String url){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);  
        intent.setData(Uri.parse(url));  
        startActivity(intent);          
    }
    
    protected void callCompany()
    {
    	 // ACTION_CALL places the call immediately without showing the dialer, which Android
    	 // allows only with the CALL_PHONE permission.
    	 Intent callIntent = new Intent(Intent.ACTION_CALL);
	       
    	 callIntent.setData(Uri.parse("tel:5550100"));
	        startActivity(callIntent);	
    }

    /**
     * Closes the menu 400 ms after a tap, after clicked has already started any screen change. The
     * Handler posts to the looper of the thread that creates it, which is the UI thread here
     * because clicks arrive there.
     */
    private void toggleLater() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggle();
            }
        }, 400);
    }

    /**
     * Receives the item's title key from SampleListFragment. The checks are separate ifs, but a
     * key equals at most one literal, so at most one action runs. An unknown key runs no action
     * but still closes the menu and reaches afterMenuClick.
     */
    @Override
    public void clicked(String menuTitle) {
    	if(menuTitle.equals("_login")) 
    	{
    		onMenuLogin();
    	}
    	if(menuTitle.equals("_logout"))
    	{
    		onMenuLogout();
    	}	
    	if(menuTitle.equals("_myinfo")) 
    	{
    		onMenuMyInfo();
    	}
    	if(menuTitle.equals("_call_taxi")) 
    	{
    		onMenuCallTaxi();
    	}
    	if(menuTitle.equals("_transfers")) 
    	{
    		onMenuTransfers();
    	}
    	if(menuTitle.equals("_frequent_places")) 
    	{
    		onMenuFrequentPlaces();
    	}
    	if(menuTitle.equals("_favourite_drivers")) 
    	{
    		onMenuFavouriteDrivers();
    	}
    	if(menuTitle.equals("_language_options")) 
    	{
    		onMenuLanguageOptions();
    	}
    	if(menuTitle.equals("_fare_calculator")) 
    	{
    		onMenuFareCalculator();
    	}
    	if(menuTitle.equals("_faq")) 
    	{
    		onMenuFAQ();
    	}
    	if(menuTitle.equals("_share")) 
    	{
    		onMenuShare();
    	}
    	if(menuTitle.equals("_contact")) 
    	{
    		sendEmail();
    	}
    	
    	if(menuTitle.equals("_about")) 
    	{
    		onMenuAbout();
    	}
    	
        toggleLater();
        afterMenuClick(menuTitle);
    }
    /**
     * Empty hook run after every menu tap, whatever the key, so subclasses can react.
     */
    protected void afterMenuClick(String menuTitle) {
    	
    }


	/**
	 * Rebuilds the menu list from the current login state; this relies on the fragment's view
	 * having been created, since update() uses its list view.
	 */
	protected void updateMenu(){
		mFrag.update();
	}
    
    protected void onMenuLogin(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
    }
    
    
    protected void onMenuLogout(){
    	// Local data is cleared first so that the rebuilt menu shows the logged-out items.
    	LocalData.clear(this);
    	updateMenu();
		Intent intent = new Intent(this,MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity, so the user returns to
		// it instead of getting a new copy stacked over the old screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);    	
    }
    
    
    protected void onMenuMyInfo(){
    	Intent intent = new Intent(this,ProfileActivity.class);
    	startActivity(intent);
    }
    
    /**
     * Same flags as logout: returns to MainActivity and drops the screens above it.
     */
    protected void onMenuCallTaxi(){
		Intent intent = new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }  
    
    protected void onCallTaxi(){

    	Intent intent = new Intent(this,MainActivity.class);
    	// setFlags replaces any earlier flags; REORDER_TO_FRONT moves an existing MainActivity
    	// forward without clearing other activities, and finish then removes this screen.
    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
    }  
    
    /**
     * Plain navigation: this and the onMenu… methods below each open their screen on top of this
     * one, and a subclass overrides one to change that entry.
     */
    protected void onMenuTransfers(){
    		Intent intent = new Intent(this,TransferActivity.class);
    		startActivity(intent);
    }  
    
    protected void onMenuFrequentPlaces(){
		Intent intent = new Intent(this,FavouriteAddressActivity.class);
		startActivity(intent);
}   
    protected void onMenuFavouriteDrivers(){
		Intent intent = new Intent(this,FavoriteDriversActivity.class);
		startActivity(intent);
}    
    protected void onMenuLanguageOptions(){
		Intent intent = new Intent(this,LanguageActivity.class);
		startActivity(intent);
}
    protected void onMenuFareCalculator(){
		Intent intent = new Intent(this,FareCalculatorActivity.class);
		startActivity(intent);
}
    protected void onMenuFAQ(){
		Intent intent = new Intent(this,FAQActivity.class);
		startActivity(intent);
}
    protected void onMenuShare(){
		Intent intent = new Intent(this,ShareActivity.class);
		startActivity(intent);
}
    
    protected void onMenuAbout(){
		Intent intent = new Intent(this,AboutActivity.class);
		startActivity(intent);
}    
    
    
    
}
