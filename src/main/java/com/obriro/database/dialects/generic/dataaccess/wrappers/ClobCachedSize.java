package com.obriro.database.dialects.generic.dataaccess.wrappers;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A CLOB read from a result set, with its size and first characters read once
 * while the result set is still open.
 */
public class ClobCachedSize implements Clob, Lob {

    /** How many characters of the value are kept for display. */
    private static final int START_LENGTH = 1024;

    private final Clob clob;
    private final long length;
    private final String startString;

    public ClobCachedSize(@NotNull Clob clob) {
        this.clob = clob;
        long len;
        String start;
        try {
            len = clob.length();
            start = len == 0 ? "" : clob.getSubString(1, (int) Math.min(len, START_LENGTH));
        } catch (SQLException | RuntimeException e) {
            len = -1;
            start = null;
        }
        this.length = len;
        this.startString = start;
    }

    @Override
    public @Nullable String getStartString() {
        return startString;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        return clob.getSubString(pos, length);
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return clob.getCharacterStream();
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        return clob.getAsciiStream();
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return clob.getAsciiStream();
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        return clob.position(searchstr, start);
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        return clob.position(searchstr, start);
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        return clob.setString(pos, str);
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return clob.setString(pos, str, offset, len);
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        return clob.setAsciiStream(pos);
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        return clob.setCharacterStream(pos);
    }

    @Override
    public void truncate(long len) throws SQLException {
        clob.truncate(len);
    }

    @Override
    public void free() throws SQLException {
        clob.free();
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return clob.getCharacterStream(pos, length);
    }
}
