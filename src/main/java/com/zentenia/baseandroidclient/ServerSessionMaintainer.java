/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentenia.baseandroidclient;

public class ServerSessionMaintainer {
}
