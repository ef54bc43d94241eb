/*
 * Holds SQL XML content as its text, read once when built from a JDBC SQLXML and kept alongside
 * that object; the String constructor leaves the delegate null.
 */
package com.obriro.database.dialects.generic.dataaccess.wrappers;

import java.sql.SQLException;
import java.sql.SQLXML;

import org.jetbrains.annotations.NotNull;

public class SqlXmlWrapper  {
    private final SQLXML delegate;
    private final String xmlString;

    public SqlXmlWrapper(@NotNull SQLXML sqlxml)  {
        this.delegate = sqlxml;
        String posibleXmlString = null;
        try {
            // If getString throws, the exception is dropped and xmlString stays null while the
            // delegate is still kept.
            posibleXmlString = sqlxml.getString();
        } catch (SQLException e) {
        }
        this.xmlString = posibleXmlString;
    }

    public SqlXmlWrapper(String xmlString) {
        this.delegate = null;
        this.xmlString = xmlString;
    }

    public String getXmlString() {
        return xmlString;
    }

    public SQLXML getDelegate() {
        return delegate;
    }
}
