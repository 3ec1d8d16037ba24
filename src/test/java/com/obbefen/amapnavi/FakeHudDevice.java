/*
 * Listens on a loopback port and serves one connection at a time, each carrying exactly one
 * command. answer reads an 8-byte command word and that command's payload, records it in commands
 * and writes the reply before the socket closes. files is the listing that LIST____ reports and
 * DELETE__ edits, uploads keeps uploaded bodies by name, and setting error makes LIST____ fail.
 */
package com.obbefen.amapnavi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HUD device's command port for tests, on 127.0.0.1: answers LIST____, P_LEFT__, P_RIGHT_,
 * DELETE__, LEFT_NOW#, RIGHTNOW# and UPLOAD__ as the app's clients expect, and records them.
 */
public class FakeHudDevice implements AutoCloseable {
    public final List<String> files = new CopyOnWriteArrayList<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public volatile String error;
    private final ServerSocket server;

    public FakeHudDevice(int port, String... files) throws IOException {
        this.files.addAll(List.of(files));
        // Port 0 picks a free port, which port() then reports; the thread is a daemon so it never
        // keeps the JVM alive.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "FakeHudDevice");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        // close makes accept throw and isClosed return true, which ends the loop.
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (IOException ignored) {
                // closed, or a client that went away
            }
        }
    }

    private void answer(DataInputStream in, OutputStream out) throws IOException {
        byte[] word = new byte[8];
        in.readFully(word);
        String command = new String(word, StandardCharsets.UTF_8);
        StringBuilder reply = new StringBuilder();
        // The listing is COUNT:n, one FILE: line per name, then END; when error is set, the reply
        // is a single ERROR: line instead.
        if (command.equals("LIST____")) {
            if (error != null) {
                reply.append("ERROR:").append(error).append('\n');
            } else {
                reply.append("COUNT:").append(files.size()).append('\n');
                for (String file : files) {
                    reply.append("FILE:").append(file).append('\n');
                }
                reply.append("END\n");
            }
        } else if (command.equals("UPLOAD__")) {
            // The upload payload is a little-endian 4-byte name length, the name, a little-endian
            // 8-byte body size, then the body. No reply is written, and the command is recorded as
            // UPLOAD__#name.
            ByteBuffer header = ByteBuffer.wrap(readFully(in, 4)).order(ByteOrder.LITTLE_ENDIAN);
            String name = new String(readFully(in, header.getInt()), StandardCharsets.UTF_8);
            long size = ByteBuffer.wrap(readFully(in, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
            uploads.put(name, readFully(in, (int) size));
            command += "#" + name;
        } else {
            // LEFT_NOW# and RIGHTNOW# end with '#'; the others carry "#name\n"
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                rest.write(b);
                // For LEFT_NOW and RIGHTNOW the read stops at '#' instead of waiting for a newline
                // or end of stream.
                if (command.endsWith("NOW") && b == '#') {
                    break;
                }
            }
            command += rest.toString(StandardCharsets.UTF_8);
            if (command.startsWith("DELETE__#")) {
                // For example, DELETE__#a.txt followed by a newline removes a.txt, the text after
                // the 9-character prefix.
                files.remove(command.substring(9));
            }
            reply.append("OK\n");
        }
        commands.add(command);
        out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static byte[] readFully(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
