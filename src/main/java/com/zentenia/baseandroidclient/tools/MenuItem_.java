/*
 * Declares a node of a menu tree: its children as a list, by index or as a count, plus an action
 * type, id, name, title and action script, several of them with overloads taking an int named act.
 */
package com.zentenia.baseandroidclient.tools;

import java.util.ArrayList;

public interface MenuItem_ {
	public ArrayList<MenuItem_> getItems();
	public MenuItem_ getChild(int id);
	public boolean hasSubMenu();
	public boolean hasSubMenu(int act);
	public int size();
	public int getActiontype();
	public String getId();
	public String getId(int act);
	public String getName();
	public String getName(int act);
	public String getTitle();
	public String getActionScript();
	public String getActionScript(int act);
	public void setActiontype(int id);
	public void setId(String id);
	public void setTitle(String title);
	public void setActionScript(String script);
}
