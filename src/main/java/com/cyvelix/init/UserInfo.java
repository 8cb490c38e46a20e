package com.cyvelix.init;

/** The app user the SDK signs in to the help desk as. */
public class UserInfo {
    public String name;
    public String sdkName;
    public String helpAddress;
    public String email;
    public String appId;
    public String deviceToken;
}
