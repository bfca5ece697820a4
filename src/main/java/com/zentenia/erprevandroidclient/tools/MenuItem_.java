/*
 * Declares the contract for a menu entry: its title, id, action type and action script. It also
 * has child entries, counted by size and reached by position through getChild, getItems and the
 * getters that take a position.
 */
package com.zentenia.erprevandroidclient.tools;

import java.util.ArrayList;

public interface MenuItem_ 
{
	public int size();
	public boolean hasSubMenu(int position); 
	public boolean hasSubMenu();
	public void setTitle(String Name);
	public int getActiontype();
	public void setActiontype(int type);
	public void setActionScript(String script);
	public void setId(String id);
	public MenuItem_ getChild(int position);
	public ArrayList<MenuItem_> getItems();
	public String getActionScript();
	public String getActionScript(int position);
	public String getId();
	public String getId(int position);
	public String getName();
	public String getName(int position);
	public String getTitle();

}
