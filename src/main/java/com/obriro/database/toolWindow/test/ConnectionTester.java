/*
 * Builds JDBC connection properties from the chosen authentication mode and asks the data source
 * built from the saved state to test them. USER adds only "user", USER_AND_PASSWORD adds "user"
 * and "password", and null credentials become empty strings; any other mode sends no credentials.
 */
package com.obriro.database.toolWindow.test;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.state.DataSourceState;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ConnectionTester {

    public static String test(DataSourceState dataSourceState, String user, String password, ConnectionAuthentication connectionAuthentication) {

        Properties properties = new Properties();

        if(connectionAuthentication == ConnectionAuthentication.USER_AND_PASSWORD || connectionAuthentication == ConnectionAuthentication.USER) {
            properties.put("user", StringUtils.defaultString(user));
        }
        if(connectionAuthentication == ConnectionAuthentication.USER_AND_PASSWORD) {
            properties.put("password", StringUtils.defaultString(password));
        }
        // The returned string is passed straight back to the caller.
        GigaDataSource dataSource = dataSourceState.converToDataSource();

        return dataSource.testConnection(properties);
    }
}
