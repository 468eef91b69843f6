// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): the options handed to EMClient.init.
// The in-process stand-in has nothing to set.
package com.hyphenate.chat;

public class EMOptions {
}
