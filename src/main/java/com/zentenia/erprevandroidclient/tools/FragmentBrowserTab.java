/*
 * Shows one Browser view inside a tab. onCreateView inflates the tab layout and keeps the Browser
 * found in it. onActivityCreated then lets the hosting ActivityMain configure that Browser and
 * picks what it shows from the Bundle passed earlier through setBrowserArgs. setBrowserArgs has to
 * run before onActivityCreated for its arguments to take effect, and onDetach clears the activity,
 * the arguments and the browser.
 */
package com.zentenia.erprevandroidclient.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentenia.baseandroidclient.ActivityMain;
import com.zentenia.baseandroidclient.Browser;
import com.zentenia.erprevandroidclient.R;

@SuppressLint("ValidFragment")
public class FragmentBrowserTab extends Fragment 
{

	private ActivityMain mCallbacks;
	private Browser browser;
	private Bundle args;
	
	
	public void setBrowserArgs(Bundle args)
	{
		this.args = args;
	}	
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        
        try {
            // Only an ActivityMain host is allowed, because onActivityCreated calls
            // configureBrowser on it; any other activity type ends here with a ClassCastException.
            mCallbacks = (ActivityMain) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }    
        
    }

	@Override
    public void onDetach() 
	{
        super.onDetach();
        
        mCallbacks = null;
        args=null;
        browser=null;
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
            
        mCallbacks.configureBrowser(browser);
        
        // A url key with a non-empty value loads that address, and a url key whose value is null
        // or empty shows the 404 page. When there are no arguments, or no url key, the loading
        // page is shown.
        if(this.args != null)
        {
			if(this.args.containsKey("url"))
			{
				String url = this.args.getString("url");
				
				if(url != null && !url.isEmpty())
				{
					browser.loadUrl(url);
				}
				else
				{
					browser.show404page();
				}
			}
			else
			{
				browser.showloadingpage();
			}
        }
        else
        {
			browser.showloadingpage();
        }
    }
    
    public Browser getBrowser()
    {
    	return browser;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Without a container no view is inflated, so browser keeps whatever value it had.
        if (container == null) 
        {
            return null;
        }
        
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tabfragment, container, false);
        browser = (Browser) layout.findViewById(R.id.browser);
        
    	return  layout;
    } 

}
