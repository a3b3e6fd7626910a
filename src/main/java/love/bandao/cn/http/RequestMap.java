package love.bandao.cn.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields for a POST; any File turns the request into multipart/form-data.
 */
public class RequestMap {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public void put(String key, File file) {
		mFiles.put(key, file);
	}

	Map<String, String> getParams() {
		return mParams;
	}

	Map<String, File> getFiles() {
		return mFiles;
	}
}
