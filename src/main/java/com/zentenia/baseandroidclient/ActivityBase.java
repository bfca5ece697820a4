/*
 * Base activity for a tabbed, pager-driven client. A SingleTabWidget strip inside a
 * HorizontalScrollView, a ViewPager fed by a PagerAdapter, and the mapTabInfo list all describe
 * the same tabs by shared position. initTabs must run first, after the layout is set; it wires the
 * pieces and creates the main tab at position 0. addTab appends at the index the widget hands back
 * and selects that page, and the widget and pager listeners keep each other's selection in step.
 * The rest are helpers for assets, toasts, dialogs, cookie handling and screen size.
 */
package com.zentenia.baseandroidclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.zentenia.baseandroidclient.tools.FragmentBrowserTab;
import com.zentenia.baseandroidclient.tools.FragmentTabMain;
import com.zentenia.baseandroidclient.tools.MyCookiePolicy;
import com.zentenia.baseandroidclient.tools.MyCookieStore;
import com.zentenia.baseandroidclient.tools.PagerAdapter;
import com.zentenia.baseandroidclient.tools.SingleTabWidget;
import com.zentenia.baseandroidclient.tools.WebkitCookieManagerProxy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class ActivityBase
  extends FragmentActivity
  implements SingleTabWidget.OnTabChangedListener, ViewPager.OnPageChangeListener
{
  /**
   * Found in initTabs and scrolled by onPageScrolled so the selected tab stays visible.
   */
  private HorizontalScrollView mHorizontalScroll;
  protected PagerAdapter mPagerAdapter;
  protected SingleTabWidget mTabHost;
  protected ViewPager mViewPager;
  /**
   * Indexed like the widget and adapter, so a TabInfo's index is also its pager position.
   */
  protected List<TabInfo> mapTabInfo = new ArrayList<TabInfo>();
  /**
   * Starts true; clearAllTabs switches it off.
   */
  public boolean doautologin = true;
  
  /**
   * Shortcut for a browser tab (tabType 0) with no browser arguments.
   */
  public boolean addTab(String tag)
  {
    return addTab(tag, 0, null);
  }
  
  public boolean addTab(String tag, Bundle browserArgs)
  {
    return addTab(tag, 0, browserArgs);
  }
  
  // tabType 1 creates the main tab, any other value a browser tab
  public boolean addTab(String tag, int tabType, Bundle browserArgs)
  {
    // The widget's index is reused for the adapter and the list; ArrayList.add throws if it
    // exceeds the list's current size.
    int index = this.mTabHost.addTab(tag);
    TabInfo tabInfo;
    if (tabType != 1)
    {
      // The TabInfo gets an empty Bundle, while the caller's arguments go straight to the
      // fragment.
      tabInfo = new TabInfo(tag, FragmentBrowserTab.class, new Bundle());
      FragmentBrowserTab browserTab = (FragmentBrowserTab)Fragment.instantiate(this, FragmentBrowserTab.class.getName());
      browserTab.setBrowserArgs(browserArgs);
      this.mPagerAdapter.addChild(index, browserTab);
    }
    else
    {
      tabInfo = new TabInfo(tag, FragmentTabMain.class, new Bundle());
      FragmentTabMain mainTab = (FragmentTabMain)Fragment.instantiate(this, FragmentTabMain.class.getName());
      mainTab.setBrowserArgs(browserArgs);
      this.mPagerAdapter.addChild(index, mainTab);
    }
    tabInfo.setIndex(index);
    this.mapTabInfo.add(index, tabInfo);
    // Selecting the page fires onPageSelected, which moves the widget's highlight to the new tab.
    this.mViewPager.setCurrentItem(index);
    // The main tab alone leaves the strip's visibility unchanged; the first browser tab reveals
    // it.
    if (tabType != 1) {
      this.mTabHost.setVisibility(View.VISIBLE);
    }
    return true;
  }
  
  /**
   * Null checks let this run safely before initTabs has wired the views.
   */
  public void showMainTab()
  {
    if (this.mTabHost != null) {
      this.mTabHost.setCurrentTab(0);
    }
    if (this.mViewPager != null) {
      this.mViewPager.setCurrentItem(0);
    }
  }
  
  public boolean showTabByTag(String tag)
  {
    // The first case-insensitive match wins, so a later tab with a duplicate tag is never reached;
    // false means no tab has that tag.
    for (TabInfo tabInfo : this.mapTabInfo)
    {
      if (tabInfo.tag.equalsIgnoreCase(tag))
      {
        this.mViewPager.setCurrentItem(tabInfo.getIndex());
        return true;
      }
    }
    return false;
  }
  
  public Browser getCurrentTabBrowser()
  {
    // The widget's selection is used as the adapter position; null comes back if the adapter is
    // missing or the fragment has no view yet.
    int currentTab = this.mTabHost.getCurrentTab();
    if (this.mPagerAdapter != null)
    {
      View view = this.mPagerAdapter.getItem(currentTab).getView();
      if (view != null) {
        return (Browser)view.findViewById(R.id.browser);
      }
    }
    return null;
  }
  
  /**
   * Needs the content view to be set already, since the tab strip, scroller and pager are all
   * looked up by id.
   */
  public void initTabs(Bundle savedInstanceState)
  {
    this.mHorizontalScroll = ((HorizontalScrollView)findViewById(R.id.tabscroller));
    this.mTabHost = ((SingleTabWidget)findViewById(android.R.id.tabs));
    this.mTabHost.setOnTabChangedListener(this);
    Vector<Fragment> fragments = new Vector<Fragment>();
    this.mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
    this.mViewPager = ((ViewPager)super.findViewById(R.id.viewpager));
    this.mViewPager.setAdapter(this.mPagerAdapter);
    this.mViewPager.setOnPageChangeListener(this);
    // Keeping up to 20 pages each side alive stops browser fragments from losing their views and
    // page state on swipes, which getCurrentTabBrowser relies on.
    this.mViewPager.setOffscreenPageLimit(20);
    addTab("Main", 1, null);
  }
  
  public void clearAllTabs()
  {
    // All three collections are emptied before the main tab is re-added, so it lands at index 0 in
    // each of them again.
    this.mPagerAdapter.clearAll();
    this.mTabHost.clearAllTabs();
    this.mapTabInfo.clear();
    this.doautologin = false;
    addTab("Main", 1, null);
    // Hidden again because only the main tab remains.
    this.mTabHost.setVisibility(View.GONE);
  }
  
  // keeps the tab of the current page centered in the tab scroller
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // With a 400 px scroller and a tab at left 500, width 100, scrollX is 500 - (400 - 100) / 2 =
    // 350, which puts the tab in the middle. With no tab view at that position, the scroller is
    // only nudged by the pixel offset.
    View tabView = this.mTabHost.getChildAt(position);
    int scrollWidth;
    int scrollX;
    if (tabView != null)
    {
      scrollWidth = this.mHorizontalScroll.getWidth();
      scrollX = tabView.getLeft() - (scrollWidth - tabView.getWidth()) / 2;
      this.mHorizontalScroll.scrollTo(scrollX, 0);
    }
    else
    {
      this.mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
    }
  }
  
  /**
   * Only logs; the main tab at index 0 is ignored.
   */
  public void onTabMultipleClicks(int tabIndex, int clickCount)
  {
    if ((this.mViewPager != null) && (tabIndex != 0)) {
      Log.d("Tab Multiple CLick", "Clickcount for tab-" + tabIndex + ": " + clickCount);
    }
  }
  
  /**
   * Tab clicks move the pager, and onPageSelected moves the widget back the other way.
   */
  public void onTabChanged(int tabIndex)
  {
    if (this.mViewPager != null) {
      this.mViewPager.setCurrentItem(tabIndex);
    }
  }
  
  public void onPageSelected(int position)
  {
    this.mTabHost.setCurrentTab(position);
  }
  
  public void onPageScrollStateChanged(int state) {}
  
  /**
   * CookieSyncManager is created before CookieManager is used. CookieHandler.setDefault installs a
   * process-wide handler that java.net HTTP connections consult.
   */
  protected void setCookieManager()
  {
    CookieSyncManager.createInstance(getApplicationContext());
    CookieManager.getInstance().setAcceptCookie(true);
    CookieHandler.setDefault(new WebkitCookieManagerProxy(new MyCookieStore(), new MyCookiePolicy()));
  }
  
  /**
   * Records one tab's tag, fragment class, arguments and position; showTabByTag matches on tag and
   * pages to the index.
   */
  class TabInfo
  {
    private Bundle args;
    private Class<?> clazz;
    private int index;
    private String tag;
    
    TabInfo(String tag, Class<?> clazz, Bundle args)
    {
      this.tag = tag;
      this.clazz = clazz;
      this.args = args;
    }
    
    public void setIndex(int index)
    {
      this.index = index;
    }
    
    public int getIndex()
    {
      return this.index;
    }
  }
  
  /**
   * Reads the asset as UTF-8 text, line by line. On any failure it prints the stack trace and
   * returns whatever was read so far, which may be empty.
   */
  public StringBuilder getAnAssetAsString(String assetName)
  {
    StringBuilder builder = new StringBuilder();
    try
    {
      InputStream inputStream = getAssets().open(assetName);
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      String line;
      do
      {
        line = reader.readLine();
        if (line == null) {
          break;
        }
        // readLine strips line terminators, so each line gets its "\n" back
        builder.append(line).append("\n");
      } while (line != null);
      reader.close();
      inputStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return builder;
  }
  
  /**
   * The caller owns the returned stream and must close it; null means the asset could not be
   * opened.
   */
  public InputStream getAnAssetAsInputStream(String assetName)
  {
    try
    {
      return getAssets().open(assetName);
    }
    catch (Exception e) {}
    return null;
  }
  
  public void showToast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
  
  public void showToastLong(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }
  
  // The page calls the dialogs on the WebView's bridge thread, so they are built on the UI thread
  public void showAlert(final String title, final String message)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
    builder.setTitle(title);
    builder.setMessage(message).setCancelable(true).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
      }
    });
  }
  
  /**
   * Same as showAlert, but with the alert icon and a negative-side button.
   */
  public void showError(final String title, final String message)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
    builder.setTitle(title);
    builder.setMessage(message).setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
      }
    });
  }
  
  // Off the UI thread this waits for YES or NO and returns the answer; on the UI thread it cannot
  // wait, and returns false at once.
  public boolean confirm(final String message)
  {
    // A one-element array lets the click listeners set a result that the outer method then reads.
    final boolean[] confirmed = { false };
    // Counted down once by either button. setCancelable(false) below matters: a back-press
    // dismissal would never release a waiting thread.
    final CountDownLatch answered = new CountDownLatch(1);
    runOnUiThread(new Runnable()
    {
      public void run()
      {
    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
    builder.setTitle("Please confirm!");
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        confirmed[0] = true;
        answered.countDown();
        dialog.dismiss();
      }
    });
    builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        answered.countDown();
        dialog.dismiss();
      }
    });
    builder.create().show();
      }
    });
    // Waiting on the main thread would block the looper that has to show the dialog, so the wait
    // happens only off it.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      try {
        answered.await();
      } catch (InterruptedException e) {
        // Restores the interrupt flag and returns the current value, which is false unless YES was
        // already pressed.
        Thread.currentThread().interrupt();
      }
    }
    return confirmed[0];
  }
  
  /**
   * Builds the dialog directly with no runOnUiThread, so callers must already be on the UI thread;
   * "No" cancels, and YES runs the caller's listener.
   */
  public void showConfirmContinueWithOnOK(String title, String message, DialogInterface.OnClickListener onOkListener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message).setCancelable(true).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("YES", onOkListener).setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }
  
  /**
   * Width in pixels as reported by Display.getSize for the default display.
   */
  public static int getScreenSizeW(Context context)
  {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }
  
  public static int getScreenSizeH(Context context)
  {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    try
    {
      // Reads heightPixels reflectively; any failure falls back to 480.
      return DisplayMetrics.class.getField("heightPixels").getInt(displayMetrics);
    }
    catch (Exception e) {}
    return 480;
  }
  
  public static String getScreenResolution(Context context)
  {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);
    // Metric width and height come first, then the two helper values; for example, 720 and 1280
    // from both sources give "{720,1280,720,1280}".
    return "{" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels + "," + getScreenSizeW(context) + "," + getScreenSizeH(context) + "}";
  }
  
  // normal (2), large (3) and extra large (4) screen layouts are not small
  public boolean isSmallScreen()
  {
    // Only the low four bits of screenLayout hold the size class; any value other than 2, 3 or 4,
    // including undefined, is reported as small.
    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // For example, a screenLayout of 0x22 masks to 2 (normal), so this reports not small.
    switch (screenSize)
    {
    case Configuration.SCREENLAYOUT_SIZE_NORMAL: 
    case Configuration.SCREENLAYOUT_SIZE_LARGE: 
    case Configuration.SCREENLAYOUT_SIZE_XLARGE: 
      return false;
    }
    return true;
  }
}
