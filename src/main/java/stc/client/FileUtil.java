package stc.client;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	// An absolute path stays, a relative one is taken from userDir; "." and ".." are resolved.
	public static String getCanonicalPath(String path, String userDir) throws IOException {
		File file = new File(path);
		if(!file.isAbsolute()){
			file = new File(userDir + path);
		}
		return file.getCanonicalPath();
	}

	public static boolean isExists(String path){
		return new File(path).exists();
	}
}
