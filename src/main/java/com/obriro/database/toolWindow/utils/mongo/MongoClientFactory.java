package com.obriro.database.toolWindow.utils.mongo;

import com.obriro.database.toolWindow.utils.MongoUrlParser;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Creates MongoDB clients from a connection string and the data source's properties:
 * "user" and "password" give the credential, the other properties are added as connection string options.
 */
public final class MongoClientFactory {
    private static final String USER = "user";
    private static final String PASSWORD = "password";

    private MongoClientFactory() {
    }

    @NotNull
    public static MongoClient createClient(@NotNull String url, @NotNull Map<String, List<String>> props) {
        Map<String, List<String>> urlParameters = new MongoUrlParser().getRawParameters(url);
        StringBuilder connectionString = new StringBuilder(url);
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, List<String>> property : props.entrySet()) {
            String key = property.getKey();
            if (USER.equals(key) || PASSWORD.equals(key) || urlParameters.containsKey(key)) continue;
            for (String value : property.getValue()) {
                if (value == null) continue;
                connectionString.append(hasQuery ? '&' : (url.indexOf('/', url.indexOf("://") + 3) >= 0 ? "?" : "/?"));
                hasQuery = true;
                connectionString.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        ConnectionString parsed = new ConnectionString(connectionString.toString());
        MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(parsed);
        String user = first(props.get(USER));
        if (parsed.getCredential() == null && StringUtils.isNotEmpty(user)) {
            String source = StringUtils.defaultIfEmpty(parsed.getDatabase(), "admin");
            List<String> authSource = urlParameters.getOrDefault("authSource", props.get("authSource"));
            if (first(authSource) != null) source = first(authSource);
            String password = StringUtils.defaultString(first(props.get(PASSWORD)));
            settings.credential(MongoCredential.createCredential(user, source, password.toCharArray()));
        }
        return MongoClients.create(settings.build());
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.getFirst();
    }
}
