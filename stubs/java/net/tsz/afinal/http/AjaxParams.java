package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for afinal's {@code AjaxParams} (the afinal library is not served by any registry): the
 * file parts of a multipart request sent by {@link net.tsz.afinal.FinalHttp#post}.
 */
public class AjaxParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	/** The multipart/form-data body (one part per file, named by its key), used by FinalHttp. */
	public RequestBody getEntity() {
		if (fileParams.isEmpty()) {
			return RequestBody.create(null, new byte[0]);
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(
					MediaType.parse(type != null ? type : "application/octet-stream"), file));
		}
		return body.build();
	}
}
