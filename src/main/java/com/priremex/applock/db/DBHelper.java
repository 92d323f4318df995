/*
 * Declares an empty public class that has no fields or methods.
 */
package com.priremex.applock.db;

public class DBHelper {
    
}
