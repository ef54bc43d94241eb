/*
 * Contract for parsing and rebuilding database connection URLs. It covers validating, splitting
 * into parts, extracting the subprotocol and query parameters, rebuilding from host, port and
 * database, and stripping the query.
 */
package com.obriro.database.toolWindow.utils;

import com.intellij.database.Dbms;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface DatabaseUrlParser {

    boolean isValidCommonUrl(String url);

    JdbcUrl parseJdbcUrl(String jdbcUrl);

    String getSubprotocol(String jdbcUrl);

    String buildUrl(String currentUrl, String host, String port, String database, Dbms dbType);

    /**
     * The regex is compiled case-insensitively on every call, so no matcher state is shared
     * between calls.
     */
    default Matcher getCommonMatcher(String url, String regexp) {
        Pattern pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(url);
    }

    Map<String, List<String>> getRawParameters(String jdbcUrl);

    String cutNetwork(String originalUrl);

    String removeCredsAndParams(String url);
}
