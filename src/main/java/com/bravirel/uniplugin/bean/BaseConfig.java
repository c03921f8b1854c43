/*
 * Holds the plugin's settings, filled from stored JSON whose keys match these public field names.
 */
package com.bravirel.uniplugin.bean;

/**
 * The app's settings, stored by the host app as JSON under "baseConfig".
 */
public class BaseConfig {
    public int heartbeatTime;
    public String appName;
    public int orderVoiceReminder;
    public String baseUrl;
    public String accessToken;
    public String appKey;
}
