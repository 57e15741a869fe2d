// Stand-in for the signing server that signclient talks to: it is not that server, only a small working
// replacement for tests and local tries, on loopback. JDK only; start it with
//   java stubs/SignServer.java CERTIFICATE_FILE MODEL[,MODEL...] [PORT]
// It accepts the certificate whose content equals CERTIFICATE_FILE, signs for the models named, listens on
// PORT (7001, the build's server path, by default), and prints one line for each request.
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignServer {
	static final String PAGES = "/STServer/webApp/Certificate/";
	static byte[] certificate;
	static List<String> models;
	static byte[] key = new byte[32];

	public static void main(String[] args) throws IOException {
		certificate = Files.readAllBytes(Path.of(args[0]));
		models = Arrays.asList(args[1].split(","));
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 7001;
		new SecureRandom().nextBytes(key);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalSocketAddress() + ", models " + models);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	static void handle(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			Map<String, String> headers = new LinkedHashMap<>();
			String[] lines = new String(readHead(in), StandardCharsets.ISO_8859_1).split("\r\n");
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String type = headers.getOrDefault("content-type", "");
			Map<String, byte[]> parts = parse(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0]);
			String page = lines[0].split(" ")[1];
			if (page.equals(PAGES + "SignCertificate/")) {
				sign(out, parts);
			} else if (page.equals(PAGES + "ClientError/")) {
				String errMsg = text(parts, "errMsg");
				String what = "ip=" + text(parts, "ip") + " triggerID=" + text(parts, "triggerID") + " errMsg=" + errMsg;
				answer(out, "ClientError", parts, what, 400, errMsg, new byte[0]);
			} else {
				answer(out, page, parts, "", 404, "Not Found", new byte[0]);
			}
		} catch (Exception e) {
			System.out.println("request failed: " + e);
		}
	}

	// Signs the input: the answer is the input followed by an HMAC-SHA256 of the input and the conf parts.
	static void sign(OutputStream out, Map<String, byte[]> parts) throws Exception {
		byte[] input = parts.getOrDefault("input", new byte[0]);
		if (!Arrays.equals(certificate, parts.get("certificateFile"))) {
			answer(out, "SignCertificate", parts, "user=" + text(parts, "user"), 403, "You do not have permission to sign", new byte[0]);
		} else if (!models.contains(text(parts, "model"))) {
			answer(out, "SignCertificate", parts, "model=" + text(parts, "model"), 404, "There is no model on signing server", new byte[0]);
		} else if (input.length == 0) {
			answer(out, "SignCertificate", parts, "empty input", 500, "SignTool Process exited with value 1", new byte[0]);
		} else {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(input);
			for (String conf : new String[] {"conf_str", "conf_bin", "conf_txt"}) {
				mac.update(parts.getOrDefault(conf, new byte[0]));
			}
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			signed.write(input);
			signed.write(mac.doFinal());
			answer(out, "SignCertificate", parts, "signed " + text(parts, "output"), 200, "OK", signed.toByteArray());
		}
	}

	// Prints the request's line (the page, the parts received with their sizes, what it answers), then answers.
	static void answer(OutputStream out, String page, Map<String, byte[]> parts, String what, int code, String reason, byte[] body)
			throws IOException {
		StringBuilder line = new StringBuilder(page);
		parts.forEach((name, value) -> line.append(' ').append(name).append('(').append(value.length).append(')'));
		System.out.println(line + " : " + what + " -> " + code + " " + reason);
		String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b, last = 0;
		while ((b = in.read()) != -1) {
			head.write(b);
			last = (last << 8) | b;
			if (last == 0x0D0A0D0A) {
				return Arrays.copyOf(head.toByteArray(), head.size() - 4);
			}
		}
		throw new IOException("connection closed in the request head");
	}

	// multipart/form-data: parts between "--boundary" lines, each with its headers, a blank line and the content.
	static Map<String, byte[]> parse(byte[] body, String boundary) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int start = indexOf(data, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length + 2;
			int end = indexOf(data, delimiter, from);
			if (end < 0) break;
			int blank = indexOf(data, "\r\n\r\n".getBytes(), from);
			String head = new String(data, from, blank - from, StandardCharsets.ISO_8859_1);
			int name = head.indexOf("name=\"") + 6;
			parts.put(head.substring(name, head.indexOf('"', name)), Arrays.copyOfRange(data, blank + 4, end));
			start = end;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) j++;
			if (j == pattern.length) return i;
		}
		return -1;
	}
}
