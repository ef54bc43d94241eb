package com.obriro.database.toolWindow.utils.mongo;

import java.util.List;

/**
 * Connection string options of the MongoDB driver, offered as property names.
 */
public final class MongoUriParameters {
    private static final List<String> PROPERTIES = List.of(
            "appName", "authMechanism", "authMechanismProperties", "authSource", "compressors", "connectTimeoutMS",
            "directConnection", "heartbeatFrequencyMS", "journal", "loadBalanced", "localThresholdMS",
            "maxConnecting", "maxIdleTimeMS", "maxLifeTimeMS", "maxPoolSize", "maxStalenessSeconds", "minPoolSize",
            "readConcernLevel", "readPreference", "readPreferenceTags", "replicaSet", "retryReads", "retryWrites",
            "serverSelectionTimeoutMS", "socketTimeoutMS", "srvMaxHosts", "srvServiceName", "ssl", "tls",
            "tlsAllowInvalidCertificates", "tlsAllowInvalidHostnames", "tlsInsecure", "uuidRepresentation", "w",
            "waitQueueTimeoutMS", "wTimeoutMS", "zlibCompressionLevel");

    private MongoUriParameters() {
    }

    public static List<String> getProperties() {
        return PROPERTIES;
    }
}
