package com.obriro.database.dialects.generic.dataaccess.wrappers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A BLOB value uploaded from a local file: the driver reads the file when the value is written to the database.
 */
public class BlobLocalFile implements Blob, Lob {

    protected final File file;

    public BlobLocalFile(@NotNull File file) {
        this.file = file;
    }

    @Override
    public @Nullable String getStartString() {
        return null;
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new SQLException("Cannot read " + file, e);
        }
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int from = (int) Math.min(pos - 1, bytes.length);
            return Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + length));
        } catch (IOException e) {
            throw new SQLException("Cannot read " + file, e);
        }
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        InputStream in = getBinaryStream();
        try {
            in.skipNBytes(pos - 1);
            return new java.io.ByteArrayInputStream(in.readNBytes((int) length));
        } catch (IOException e) {
            throw new SQLException("Cannot read " + file, e);
        }
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void free() {
    }
}
