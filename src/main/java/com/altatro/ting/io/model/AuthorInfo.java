/*
 * Plain holder of an author's user id, nickname and avatar URL.
 */
package com.altatro.ting.io.model;

public class AuthorInfo {
    public String user_id;
    public String nick_name;
    public String avatar_url;
}
