/*
 * Regex-based parser for generic "jdbc:<subprotocol>:..." URLs. parseJdbcUrl splits a URL into
 * subprotocol, host, port, database and query. buildUrl rebuilds a URL from edited parts and keeps
 * the query of the current URL. getRawParameters reads the query through java.net.URI.
 */
package com.obriro.database.toolWindow.utils;

import com.intellij.database.Dbms;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class JdbcUrlParser implements DatabaseUrlParser {

    /**
     * Accepts "jdbc:", a lowercase alphanumeric subprotocol (the matcher is case-insensitive), one
     * or more colons, then anything.
     */
    private static final String jdbcRegex = "^jdbc:(?<subprotocol>[a-z0-9]*)(:)+(.*)$";

    @Override
    public boolean isValidCommonUrl(String url) {
        return url != null && getCommonJdbcMatcher(url).matches();
    }

    private Matcher getCommonJdbcMatcher(String url) {
        return getCommonMatcher(url, jdbcRegex);
    }

    @Override
    public String getSubprotocol(String jdbcUrl) {
        Matcher matcher = getCommonJdbcMatcher(jdbcUrl);
        // A URL that does not match yields an empty string, never null.
        return matcher.matches() ? matcher.group("subprotocol") : "";
    }

    @Override
    public JdbcUrl parseJdbcUrl(String jdbcUrl) {
        if (jdbcUrl == null) return null;

        // jdbc:mysql://localhost:3306/database_name
        // jdbc:postgresql://localhost:5432/database_name
        // jdbc:oracle:thin:@localhost:1521:database_name
        // jdbc:oracle:@//myhost:1521/myServiceName
        String jdbcContent = "jdbc:(?<subprotocol>[a-z0-9]*)";
        String starter = jdbcContent + "(?:://(?<host>[^:/?#]*))?(:?)(?<port>\\d+)?";
        // The database may not contain '/', '?' or '#', so a URL with a second path segment does
        // not match.
        String parameters = "/?(?<database>[^/?#]*)?(?:\\?(?<parameters>(.+)))?";
        String jdbcUrlRegex = "^" + starter + parameters + "$";

        Pattern pattern = Pattern.compile(jdbcUrlRegex, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(jdbcUrl);

        // halt if the url is not matched
        if (!matcher.matches()) {
            // Unparseable URLs yield null, so callers must check for it; buildUrl does.
            return null;
        }

        String subprotocol = matcher.group("subprotocol");
        String host = matcher.group("host");
        String port = matcher.group("port");
        String database = matcher.group("database");
        String parameters2 = matcher.group("parameters");

        return new JdbcUrl(subprotocol, host, port, database, parameters2);
    }

    private String getParameters(String url) {
        if(StringUtils.isEmpty(url))
            return "";
        int delimiterIndex = url.indexOf("?");
        // The substring keeps the leading '?', so buildUrl can append it directly.
        return delimiterIndex > -1 ? url.substring(delimiterIndex) : "";
    }

    @Override
    public String buildUrl(String currentUrl, String host, String port, String database, Dbms dbType) {
        StringBuilder url = new StringBuilder();

        JdbcUrl urlInfo = parseJdbcUrl(currentUrl);

        // The current URL's subprotocol is kept only when dbType is UNKNOWN and the URL parses;
        // otherwise dbType's own name is used. dbType must not be null.
        String subprotocol = dbType == Dbms.UNKNOWN && urlInfo != null ? urlInfo.getSubprotocol() : dbType.getSubprotocolName();
        url.append("jdbc:").append(subprotocol);

        if(!StringUtils.isEmpty(host)) {
            url.append("://");
            url.append(host);
        }

        if(StringUtils.isEmpty(host) || !StringUtils.isEmpty(port)) {
            url.append(":");
        }

        if(!StringUtils.isEmpty(port)) {
            url.append(port);
        }

        // The slash is always added, even when the database is empty.
        url.append("/");

        if(!StringUtils.isEmpty(database)) {
            url.append(database);
        }

        String parameters = getParameters(currentUrl);
        if(StringUtils.isNotEmpty(parameters)) {
            url.append(parameters);
        }

        return url.toString();
    }

    @Override
    public Map<String, List<String>> getRawParameters(String jdbcUrl) {
        if (jdbcUrl == null || jdbcUrl.isBlank()) return Map.of();

        try {
            String cleanUrl = jdbcUrl.startsWith("jdbc:") ? jdbcUrl.substring(5) : jdbcUrl;

            URI uri = new URI(cleanUrl);
            String query = uri.getRawQuery();

            if (query == null || query.isBlank()) {
                return new TreeMap<>();
            }

            Map<String, List<String>> paramMap = new TreeMap<>();

            for (String pair : query.split("&")) {
                int idx = pair.indexOf('=');

                // A pair without '=' becomes a key with an empty value. A pair starting with '='
                // (idx 0) is also taken whole as the key.
                String key = (idx > 0)
                        ? URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8)
                        : URLDecoder.decode(pair, StandardCharsets.UTF_8);

                String value = (idx > 0 && pair.length() > idx + 1)
                        ? URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8)
                        : "";

                // Each key maps to a single-value list. A repeated key keeps only its last value,
                // because put overwrites.
                paramMap.put(key, List.of(value));
            }

            // Map.copyOf returns an unmodifiable map, unlike the mutable TreeMap returned when the
            // query is empty.
            return Map.copyOf(paramMap);

        } catch (Exception e) {
            // A URL that URI rejects, or a bad percent escape, yields an empty map instead of an
            // exception.
            return new TreeMap<>();
        }
    }

    @Override
    public String cutNetwork(String originalUrl) {
        // The URL is returned unchanged.
        return originalUrl;
    }

    @Override
    public String removeCredsAndParams(String url) {
        return url != null ? url.split("\\?")[0] : null;
    }
}
