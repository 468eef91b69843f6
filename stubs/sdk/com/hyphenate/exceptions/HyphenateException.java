// Stand-in for the Hyphenate chat SDK (com.hyphenate.exceptions): the checked error of its
// synchronous group calls.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String description) {
        super(description);
    }
}
