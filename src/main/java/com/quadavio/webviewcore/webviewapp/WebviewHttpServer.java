/*
 * Serves files from the app's assets over plain HTTP on the loopback address. startServer binds
 * once and starts a daemon accept thread; each connection gets its own thread that reads one
 * request, maps its path to an asset and writes a single reply before closing. The bound port is
 * published in the static field port, shared by every reader.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The local resource server: plain HTTP on 127.0.0.1 that serves the app's assets read-only, e.g.
 * GET http://127.0.0.1:port/webviewconfig.json. It listens on HG_DEFAULT_LOCAL_SERVER_PORT, or on
 * a free port when that one is taken; the page learns the port from getResServerPort or
 * window.HgGameJsBridgeConfig.
 */
public class WebviewHttpServer {

    /**
     * Holds the default port until startServer binds, then whatever port was really bound.
     */
    public static int port = Constants.HG_DEFAULT_LOCAL_SERVER_PORT;

    /**
     * Null until a bind succeeds; once set, later startServer calls do nothing.
     */
    private ServerSocket serverSocket;

    private WebviewHttpServer() {
    }

    public static WebviewHttpServer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void startServer() {
        // If both binds failed earlier, serverSocket is still null and this call tries again.
        if (serverSocket != null) {
            return;
        }
        Context context = WebViewSdk.getApplication();
        if (context == null) {
            ULog.e("start local http server failed: no context, call WebViewSdk.setContext first");
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            try {
                // Up to 50 connections may wait in the queue before being accepted.
                serverSocket = new ServerSocket(Constants.HG_DEFAULT_LOCAL_SERVER_PORT, 50, loopback);
            } catch (IOException e) {
                ULog.i("default local port taken, use a free one");
                // Port 0 lets the system choose any free port.
                serverSocket = new ServerSocket(0, 50, loopback);
            }
        } catch (IOException e) {
            ULog.e("start local http server exception: " + ThrowableExt.stackTraceToString(e));
            return;
        }
        // Reads the port actually bound, which differs from the default after the fallback.
        port = serverSocket.getLocalPort();
        ULog.i("local http server on port " + port);
        // The accept loop keeps its own reference to this socket.
        ServerSocket socket = serverSocket;
        Thread acceptThread = new Thread(() -> {
            // The loop ends only when the socket is closed; any other accept error is logged and
            // accepting goes on.
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    // One thread per connection, so a slow client does not hold up the next
                    // accept.
                    new Thread(() -> serve(context, client), "WebviewHttpServer-client").start();
                } catch (IOException e) {
                    ULog.e("local http server accept exception: " + e);
                }
            }
        }, "WebviewHttpServer");
        // A daemon thread does not keep the process's JVM alive by itself.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private static void serve(Context context, Socket client) {
        // Closing the socket after one reply matches the Connection: close header; each connection
        // serves exactly one request.
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // For example "GET /webviewconfig.json?v=2 HTTP/1.1"; null when the client closed
            // without sending anything.
            String requestLine = reader.readLine();
            // The headers are read to the blank line and not used.
            String header;
            while ((header = reader.readLine()) != null && !header.isEmpty()) {
            }
            OutputStream out = socket.getOutputStream();
            // An empty or missing request line gives fewer than two parts and a 400.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                reply(out, "400 Bad Request", "text/plain", new byte[0], true);
                return;
            }
            // HEAD gets the same status and headers as GET, but without the body.
            boolean isHead = "HEAD".equals(parts[0]);
            if (!"GET".equals(parts[0]) && !isHead) {
                reply(out, "405 Method Not Allowed", "text/plain", new byte[0], true);
                return;
            }
            String path = parts[1];
            int queryStart = path.indexOf('?');
            // The query is dropped, so "/webviewconfig.json?v=2" becomes "/webviewconfig.json".
            if (queryStart >= 0) {
                path = path.substring(0, queryStart);
            }
            // Decoding runs before the ".." check, so an encoded "%2E%2E" is caught as well;
            // URLDecoder also turns "+" into a space.
            path = URLDecoder.decode(path, "UTF-8");
            // Asset names are relative to the assets root, so every leading slash goes: "//a.js"
            // becomes "a.js".
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            // A path containing ".." anywhere gets a 404 without the assets being opened; a
            // missing asset also comes back null and gets a 404.
            byte[] body = path.contains("..") ? null : readAsset(context, path);
            if (body == null) {
                reply(out, "404 Not Found", "text/plain", new byte[0], true);
                return;
            }
            // The type is guessed from the file name, for example ".html" gives "text/html"; an
            // unknown extension is sent as application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(path);
            reply(out, "200 OK", contentType == null ? "application/octet-stream" : contentType, body, !isHead);
        } catch (IOException e) {
            ULog.e("local http server serve exception: " + e);
        }
    }

    /**
     * Reads the whole asset into memory in 8 KiB chunks; any IOException, including a missing
     * file, gives null.
     */
    private static byte[] readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Content-Length is always the body's length, so a HEAD reply reports the file size while
     * withBody keeps the bytes back.
     */
    private static void reply(OutputStream out, String status, String contentType, byte[] body, boolean withBody)
            throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                // Pages from their own origin fetch these resources.
                + "Access-Control-Allow-Origin: *\r\n"
                + "Connection: close\r\n\r\n";
        // Header lines are ASCII text; the body bytes are written unchanged.
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }

    /**
     * The holder class, and so the single server, is created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final WebviewHttpServer INSTANCE = new WebviewHttpServer();
    }
}
