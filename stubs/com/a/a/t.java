/*
 * Stand-in for the video cache proxy's failure (com.a.a.t), which is not served.
 */
package com.a.a;

public class t extends Exception {
    public t(String message) {
        super(message);
    }
}
