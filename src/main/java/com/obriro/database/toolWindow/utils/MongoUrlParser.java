package com.obriro.database.toolWindow.utils;

import com.obriro.database.toolWindow.driver.mongo.ReadPreference;
import com.intellij.database.Dbms;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses and builds MongoDB connection strings: {@code mongodb[+srv]://[user[:password]@]host[:port][,hosts...][/database][?options]}.
 */
public class MongoUrlParser implements DatabaseUrlParser {
    private static final String MONGO_SCHEME = "mongodb";
    private static final String SRV_SCHEME = "mongodb+srv";
    private static final String COMMON_REGEX = "^(?<subprotocol>mongodb(?:\\+srv)?)://(.+)$";
    private static final String URL_REGEX = "^(?<subprotocol>mongodb(?:\\+srv)?)://(?:(?<credentials>[^@/?]*)@)?"
            + "(?<host>[^:/?,@]*)(?::(?<port>\\d+))?(?<otherHosts>,[^/?]*)?"
            + "(?:/(?<database>[^?]*))?(?:\\?(?<parameters>.*))?$";

    public MongoUrlParser() {
    }

    @Override
    public boolean isValidCommonUrl(String url) {
        return url != null && getCommonMatcher(url, COMMON_REGEX).matches();
    }

    @Override
    public MongoJdbcUrl parseJdbcUrl(String url) {
        if (url == null) return null;
        Matcher matcher = getCommonMatcher(url.trim(), URL_REGEX);
        if (!matcher.matches() || StringUtils.isEmpty(matcher.group("host"))) {
            return null;
        }
        String parameters = matcher.group("parameters");
        ReadPreference readPreference = null;
        List<String> readPreferences = getRawParameters(url).get("readPreference");
        if (readPreferences != null && !readPreferences.isEmpty()) {
            readPreference = Arrays.stream(ReadPreference.values())
                    .filter(p -> p.name().equalsIgnoreCase(readPreferences.getFirst()))
                    .findAny().orElse(null);
        }
        return new MongoJdbcUrl(matcher.group("subprotocol").toLowerCase(), matcher.group("host"), matcher.group("port"),
                StringUtils.defaultIfEmpty(matcher.group("database"), null), parameters, readPreference);
    }

    @Override
    public String getSubprotocol(String url) {
        Matcher matcher = url == null ? null : getCommonMatcher(url, COMMON_REGEX);
        return matcher != null && matcher.matches() ? matcher.group("subprotocol").toLowerCase() : "";
    }

    @Override
    public String buildUrl(String currentUrl, String host, String port, String database, Dbms dbType) {
        StringBuilder url = new StringBuilder();
        url.append(SRV_SCHEME.equals(getSubprotocol(currentUrl)) ? SRV_SCHEME : MONGO_SCHEME).append("://");
        Matcher matcher = currentUrl == null ? null : getCommonMatcher(currentUrl.trim(), URL_REGEX);
        boolean matches = matcher != null && matcher.matches();
        if (matches && StringUtils.isNotEmpty(matcher.group("credentials"))) {
            url.append(matcher.group("credentials")).append('@');
        }
        url.append(StringUtils.defaultString(host));
        if (StringUtils.isNotEmpty(port)) {
            url.append(':').append(port);
        }
        if (matches && matcher.group("otherHosts") != null) {
            url.append(matcher.group("otherHosts"));
        }
        url.append('/');
        if (StringUtils.isNotEmpty(database)) {
            url.append(database);
        }
        if (matches && StringUtils.isNotEmpty(matcher.group("parameters"))) {
            url.append('?').append(matcher.group("parameters"));
        }
        return url.toString();
    }

    @Override
    public Map<String, List<String>> getRawParameters(String url) {
        Map<String, List<String>> result = new TreeMap<>();
        if (url == null) return result;
        int index = url.indexOf('?');
        if (index < 0 || index == url.length() - 1) return result;
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq > 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String value = eq > 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            result.put(key, List.of(value));
        }
        return result;
    }

    @Override
    public String cutNetwork(String originalUrl) {
        return originalUrl;
    }

    @Override
    public String removeCredsAndParams(String url) {
        if (url == null) return null;
        String result = url.split("\\?")[0];
        Matcher matcher = getCommonMatcher(result, URL_REGEX);
        if (matcher.matches() && matcher.group("credentials") != null) {
            result = result.substring(0, matcher.start("credentials")) + result.substring(matcher.end("credentials") + 1);
        }
        return result;
    }
}
