package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for Android's https URLConnection where it differs from the JDK's: the Facebook SDK sets
 * chunked streaming mode on every connection, GETs and DELETEs too. Android then sends the request
 * without a body; the JDK refuses to read the answer ("cannot write to a URLConnection if
 * doOutput=false"). Installed as the JVM's https handler, this keeps the chunk size until a body is
 * written, and leaves everything else to the JDK's own connection.
 */
public final class AndroidHttps extends URLStreamHandler implements URLStreamHandlerFactory {

    private static URL sJdkBase;

    /** Installs the handler once per JVM; later calls (or another factory already set) do nothing. */
    public static synchronized void install() {
        if (sJdkBase != null) {
            return;
        }
        try {
            // made before the factory: URLs made against it keep the JDK's own https handler
            sJdkBase = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(new AndroidHttps());
        } catch (IOException | Error e) {
            // a factory is set already (e.g. by this class in an earlier Robolectric sandbox)
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new Conn(u, (HttpsURLConnection) new URL(sJdkBase, u.toExternalForm()).openConnection());
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return new Conn(u, (HttpsURLConnection) new URL(sJdkBase, u.toExternalForm()).openConnection(p));
    }

    private static final class Conn extends HttpsURLConnection {
        private final HttpsURLConnection d;
        private int mChunk = -1;

        Conn(URL u, HttpsURLConnection jdk) {
            super(u);
            d = jdk;
        }

        /**
         * Unlike the JDK connection, this only stores the size and checks nothing: the JDK throws
         * IllegalStateException when already connected or in fixed-length mode, and turns on
         * chunking with its default size for a size of 0 or less, while a size of -1 here means
         * unset and is dropped.
         */
        @Override public void setChunkedStreamingMode(int chunk) { mChunk = chunk; }

        @Override public OutputStream getOutputStream() throws IOException {
            if (mChunk != -1) {
                d.setChunkedStreamingMode(mChunk);
                // Cleared because getOutputStream connects the JDK connection, and a second
                // setChunkedStreamingMode on a connected JDK connection would throw
                // IllegalStateException.
                mChunk = -1;
            }
            return d.getOutputStream();
        }

        @Override public void setFixedLengthStreamingMode(int n) { d.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { d.setFixedLengthStreamingMode(n); }
        @Override public void connect() throws IOException { d.connect(); }
        @Override public void disconnect() { d.disconnect(); }
        @Override public boolean usingProxy() { return d.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return d.getInputStream(); }
        @Override public InputStream getErrorStream() { return d.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return d.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return d.getResponseMessage(); }
        @Override public void setRequestMethod(String m) throws java.net.ProtocolException { d.setRequestMethod(m); }
        @Override public String getRequestMethod() { return d.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { d.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { d.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return d.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return d.getRequestProperties(); }
        @Override public void setDoOutput(boolean b) { d.setDoOutput(b); }
        @Override public boolean getDoOutput() { return d.getDoOutput(); }
        @Override public void setDoInput(boolean b) { d.setDoInput(b); }
        @Override public boolean getDoInput() { return d.getDoInput(); }
        @Override public void setUseCaches(boolean b) { d.setUseCaches(b); }
        @Override public boolean getUseCaches() { return d.getUseCaches(); }
        @Override public void setInstanceFollowRedirects(boolean b) { d.setInstanceFollowRedirects(b); }
        @Override public boolean getInstanceFollowRedirects() { return d.getInstanceFollowRedirects(); }
        @Override public void setConnectTimeout(int ms) { d.setConnectTimeout(ms); }
        @Override public int getConnectTimeout() { return d.getConnectTimeout(); }
        @Override public void setReadTimeout(int ms) { d.setReadTimeout(ms); }
        @Override public int getReadTimeout() { return d.getReadTimeout(); }
        @Override public void setIfModifiedSince(long t) { d.setIfModifiedSince(t); }
        @Override public long getIfModifiedSince() { return d.getIfModifiedSince(); }
        @Override public String getHeaderField(String k) { return d.getHeaderField(k); }
        @Override public String getHeaderField(int n) { return d.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return d.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return d.getHeaderFields(); }
        @Override public long getHeaderFieldDate(String k, long def) { return d.getHeaderFieldDate(k, def); }
        @Override public int getHeaderFieldInt(String k, int def) { return d.getHeaderFieldInt(k, def); }
        @Override public long getHeaderFieldLong(String k, long def) { return d.getHeaderFieldLong(k, def); }
        @Override public String getContentType() { return d.getContentType(); }
        @Override public String getContentEncoding() { return d.getContentEncoding(); }
        @Override public int getContentLength() { return d.getContentLength(); }
        @Override public long getContentLengthLong() { return d.getContentLengthLong(); }
        @Override public long getDate() { return d.getDate(); }
        @Override public long getExpiration() { return d.getExpiration(); }
        @Override public long getLastModified() { return d.getLastModified(); }
        @Override public Object getContent() throws IOException { return d.getContent(); }
        @Override public String getCipherSuite() { return d.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return d.getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return d.getServerCertificates(); }
        @Override public Principal getPeerPrincipal() throws SSLPeerUnverifiedException { return d.getPeerPrincipal(); }
        @Override public Principal getLocalPrincipal() { return d.getLocalPrincipal(); }
        @Override public void setHostnameVerifier(HostnameVerifier v) { d.setHostnameVerifier(v); }
        @Override public HostnameVerifier getHostnameVerifier() { return d.getHostnameVerifier(); }
        @Override public void setSSLSocketFactory(SSLSocketFactory f) { d.setSSLSocketFactory(f); }
        @Override public SSLSocketFactory getSSLSocketFactory() { return d.getSSLSocketFactory(); }
        @Override public String toString() { return d.toString(); }
    }
}
