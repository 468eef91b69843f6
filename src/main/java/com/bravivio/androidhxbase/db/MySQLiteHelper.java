/*
 * Declares an empty class in the db package with no members.
 */
package com.bravivio.androidhxbase.db;

public class MySQLiteHelper {

}
