/*
 * Builds one multipart POST per call and sends it asynchronously through a single shared client.
 */
package app.upload;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import upload.UploadCallback;
import upload.ProgressRequestBody;

/**
 * Posts one file to a camera as a multipart form ("file" part). The body reports its progress to
 * the progress callback; the result goes to done on OkHttp's dispatcher thread.
 */
public final class FileUploader {
	/**
	 * One client is shared by every upload, so its connections and threads are reused. Writes and
	 * reads get 60 s each, longer than the 10 s connect limit, since a large body can stall for a
	 * while.
	 */
	public static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

	public static void upload(String url, UploadCallback progress, Callback done, File file) {
		// The file goes into the form as raw octet-stream content under its own name.
		RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		MultipartBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), fileBody)
				.build();
		Request request = new Request.Builder().url(url).post(new ProgressRequestBody(body, progress)).build();
		// enqueue returns at once; done runs later on OkHttp's thread, so it must not touch views
		// directly.
		client.newCall(request).enqueue(done);
	}
}
