/*
 * Drives signclient.jar end to end against a local signing server, checking exit codes, printed
 * output, written files and the server's request log. Class setup writes fixtures into one shared
 * temporary directory and starts the server. Each test launches the client through run or sign,
 * and reads what the client sent through serverLine.
 */
package stc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs signclient.jar as its users do, in a JVM of its own, since the program ends in System.exit,
// against the signing server's stand-in (stubs/SignServer.java) at the build's server path.
class SignClientIT {
	static final String JAR = System.getProperty("signclient.jar");
	static final byte[] INPUT = "unsigned binary".getBytes(StandardCharsets.UTF_8);

	/**
	 * Static, so one directory serves every test; it is also each client run's working directory,
	 * so relative option paths resolve inside it.
	 */
	@TempDir
	static Path dir;
	static Path serverLog;
	static Process server;
	static Map<String, String> certEnv;
	static String out;

	@BeforeAll
	static void startServer() throws Exception {
		// The server accepts only cert.txt, so other.txt is refused; empty.bin triggers the
		// server's 500, and conf.bin (3 bytes) and conf.txt (5 bytes) give the sizes checked in
		// its log.
		Files.write(dir.resolve("cert.txt"), "certificate of signer".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("other.txt"), "certificate of nobody".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("in.bin"), INPUT);
		Files.write(dir.resolve("empty.bin"), new byte[0]);
		Files.write(dir.resolve("conf.bin"), new byte[] {1, 2, 3});
		Files.write(dir.resolve("conf.txt"), "KEY=1".getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(dir.resolve("sub"));
		certEnv = Map.of("CERTIFICATE", dir.resolve("cert.txt").toString());
		serverLog = dir.resolve("server.log");
		// Runs the server's single source file directly, accepting only MODEL-A on its default
		// port, with all its output in server.log.
		server = new ProcessBuilder("java", new File("stubs/SignServer.java").getAbsolutePath(), dir.resolve("cert.txt").toString(), "MODEL-A")
				.redirectErrorStream(true).redirectOutput(serverLog.toFile()).start();
		// Polls every 100 ms for up to about 60 seconds, stopping early if the server exits or
		// logs its listening line; the assertion then fails showing the log.
		for (int i = 0; i < 600 && server.isAlive() && !Files.readString(serverLog).contains("listening"); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(serverLog).contains("listening"), Files.readString(serverLog));
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	static int run(Map<String, String> env, String... args) throws Exception {
		String[] command = new String[args.length + 3];
		command[0] = "java";
		command[1] = "-jar";
		command[2] = JAR;
		System.arraycopy(args, 0, command, 3, args.length);
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		// The inherited USER and CERTIFICATE are dropped so only the test's map decides where the
		// client finds its certificate.
		pb.environment().remove("USER");
		pb.environment().remove("CERTIFICATE");
		pb.environment().putAll(env);
		Process p = pb.start();
		// Output is read fully before waitFor so the client cannot block on a full pipe; it stays
		// in out for the test's assertions.
		out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	static int sign(Map<String, String> env, String model, String input, String output) throws Exception {
		return run(env, "-runtype", "ss", "-model", model, "-input", input, "-output", output);
	}

	// The stand-in's line for the request whose line holds marker.
	static String serverLine(String marker) throws Exception {
		// The log grows across all tests, so reduce keeps the last matching line, the latest
		// request, or gives an empty string when none matches.
		return Files.readAllLines(serverLog).stream().filter(l -> l.contains(marker)).reduce("", (a, b) -> b);
	}

	@Test
	void helpPrintsUsageAndSignsNothing() throws Exception {
		// The mixed-case -HeLp expects the option to match regardless of case.
		assertEquals(0, run(certEnv, "-runtype", "a", "-HeLp"));
		assertTrue(out.contains("[basic option]"), out);
		assertFalse(out.contains("signing : start"), out);
	}

	@Test
	void signsRelativePathsWithExtendedConfig() throws Exception {
		// sub/../ checks resolution against the working directory; SW_ID=0x0002 is 12 bytes, hence
		// conf_str(12) in the server line.
		assertEquals(0, run(certEnv, "-runtype", "ss", "-model", "MODEL-A", "-input", "sub/../in.bin", "-output", "sub/../signed.bin",
				"-conf_str", "SW_ID=0x0002", "-conf_bin", "conf.bin", "-conf_txt", "conf.txt", "-st", "local"));
		assertTrue(out.contains("signing : signing completed") && out.contains("signing : end : "), out);
		byte[] signed = Files.readAllBytes(dir.resolve("signed.bin"));
		assertTrue(signed.length > INPUT.length && Arrays.equals(INPUT, Arrays.copyOf(signed, INPUT.length)));
		String line = serverLine("signed signed.bin");
		assertTrue(line.contains("conf_str(12) conf_bin(3) conf_txt(5)"), line);
	}

	@Test
	void certificateFromUserHomeOrEnvironment() throws Exception {
		Path home = dir.resolve("home");
		Files.createDirectories(home.resolve(".sign"));
		// The client is expected to find HOME/.sign/<ip>_<USER>.txt; user(6) is the 6-byte name
		// signer as the server received it.
		Files.copy(dir.resolve("cert.txt"), home.resolve(".sign/" + InetAddress.getLocalHost().getHostAddress() + "_signer.txt"));
		assertEquals(0, sign(Map.of("USER", "signer", "HOME", home.toString()), "MODEL-A", "in.bin", "user.bin"));
		assertTrue(serverLine("signed user.bin").contains("user(6)"), serverLine("signed user.bin"));

		// Exit code 3 covers both a certificate path that does not exist and no certificate source
		// at all.
		assertEquals(3, sign(Map.of("CERTIFICATE", "none.txt"), "MODEL-A", "in.bin", "x.bin"));
		assertTrue(out.contains("none.txt: There is no certificate file!!"), out);
		assertEquals(3, sign(Map.of(), "MODEL-A", "in.bin", "x.bin"));
		assertTrue(out.contains("is not registered certificate"), out);
	}

	@Test
	void errorsAreReportedToTheServer() throws Exception {
		// A missing option value exits with 2; the message returns as the reason phrase of the
		// server's 400 for the ClientError page, and usage is printed.
		assertEquals(2, run(certEnv, "-model", "MODEL-A", "-runtype"));
		assertTrue(out.contains("error : HTTP/1.1 400 There is no  runtype") && out.contains("[basic option]"), out);
		assertTrue(out.contains("[error info] IP : "), out);

		assertEquals(2, run(certEnv, "-runtype", "ss", "-foo", "x"));
		assertTrue(out.contains("error : HTTP/1.1 400 Check option names : -foo") && out.contains("[basic option]"), out);
		assertTrue(serverLine("errMsg=Check option names : -foo").contains("triggerID="), Files.readString(serverLog));

		assertEquals(2, sign(certEnv, "MODEL-A", "nothing.bin", "x.bin"));
		assertTrue(out.contains("error : HTTP/1.1 400 There is no input binary"), out);
		assertFalse(out.contains("[basic option]"), out);

		assertEquals(2, run(certEnv, "-runtype", "ss", "-model", "MODEL-A", "-input", "in.bin", "-output", "x.bin", "-conf_bin", "none.bin"));
		assertTrue(out.contains("error : HTTP/1.1 400 There is no config binary file!!"), out);
	}

	@Test
	void serverRefusalsEndTheRun() throws Exception {
		// Server answers 403 and 404 give exit 4, while its 500 gives exit 1 and leaves no output
		// file.
		assertEquals(4, sign(Map.of("CERTIFICATE", dir.resolve("other.txt").toString()), "MODEL-A", "in.bin", "x.bin"));
		assertTrue(out.contains("have permission"), out);
		assertEquals(4, sign(certEnv, "MODEL-B", "in.bin", "x.bin"));
		assertTrue(out.contains("no model on signing"), out);
		assertEquals(1, sign(certEnv, "MODEL-A", "empty.bin", "x.bin"));
		assertTrue(out.contains("SignTool was terminated abnormally"), out);
		assertFalse(Files.exists(dir.resolve("x.bin")));
	}

	@Test
	void debugPrintsMachineFacts() throws Exception {
		assertEquals(0, run(certEnv, "-runtype", "ss", "-model", "MODEL-A", "-input", "in.bin", "-output", "debug.bin", "-debug"));
		assertTrue(out.contains("[debug mode] ip : " + InetAddress.getLocalHost().getHostAddress()), out);
		assertTrue(out.contains("[debug mode] HOME : ") && out.contains("[debug mode] PWD : "), out);
	}

	@Test
	void versionComesFromTheManifest() throws Exception {
		// The exit code is ignored; the version line is expected even with incomplete options.
		run(certEnv, "-runtype", "ss");
		assertTrue(out.contains("signing : client version : " + System.getProperty("signclient.version")), out);
	}
}
