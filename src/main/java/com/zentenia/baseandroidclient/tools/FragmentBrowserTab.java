/*
 * Shows one Browser view in a tab and picks its first page once the host activity is ready.
 * onCreateView inflates the tab layout and keeps its Browser. onActivityCreated lets the
 * ActivityMain cast in onAttach configure that browser, then loads the "url" argument given
 * through setBrowserArgs. It shows a 404 page when that url is null or empty, and the loading page
 * when there is no "url" key or no arguments, so arguments must be set before onActivityCreated
 * runs to count.
 */
package com.zentenia.baseandroidclient.tools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentenia.baseandroidclient.ActivityMain;
import com.zentenia.baseandroidclient.Browser;
import com.zentenia.baseandroidclient.R;

public class FragmentBrowserTab extends Fragment {

    private Browser browser;
    private ActivityMain mCallbacks;
    private Bundle args;
	
    public void setBrowserArgs(Bundle args) {
        this.args = args;
    }
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (ActivityMain) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	mCallbacks = null;
    	// Clearing the arguments means a fragment attached again shows the loading page unless
    	// setBrowserArgs is called anew.
    	args = null;
    	browser = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		mCallbacks.configureBrowser(browser);
		if(args!=null){
			if(args.containsKey("url")){
				String url = args.getString("url");
				if(url== null || url.isEmpty())
					browser.show404page();
				else
					browser.loadUrl(url);
			}
			else browser.showloadingpage();
			
		}else
			browser.showloadingpage();
    }
    
    public Browser getBrowser(){
    	return browser;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (container == null) {
            return null;
        }
    	LinearLayout l = (LinearLayout)inflater.inflate(R.layout.tabfragment, container, false);
    	browser = (Browser)l.findViewById(R.id.browser);
    	
    	return l;
    }

}
