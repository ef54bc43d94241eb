package com.obriro.database.dialects.generic.dataaccess.wrappers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A CLOB value uploaded from a local (UTF-8 text) file: the driver reads the file when the value is written.
 */
public class ClobLocalFile implements Clob, Lob {

    private final File file;

    public ClobLocalFile(@NotNull File file) {
        this.file = file;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return new java.io.ByteArrayInputStream(text().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void free() {
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    private String text() throws SQLException {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("Cannot read " + file, e);
        }
    }

    @Override
    public @Nullable String getStartString() {
        try {
            String text = text();
            return text.substring(0, Math.min(text.length(), 1024));
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public long length() {
        try {
            return text().length();
        } catch (SQLException e) {
            return -1;
        }
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        String text = text();
        int from = (int) Math.min(pos - 1, text.length());
        return text.substring(from, Math.min(text.length(), from + length));
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return new StringReader(text());
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        return getBinaryStream();
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
