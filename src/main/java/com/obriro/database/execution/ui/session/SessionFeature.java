/*
 * Names the session settings, from the session name through to the default-session flag, as
 * separate constants.
 */
package com.obriro.database.execution.ui.session;

public enum SessionFeature {
    NAME,
    DATASOURCE,
    CATALOG,
    SCHEMA,
    ISOLATION,
    AUTO_COMMIT,
    AUTO_CONNECT,
    DEFAULT_SESSION;
}
