// Stand-in for the IntelliJ Platform's HttpRequests: plain HTTP(S) over java.net.HttpURLConnection.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class HttpRequests {
  private HttpRequests() {
  }

  public static RequestBuilder request(String url) {
    return new RequestBuilder(url);
  }

  public interface ConnectionTuner {
    void tune(URLConnection connection) throws IOException;
  }

  public interface RequestProcessor<T> {
    T process(Request request) throws IOException;
  }

  public interface Request {
    URLConnection getConnection() throws IOException;

    InputStream getInputStream() throws IOException;

    String readString() throws IOException;
  }

  public static final class RequestBuilder {
    private final String url;
    private String accept;
    private ConnectionTuner tuner;

    RequestBuilder(String url) {
      this.url = url;
    }

    public RequestBuilder accept(String mimeType) {
      accept = mimeType;
      return this;
    }

    public RequestBuilder tuner(ConnectionTuner tuner) {
      this.tuner = tuner;
      return this;
    }

    public <T> T connect(RequestProcessor<T> processor) throws IOException {
      URLConnection connection;
      try {
        connection = URI.create(url).toURL().openConnection();
      }
      catch (IllegalArgumentException e) {
        throw new MalformedURLException(url + ": " + e.getMessage());
      }
      connection.setConnectTimeout(10_000);
      connection.setReadTimeout(60_000);
      if (accept != null) connection.setRequestProperty("Accept", accept);
      if (tuner != null) tuner.tune(connection);
      try {
        return processor.process(new Request() {
          @Override
          public URLConnection getConnection() {
            return connection;
          }

          @Override
          public InputStream getInputStream() throws IOException {
            if (connection instanceof HttpURLConnection http && http.getResponseCode() >= 400) {
              throw new IOException("Request failed with status " + http.getResponseCode() + ": " + url);
            }
            return connection.getInputStream();
          }

          @Override
          public String readString() throws IOException {
            try (InputStream in = getInputStream()) {
              return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
          }
        });
      }
      finally {
        if (connection instanceof HttpURLConnection http) http.disconnect();
      }
    }

    public String readString() throws IOException {
      return connect(Request::readString);
    }

    public File saveToFile(File file, ProgressIndicator indicator) throws IOException {
      return connect(request -> {
        File parent = file.getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        boolean done = false;
        try (InputStream in = request.getInputStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
          byte[] buffer = new byte[64 * 1024];
          int read;
          while ((read = in.read(buffer)) >= 0) {
            if (indicator != null) indicator.checkCanceled();
            out.write(buffer, 0, read);
          }
          done = true;
        }
        finally {
          if (!done) Files.deleteIfExists(file.toPath());
        }
        return file;
      });
    }
  }
}
