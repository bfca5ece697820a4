/*
 * Inflates the main tab layout and hands its Browser to the host activity rather than keeping it.
 * onCreateView relies on onAttach having run first: it writes the browser into the mainbrowser
 * field of the ActivityMain cast there, then calls mainBrowserAttached with the saved state.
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

public class FragmentTabMain extends Fragment {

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LinearLayout l = (LinearLayout)inflater.inflate(R.layout.tabfragmentmain, container, false);
    	Browser browser = (Browser)l.findViewById(R.id.browser);
    	// The field is filled before the callback, so the activity already holds the new browser
    	// when mainBrowserAttached runs.
    	mCallbacks.mainbrowser = browser;
    	mCallbacks.mainBrowserAttached(savedInstanceState);
    	return l;
    }

}
