package com.zaltedex.express.smc.env;

/**
 * The gateway stages that GatewayConfig keeps a base URL for.
 */
public enum Environment2 {
    TEST,
    PROD,
    PREPROD
}
