// Stand-in for the Firebase Cloud Storage library (com.google.firebase:firebase-storage),
// written for this app's host: files kept in a local folder, served over HTTP on loopback.
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Keeps each object as a file in a local folder and serves download URLs from a loopback HTTP
 * server started on first need, unlike the library, which stores objects in a Cloud Storage bucket
 * reached over HTTPS.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;
    private static HttpServer server;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String url) {
        String prefix = downloadUrl("");
        if (url == null || !url.startsWith(prefix) || url.length() == prefix.length()) {
            throw new IllegalArgumentException("Not a download URL of this storage: " + url);
        }
        return new StorageReference(Uri.decode(url.substring(prefix.length())));
    }

    /**
     * Each object is one file of the folder, named by its whole path, so that a path may go on
     * below the name of another object, as in a bucket. The folder is the setting
     * firebase.storage.dir, by default firebase-storage in the temporary folder.
     */
    static File file(String path) {
        String dir = System.getProperty("firebase.storage.dir");
        File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new File(root, Uri.encode(path));
    }

    static String downloadUrl(String path) {
        return "http://127.0.0.1:" + port() + "/" + Uri.encode(path);
    }

    private static synchronized int port() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", FirebaseStorage::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "firebase-storage-http");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = file(Uri.decode(exchange.getRequestURI().getRawPath().substring(1)));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }
}
