/*
 * Supplies build-time settings (version, server path, FAQ and Q&A links) from the main attributes
 * of the manifest of the jar holding this class, loading them once and caching them for later
 * calls.
 */
package stc.client;

import java.io.IOException;
import java.net.JarURLConnection;
import java.util.jar.Attributes;

public class ManifestRead {
	private static Attributes attributes = null;

	// The settings are written into the manifest of signclient.jar by the build (pom.xml).
	private static String read(String name) throws IOException {
		if(attributes == null){
			JarURLConnection jar = (JarURLConnection) ManifestRead.class.getResource("ManifestRead.class").openConnection();
			attributes = jar.getManifest().getMainAttributes();
		}
		// An attribute that the manifest does not define gives null.
		return attributes.getValue(name);
	}

	public static String getVersion() throws IOException {
		return read("Implementation-Version");
	}

	public static String getServerPath() throws IOException {
		return read("Server-Path");
	}

	public static String getFAQUrl() throws IOException {
		return read("FAQ-Url");
	}

	public static String getQNAUrl() throws IOException {
		return read("QNA-Url");
	}
}
