package com.calnorix.communication.generated;

/**
 * Config class holding host URL
 */
public class Config {

    /**
     * Default API host, used until setHost replaces it.
     */
    private static String sHost = com.calnorix.BuildConfig.REST_SERVER_URL;

    /**
     * Set the host of the API
     * @param host domain or IP and path to the API, must be ending with /
     */
    public static void setHost(String host) {
        // Not validated. The trailing / is left to the caller.
        sHost = host;
    }

    /**
     * Get the host of the API
     * @return host domain or IP with path to the API
     */
    public static String getHost() {
        return sHost;
    }
}
