/*
 * Picks the gateway base URL from a fixed map of three environments, keyed by the environment name
 * passed to the first getInstance call. When the system property smc.gateway.url is set, it
 * replaces the mapped URL. The instance, its URL and its debug flag stay fixed after that first
 * call.
 */
package com.zaltedex.express.smc.util;

import android.content.Context;

import com.zaltedex.express.smc.env.Environment2;

import java.util.HashMap;
import java.util.Map;

public class GatewayConfig {

    private static Environment2 environment = Environment2.PROD;
    private int retryCount = 0;
    private String baseUrl;
    private boolean debug;
    private static Map<Environment2, String> baseUrls = new HashMap<Environment2, String>();

    static {
        baseUrls.put(Environment2.TEST, "http://test.gateway.example/html5-gateway-general/");
        baseUrls.put(Environment2.PROD, "https://api.gateway.example/html5-gateway/");
        baseUrls.put(Environment2.PREPROD, "https://preprod.gateway.example/html5-gateway/");
    }

    private static GatewayConfig instance;

    protected GatewayConfig(Context context, String serviceEnv, boolean debug) {
        // valueOf needs the exact enum constant name, such as "PROD"; any other string throws
        // IllegalArgumentException. The field is static, so this write affects the whole class.
        this.environment = Environment2.valueOf(serviceEnv);
        // The system property smc.gateway.url points a run at another gateway, such as the stand-in.
        this.baseUrl = System.getProperty("smc.gateway.url", baseUrls.get(environment));
        this.debug = debug;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their arguments.
     */
    public static synchronized GatewayConfig getInstance(Context context, String serviceEnv, boolean debug) {
        if (instance == null) {
            instance = new GatewayConfig(context, serviceEnv, debug);
        }
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
