/*
 * Stand-in for the Umeng social SDK (not served): what a share is about, its content and link.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public String title;
    public String content;
    public String url;
}
