package com.bravivio.sxdr.listener;

import self.androidbase.extend.SelfAnimationListener;

/**
 * The app's name for the base library's SelfAnimationListener.
 */
public class MyAnimationListener extends SelfAnimationListener {
}
