/*
 * Stand-in for Tencent IM's message part (com.tencent.imsdk.v2), a cloud service that is not rebuilt
 * here: a picture or a voice file sent to a user. It keeps a copy of the file, serves it over
 * loopback (a JDK HTTP server on 127.0.0.1, any free port) under a URL that the sent message then
 * answers, and puts the message in the user's inbox beside the C2C texts. Callbacks come on the
 * main thread.
 */
package com.tencent.imsdk.v2;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class V2TIMMessageManager {
    /** The kept files, by the uuid in their URL. */
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    V2TIMMessageManager() {
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage message = new V2TIMMessage(UUID.randomUUID().toString(), null);
        message.mImageElem = new V2TIMImageElem(imagePath);
        return message;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage message = new V2TIMMessage(UUID.randomUUID().toString(), null);
        message.mSoundElem = new V2TIMSoundElem(soundPath);
        return message;
    }

    /** Sends a picture or voice message to a user; groups are not served here. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        if (receiver == null || receiver.isEmpty()) {
            V2TIMManager.post(() -> callback.onError(6017, "invalid user id"));
            return message.getMsgID();
        }
        String uuid = UUID.randomUUID().toString();
        String url;
        try {
            url = keep(uuid, message.mImageElem != null ? message.mImageElem.mPath : message.mSoundElem.mPath);
        } catch (IOException e) {
            V2TIMManager.post(() -> callback.onError(6004, "file not readable: " + e.getMessage()));
            return message.getMsgID();
        }
        if (message.mImageElem != null) {
            message.mImageElem.mImages.add(new V2TIMImageElem.V2TIMImage(uuid, url));
        } else {
            message.mSoundElem.mUUID = uuid;
            message.mSoundElem.mUrl = url;
        }
        V2TIMManager.getInstance().mC2CMessages.computeIfAbsent(receiver, k -> new ArrayList<>()).add(message);
        V2TIMManager.post(() -> {
            callback.onProgress(100);
            callback.onSuccess(message);
        });
        return message.getMsgID();
    }

    /** Keeps a copy of the file and answers its URL, starting the file server on first use. */
    private static synchronized String keep(String uuid, String path) throws IOException {
        sFiles.put(uuid, Files.readAllBytes(new File(path).toPath()));
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", exchange -> {
                byte[] body = sFiles.get(exchange.getRequestURI().getPath().substring(1));
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/" + uuid;
    }
}
