/*
 * Performs HTTP GET and POST through the platform connection framework, either straight to the
 * target host or via AppConfig.proxyHost with the real host in an X-Online-Host header. The first
 * sendRequest starts two probe threads, and the first openStream starts a TimeoutThread. Each then
 * polls until initialized is set, which probeHost or probeRelay does on their first response,
 * choosing directConnection at the same time. sendRequest returns the whole body as bytes, while
 * openStream leaves a live stream with an optional Range. Relative URLs resolve against the host
 * and basePath left by the last absolute URL, and both request methods share the same connection
 * and inputStream fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class HttpClient
{
    /**
     * Host of the last absolute URL; later relative URLs reuse it, and proxied requests send it as
     * X-Online-Host.
     */
    public String host = "";
    private HttpConnection connection = null;
    private HttpConnection relayProbeConnection = null;
    private HttpConnection probeConnection = null;
    private InputStream inputStream = null;
    /**
     * Directory part of the last absolute path, such as "/a" for "/a/b"; relative URLs are
     * appended to it.
     */
    public String basePath = "";
    /**
     * It is static, so it is shared by all clients: the first probe that gets a response sets it,
     * and requests wait on it.
     */
    public static boolean initialized = false;
    /**
     * Length reported for the last openStream response; it is -1 when the server gives none.
     */
    public long contentLength = 0L;
    /**
     * Full resource size: the number after the slash in Content-Range, or contentLength when that
     * header is absent.
     */
    public long totalLength = 0L;
    /**
     * True only during openStream's single retry of a short proxied reply, so the nested call
     * doesn't retry again.
     */
    private boolean askedAgain = false;

    /**
     * Sends a GET straight to the service host. Any response code, even an error status, counts as
     * reachable and, if no mode is set yet, selects direct connections and signals network
     * readiness.
     */
    public final void probeHost() {
        try {
            probeConnection = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(ServiceClient.serverHost).toString(), Connector.READ_WRITE, true);
            probeConnection.setRequestMethod("GET");
            probeConnection.getResponseCode();

            if (!initialized) {
                AppConfig.directConnection = true;
                initialized = true;
                AppConfig.onNetworkReady();
            }

            probeConnection.close();
            probeConnection = null;
        } catch (Exception e) {
            // When open itself threw, the field is still null and this close fails; that failure
            // is ignored.
            try {
                probeConnection.close();
            } catch (Exception closeError) {
                // ignored
            }

            probeConnection = null;
        }
    }

    /**
     * Runs the same check against the proxy root with the target host in X-Online-Host; if it
     * answers first, requests go through the proxy.
     */
    public final void probeRelay() {
        try {
            relayProbeConnection = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(AppConfig.proxyHost).append("/").toString(), Connector.READ_WRITE, true);
            relayProbeConnection.setRequestProperty("X-Online-Host", host);
            relayProbeConnection.setRequestMethod("GET");
            relayProbeConnection.getResponseCode();
            if (!initialized) {
                initialized = true;
                AppConfig.directConnection = false;
                AppConfig.onNetworkReady();
            }

            relayProbeConnection.close();
            relayProbeConnection = null;
        } catch (Exception e) {
            try {
                relayProbeConnection.close();
            } catch (Exception closeError) {
                // ignored
            }

            relayProbeConnection = null;
        }
    }

    public final byte[] request(String url, byte[] body, boolean post) {
        // Yields null without touching the network when the app is offline.
        return AppConfig.isOnline() ? this.sendRequest(url, body, post) : null;
    }

    /**
     * Returns the full body. It returns null for a rejected status or when a known length was
     * declared but no bytes were read.
     */
    public final byte[] sendRequest(String url, byte[] body, boolean post) {
        (new StringBuffer()).append("request:").append(url).toString();
        // Start the background threads once and wait until the connection mode is known
        if (!AppConfig.probeStarted) {
            if (!AppConfig.probeStarted) {
                AppConfig.probeStarted = true;
                (new HostProbeThread(this)).start();
                (new RelayProbeThread(this)).start();
            }

            // Polls in 100 ms steps until a probe sets initialized, at which point
            // directConnection is known.
            while (!initialized) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    // empty
                }
            }
        }

        byte[] data = null;
        url = url.trim();
        String path;
        if (url.startsWith("http://") && url.indexOf("/", 7) < 0) {
            url = url + "/";
        }
        if (url.startsWith("http://")) {
            this.host = url.substring(7, url.indexOf("/", 7));
            path = url.substring(url.indexOf("/", 7), url.length());
            this.basePath = path.substring(0, path.lastIndexOf('/'));
        } else if (url.startsWith("/")) {
            path = (new StringBuffer()).append(this.basePath).append(url).toString();
        } else {
            path = (new StringBuffer()).append(this.basePath).append("/").append(url).toString();
        }

        try {
            // Without a direct connection the request goes through the proxy with the real host in a header
            if (AppConfig.directConnection) {
                this.connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(this.host).append(path).toString());
            } else {
                this.connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(AppConfig.proxyHost).append(path).toString());
                this.connection.setRequestProperty("X-Online-Host", this.host);
            }

            this.connection.setRequestProperty("X-SentTime", new StringBuffer().append("player_ja_").append(System.currentTimeMillis()).toString());
            this.connection.setRequestProperty("User-Agent", AppConfig.userAgent);
            // Only gzip is advertised; the bytes read here are returned as received, with no
            // decompression.
            this.connection.setRequestProperty("Accept-Encoding", "gzip");
            // For POST the body is written before the status is read; a null body makes write
            // throw and ends in the catch below.
            if (post) {
                this.connection.setRequestMethod("POST");
                OutputStream output = this.connection.openOutputStream();
                output.write(body);
                output.close();
            } else {
                this.connection.setRequestMethod("GET");
            }

            int responseCode = this.connection.getResponseCode();
            String responseMessage = this.connection.getResponseMessage();
            // Redirects are a 301, or a 302 whose reason phrase is not "Found". They are followed
            // by calling this method again with the Location header, keeping the body and method.
            // A 302 "Found" is read like a 200.
            if (responseCode == 302 && !responseMessage.toLowerCase().equals("found") || responseCode == 301) {
                url = this.connection.getHeaderField("Location");
                this.connection.close();
                this.connection = null;
                return this.sendRequest(url, body, post);
            }

            // Any status other than 200, 302 "Found" or 301 closes the connection and yields null.
            if (responseCode != 200 && (responseCode != 302 || !responseMessage.toLowerCase().equals("found")) && responseCode != 301) {
                this.connection.close();
                this.connection = null;
                return null;
            }

            this.inputStream = this.connection.openInputStream();
            // getLength is -1 when unknown. That counts as 0, which falls through to the byte-wise
            // loop, and it reads to the end of the stream.
            int length = (int)this.connection.getLength();
            if (length < 0) {
                length = 0;
            }

            if (length > 0) {
                int total = 0;
                data = new byte[length];

                // Reads until the declared length is filled or the stream ends; Math.max keeps the
                // final -1 from reducing the total. If 5000 bytes are declared but only 3000
                // arrive, total is 3000 and the array is trimmed to 3000 bytes.
                for(int read = 0; total != length && read != -1; total += Math.max(read, 0)) {
                    read = this.inputStream.read(data, total, length - total);
                }

                byte[] full;
                if (total < length) {
                    if (total == 0) {
                        data = null;
                    } else {
                        full = data;
                        data = new byte[total];
                        System.arraycopy(full, 0, data, 0, total);
                    }
                }
            } else {
                // Unknown length: read byte by byte into 1024-byte chunks
                int total = 0;
                int position = 0;
                byte[] chunk = new byte[1024];
                Vector chunks = new Vector();
                int read;

                while((read = this.inputStream.read()) >= 0) {
                    chunk[position] = (byte)read;
                    ++position;
                    ++total;
                    if (position >= 1024) {
                        position = 0;
                        chunks.addElement(chunk);
                        chunk = new byte[1024];
                    }
                }

                // A partly filled last chunk is kept; the copy below takes only its used bytes.
                if (position != 0) {
                    chunks.addElement(chunk);
                }

                data = new byte[total];
                for(int i = 0; i < chunks.size(); ++i) {
                    // i << 10 is i * 1024. With total 2500, chunk 0 copies 1024 bytes to offset 0,
                    // chunk 1 copies 1024 to 1024, and chunk 2 copies 452 to 2048. An empty body
                    // gives a zero-length array, not null.
                    System.arraycopy(chunks.elementAt(i), 0, data, i << 10, total - (i << 10) > 1024 ? 1024 : total - (i << 10));
                }
            }

            this.inputStream.close();
            this.inputStream = null;
            this.connection.close();
            this.connection = null;
            // Only proxied GETs are checked for a WML refresh page; path is passed so an absolute
            // refresh target can reset basePath.
            if (!post && !AppConfig.directConnection) {
                data = this.refreshRedirect(data, path);
            }
        } catch (Exception e) {
            (new StringBuffer()).append("getHttp:").append(e).toString();
            // closeConnections releases the stream and the connection; the finally block still
            // closes a connection left open on any path.
            this.closeConnections();
        } finally {
            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (IOException e) {
                    // ignored
                }
                this.connection = null;
            }
        }

        return data;
    }

    /**
     * Opens a request and returns the response stream, which stays open along with the connection
     * until closeConnections. contentLength and totalLength describe this response, and a rejected
     * status yields null.
     */
    public final InputStream openStream(String url, byte[] body, boolean post, long rangeStart, long rangeEnd) {
        if (!AppConfig.probeStarted) {
            if (!AppConfig.probeStarted) {
                AppConfig.probeStarted = true;
                (new TimeoutThread(this)).start();
            }

            // Waits in 100 ms steps for initialized; this method starts only the TimeoutThread,
            // not the probe threads.
            while (!initialized) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    // empty
                }
            }
        }

        String path;
        if (url.startsWith("http://") && url.indexOf("/", 7) < 0) {
            url = url + "/";
        }
        if (url.startsWith("http://")) {
            this.host = url.substring(7, url.indexOf("/", 7));
            path = url.substring(url.indexOf("/", 7), url.length());
            this.basePath = path.substring(0, path.lastIndexOf('/'));
        } else if (url.startsWith("/")) {
            path = (new StringBuffer()).append(this.basePath).append(url).toString();
        } else {
            path = (new StringBuffer()).append(this.basePath).append("/").append(url).toString();
        }

        try {
            if (AppConfig.directConnection) {
                this.connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(this.host).append(path).toString());
            } else {
                this.connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(AppConfig.proxyHost).append(path).toString());
                this.connection.setRequestProperty("X-Online-Host", this.host);
            }

            this.connection.setRequestProperty("X-SentTime", new StringBuffer().append("player_ja_").append(System.currentTimeMillis()).toString());
            this.connection.setRequestProperty("User-Agent", AppConfig.userAgent);
            String range = "";
            // For the Range header, start 100 and end 199 give "bytes=100-199", start 100 and end
            // -1 give "bytes=100-", and a negative start sends no Range at all.
            if (rangeStart >= 0L) {
                range = new StringBuffer().append("bytes=").append(rangeStart).append("-").toString();
            }

            if (rangeEnd >= 0L && rangeStart >= 0L) {
                range = new StringBuffer().append(range).append("").append(rangeEnd).toString();
            }

            if (range.length() > 0) {
                this.connection.setRequestProperty("Range", range);
            }

            if (post) {
                this.connection.setRequestMethod("POST");
                OutputStream output = this.connection.openOutputStream();
                output.write(body);
                output.flush();
                output.close();
            } else {
                this.connection.setRequestMethod("GET");
            }

            int responseCode = this.connection.getResponseCode();
            String responseMessage = this.connection.getResponseMessage();
            // Uses the same redirect rule as sendRequest and keeps the range for the new location.
            if (responseCode == 302 && !responseMessage.toLowerCase().equals("found") || responseCode == 301) {
                url = this.connection.getHeaderField("Location");
                this.connection.close();
                this.connection = null;
                return this.openStream(url, body, post, rangeStart, rangeEnd);
            }

            // Accepted statuses are 200, 206 partial content and 302 "Found"; anything else closes
            // the connection and yields null.
            if (responseCode != 200 && responseCode != 206 && (responseCode != 302 || !responseMessage.toLowerCase().equals("found"))) {
                this.connection.close();
                this.connection = null;
                return null;
            }

            // A short reply through the proxy is an interstitial page; ask again, once
            if (!post && !AppConfig.directConnection && !this.askedAgain && this.connection.getLength() <= 2048L) {
                // An unknown length of -1 also passes the at-most-2048 test, so such replies are
                // requested again as well.
                this.connection.close();
                this.connection = null;
                this.askedAgain = true;
                InputStream stream = this.openStream(url, body, post, rangeStart, rangeEnd);
                // The flag is reset once the nested call returns, so a later call may retry once
                // more.
                this.askedAgain = false;
                return stream;
            }

            this.contentLength = this.connection.getLength();
            String contentRange = this.connection.getHeaderField("Content-Range");
            if (contentRange != null && contentRange.length() > 0) {
                try {
                    // "bytes 0-99/5000" gives 5000; a non-numeric tail such as "*" falls back to
                    // contentLength.
                    this.totalLength = Integer.parseInt(contentRange.substring(contentRange.indexOf('/') + 1, contentRange.length()));
                } catch (Exception e) {
                    this.totalLength = this.contentLength;
                }
            } else {
                this.totalLength = this.contentLength;
            }

            this.inputStream = this.connection.openInputStream();
        } catch (Exception e) {
            (new StringBuffer()).append("getStream:").append(e).toString();
        }

        return this.inputStream;
    }

    /**
     * Each close has its own try, so a failing stream close doesn't stop the connection close; a
     * field whose close threw keeps its reference.
     */
    public final void closeConnections() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (Exception e) {
            // ignored
        }

        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // Follows the target of a small WML page that redirects on "onenter"
    private byte[] refreshRedirect(byte[] data, String path) {
        // Only bodies of at most 1024 bytes that contain "onenter" are treated as refresh pages;
        // others come back unchanged.
        if (data.length > 1024) {
            return data;
        } else {
            try {
                String page = new String(data);
                if (page.indexOf("onenter") < 0) {
                    return data;
                } else {
                    int start = page.indexOf("<go href=");
                    if (start >= 0) {
                        // The offset 10 skips the nine characters of <go href= plus the opening
                        // quote, and the target runs to the next quote. For example, <go
                        // href="/x?a=1&amp;b=2"/> yields "/x?a=1&b=2" after unescaping.
                        page = page.substring(start + 10, page.length());
                        String target = page.substring(0, page.indexOf("\""));

                        // Turns every "&amp;" into "&".
                        while(target.indexOf("&amp;") >= 0) {
                            target = new StringBuffer().append(target.substring(0, target.indexOf("&amp;"))).append("&").append(target.substring(target.indexOf("&amp;") + 5, target.length())).toString();
                        }

                        String prefix;
                        if (target.indexOf("http://") >= 0) {
                            this.basePath = path.substring(0, path.lastIndexOf('/'));
                        } else {
                            target = new StringBuffer().append("http://").append(this.host).append(target).toString();
                        }

                        if (target.indexOf("/?") >= 0) {
                            prefix = target.substring(0, target.indexOf("/?"));
                            String suffix = target.substring(target.indexOf("/?") + 1, target.length());
                            target = new StringBuffer().append(prefix).append(suffix).toString();
                        }

                        if (!AppConfig.isOnline()) {
                            return null;
                        }

                        // Fetches the target through sendRequest, whose own proxied GET check can
                        // follow a further refresh page.
                        data = this.sendRequest(target, null, false);
                    }

                    return  data;
                }
            } catch (Exception e) {
                (new StringBuffer()).append("refresh::").append(e).toString();
                // Any failure while parsing or following returns data as it was passed in.
                return data;
            }
        }
    }

    /**
     * Sends text as an SMS to the number through the wireless messaging API; it returns true once
     * send returns and false on any exception.
     */
    public static boolean sendSms(String number, String text) {
        try {
            MessageConnection smsConnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(number).toString());
            TextMessage message = (TextMessage)smsConnection.newMessage("text");
            message.setPayloadText(text);
            smsConnection.send(message);
            smsConnection.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
