/*
 * Declares a single callback that receives one untyped result object.
 */
package com.valvavia.cyvelix;

public interface KFCallBack {
    void callBack(Object data);
}
