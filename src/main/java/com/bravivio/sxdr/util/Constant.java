/*
 * Holds one public static string constant, read without creating an instance.
 */
package com.bravivio.sxdr.util;

public class Constant {

    public static final String DRBGroup = "9548292227073";      //官方群组
}
