package stc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Runs signclient.jar as its users do, in a JVM of its own, since the program ends in System.exit.
class SignClientIT {
	static final String JAR = System.getProperty("signclient.jar");

	static String out;

	static int run(File dir, Map<String, String> env, String... args) throws Exception {
		String[] command = new String[args.length + 3];
		command[0] = "java";
		command[1] = "-jar";
		command[2] = JAR;
		System.arraycopy(args, 0, command, 3, args.length);
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	@Test
	void helpPrintsUsageAndSignsNothing() throws Exception {
		assertEquals(0, run(new File("."), Map.of(), "-runtype", "a", "-HeLp"));
		assertTrue(out.contains("[basic option]"), out);
		assertFalse(out.contains("signing : start"), out);
	}
}
