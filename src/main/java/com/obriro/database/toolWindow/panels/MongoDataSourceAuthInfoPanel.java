package com.obriro.database.toolWindow.panels;

import com.obriro.database.datasource.GigaMongoDataSource;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Authentication panel of a MongoDB data source: takes the user (and password) written into the connection string.
 */
public class MongoDataSourceAuthInfoPanel extends DataSourceAuthInfoPanel {
  private static final Pattern CREDENTIALS = Pattern.compile("^mongodb(?:\\+srv)?://(?<user>[^:@/?]*)(?::(?<password>[^@/?]*))?@.*$", Pattern.CASE_INSENSITIVE);

  public MongoDataSourceAuthInfoPanel(GigaMongoDataSource dataSource) {
    super(dataSource);
  }

  @Override
  public void updateFromUrl(String url) {
    Matcher matcher = url == null ? null : CREDENTIALS.matcher(url.trim());
    if (matcher == null || !matcher.matches()) {
      return;
    }
    String user = decode(matcher.group("user"));
    if (StringUtils.isNotEmpty(user)) {
      connectionUser.setText(user);
    }
    String password = decode(matcher.group("password"));
    if (StringUtils.isNotEmpty(password)) {
      connectionPassword.setText(password);
    }
  }

  private static String decode(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return value;
    }
  }
}
