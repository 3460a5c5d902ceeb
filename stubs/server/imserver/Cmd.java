// Part of a small replacement of the app's IM server, for running and testing the app on this machine.
// One command of the app's text protocol, read from a stream or written as bytes:
//   NAME p1 p2\n  CmdID:1\n  Key:Value\n ...  [Content-Length:N\n]  \n  [N bytes of body]
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Cmd {
    private static final int MAX_LINE = 1 << 20;
    private static final long MAX_BODY = 256L << 20;

    final String name;
    final List<String> params = new ArrayList<>();
    private final List<String[]> props = new ArrayList<>();
    byte[] body = new byte[0];

    Cmd(String name, String... params) {
        this.name = name;
        this.params.addAll(List.of(params));
    }

    String param(int i) {
        return i < params.size() ? params.get(i) : "";
    }

    /** Appends a property; a null value is written as "null", as the client does. */
    Cmd prop(String key, Object value) {
        props.add(new String[] {key, String.valueOf(value)});
        return this;
    }

    /** Replaces the first property of this name (ignoring case), or appends it. */
    Cmd set(String key, Object value) {
        for (String[] p : props) {
            if (p[0].equalsIgnoreCase(key)) {
                p[1] = String.valueOf(value);
                return this;
            }
        }
        return prop(key, value);
    }

    /** The first property of this name, ignoring case, or "" (as IMCmd.getPropData). */
    String get(String key) {
        for (String[] p : props) {
            if (p[0].equalsIgnoreCase(key)) return p[1];
        }
        return "";
    }

    List<String> getAll(String key) {
        List<String> values = new ArrayList<>();
        for (String[] p : props) {
            if (p[0].equalsIgnoreCase(key)) values.add(p[1]);
        }
        return values;
    }

    List<String[]> props() {
        return props;
    }

    Cmd body(String text) {
        body = text.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    Cmd body(byte[] bytes) {
        body = bytes;
        return this;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A copy under another name, with the same params, properties and body. */
    Cmd renamed(String newName) {
        Cmd c = new Cmd(newName);
        c.params.addAll(params);
        for (String[] p : props) c.prop(p[0], p[1]);
        c.body = body;
        return c;
    }

    /** The command as the client's IMCmd.GetSendData writes it; Content-Length only with a body. */
    byte[] bytes() {
        StringBuilder head = new StringBuilder(name);
        for (String p : params) head.append(' ').append(p);
        head.append("\nCmdID:1\n");
        for (String[] p : props) {
            if (p[0].equalsIgnoreCase("CmdID") || p[0].equalsIgnoreCase("Content-Length")) continue;
            head.append(p[0]).append(':').append(p[1]).append('\n');
        }
        if (body.length > 0) head.append("Content-Length:").append(body.length).append('\n');
        head.append('\n');
        byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[h.length + body.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(body, 0, all, h.length, body.length);
        return all;
    }

    @Override
    public String toString() {
        return params.isEmpty() ? name : name + " " + String.join(" ", params);
    }

    /**
     * Reads one command as IMCmd.LoadData parses it: empty lines before the command line are
     * skipped, a property splits at the first ':' (value trimmed), the first empty line ends the
     * header, and the body is as long as the first Content-Length. Returns null at end of stream.
     * An HTTP request reads the same way (request line, "Name: value" headers).
     */
    static Cmd read(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) return null;
        } while (line.isEmpty());
        String[] words = line.trim().split(" +");
        Cmd cmd = new Cmd(words[0]);
        for (int i = 1; i < words.length; i++) cmd.params.add(words[i]);
        while (true) {
            line = readLine(in);
            if (line == null) throw new IOException("connection closed inside the header of " + cmd.name);
            if (line.isEmpty()) break;
            int colon = line.indexOf(':');
            if (colon >= 0) cmd.prop(line.substring(0, colon), line.substring(colon + 1).trim());
        }
        long length;
        try {
            length = Long.parseLong(cmd.get("Content-Length"));
        } catch (NumberFormatException e) {
            length = 0;
        }
        if (length > MAX_BODY) throw new IOException("body too large: " + length);
        if (length > 0) {
            cmd.body = in.readNBytes((int) length);
            if (cmd.body.length < length) throw new IOException("connection closed inside the body of " + cmd.name);
        }
        return cmd;
    }

    /** A line up to LF, without the LF and a CR before it; null at end of stream before any byte. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (line.size() >= MAX_LINE) throw new IOException("line too long");
            line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        byte[] bytes = line.toByteArray();
        int n = bytes.length;
        if (n > 0 && bytes[n - 1] == '\r') n--;
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }
}
