/*
 * Keeps each config in a static field, so one value is shared by every screen and adapter in the
 * process and the last one set wins.
 */
package com.cyvelix.config;

/** Holds the UI configs the host registers for the SDK screens; an unregistered one is null. */
public class CYVELIXActivityUIManager {
    private static KF5ActivityUiConfig kf5ActivityUiConfig;
    private static HelpCenterActivityUIConfig helpCenterActivityUIConfig;
    private static OrderAttributeActivityUIConfig orderAttributeActivityUIConfig;
    private static OrderAttributeAdapterUIConfig orderAttributeAdapterUIConfig;

    public static KF5ActivityUiConfig getKf5ActivityUiConfig() {
        return kf5ActivityUiConfig;
    }

    /**
     * Replaces any earlier config; passing null clears it.
     */
    public static void setKf5ActivityUiConfig(KF5ActivityUiConfig config) {
        kf5ActivityUiConfig = config;
    }

    public static HelpCenterActivityUIConfig getHelpCenterActivityUIConfig() {
        return helpCenterActivityUIConfig;
    }

    public static OrderAttributeActivityUIConfig getOrderAttributeActivityUIConfig() {
        return orderAttributeActivityUIConfig;
    }

    /**
     * UserFieldAdapter asks for this on every row it binds.
     */
    public static OrderAttributeAdapterUIConfig getOrderAttributeAdapterUIConfig() {
        return orderAttributeAdapterUIConfig;
    }

    /**
     * Takes effect the next time attribute rows are bound.
     */
    public static void setOrderAttributeAdapterUIConfig(OrderAttributeAdapterUIConfig config) {
        orderAttributeAdapterUIConfig = config;
    }
}
