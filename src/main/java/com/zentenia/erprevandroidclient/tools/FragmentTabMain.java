/*
 * Builds the main tab's view and hands its Browser straight to the hosting ActivityMain. It stores
 * the Browser in the activity's mainbrowser field and then calls mainBrowserAttached with the
 * saved state. onAttach must run before onCreateView, because onCreateView uses the activity
 * reference that onAttach sets.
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
public class FragmentTabMain extends Fragment 
{

	private ActivityMain mCallbacks;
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
            // The cast stores the host so that onCreateView can reach its mainbrowser field and
            // callback; any other activity type fails here.
            mCallbacks = (ActivityMain) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }    
        
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tabfragmentmain, container, false);
        Browser browser = (Browser) layout.findViewById(R.id.browser);
        
        // The field is set before the callback, so mainBrowserAttached can already read
        // mainbrowser.
        mCallbacks.mainbrowser = browser;
        mCallbacks.mainBrowserAttached(savedInstanceState);
        
    	return  layout;
    } 

}
