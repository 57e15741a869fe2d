package stc.client;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class RegisteryListRead {
	private static final String triggerID = UUID.randomUUID().toString();

	public static String getDirFlag(){
		return File.separator;
	}

	// The environment variables, looked up by their names in upper case.
	public static Properties get(){
		Properties properties = new Properties();
		for(Map.Entry<String, String> env : System.getenv().entrySet()){
			properties.setProperty(env.getKey().toUpperCase(), env.getValue());
		}
		return properties;
	}

	// "ip": this machine's address; "macAddr": the hardware address of the interface that holds it, or "".
	public static String getAddress(String type) throws IOException {
		InetAddress addr = InetAddress.getLocalHost();
		if(type.equals("ip")){
			return addr.getHostAddress();
		}
		NetworkInterface network = NetworkInterface.getByInetAddress(addr);
		byte[] mac = network == null ? null : network.getHardwareAddress();
		StringBuilder sb = new StringBuilder();
		for(int i=0; mac != null && i<mac.length; i++){
			sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		}
		return sb.toString();
	}

	// The id of this run, sent with the sign request and every error report.
	public static String getTriggerID(){
		return triggerID;
	}
}
