/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentenia.erprevandroidclient;

public  class ServerSessionMaintainer2 {

    }
