// Stand-in for the firmware update server that the app never names (its address is the setting
// FirmwareUpdateWorker.updateServer), for runs and tests on this machine only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plain HTTP on 127.0.0.1, a free port.
 *
 * new UpdateServer(File releases): releases/<model>/<version>/ holds the firmware files of one
 * release (an optional notes.txt is its release notes). start() returns the port, url() is
 * "http://127.0.0.1:port/", stop().
 *
 * GET /firmware?model=M&version=V answers the newest release of M (highest version name) as
 * "key=value" lines: version, notes, url (packages/M_version.zip), size (of that zip in bytes);
 * 404 for an unknown model. GET /packages/M_version.zip serves the release zipped, its files in a
 * folder M_version/. Every check is kept in lastModel/lastVersion. While hold is set, a package
 * download sends its first half and waits for hold (at most 10 s) before the rest.
 */
public final class UpdateServer {
	public final File releases;
	public HttpServer server;
	public volatile String lastModel;
	public volatile String lastVersion;
	public volatile int checks;
	public volatile CountDownLatch hold;

	public UpdateServer(File releases) {
		this.releases = releases;
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/firmware", this::check);
		server.createContext("/packages/", this::download);
		server.start();
		return port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void check(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		checks++;
		lastModel = query.get("model");
		lastVersion = query.get("version");
		File release = newest(lastModel);
		if (release == null) {
			reply(ex, 404, "unknown model\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File notesFile = new File(release, "notes.txt");
		String notes = notesFile.isFile()
				? new String(Files.readAllBytes(notesFile.toPath()), StandardCharsets.UTF_8).trim().replace("\n", " ")
				: "";
		String name = lastModel + "_" + release.getName();
		String text = "version=" + release.getName() + "\n"
				+ "notes=" + notes + "\n"
				+ "url=packages/" + name + ".zip\n"
				+ "size=" + zip(release, name).length + "\n";
		reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/packages/".length());
		int cut = file.lastIndexOf('_');
		if (cut <= 0 || !file.endsWith(".zip")) {
			reply(ex, 404, new byte[0]);
			return;
		}
		String model = file.substring(0, cut);
		File release = new File(new File(releases, model), file.substring(cut + 1, file.length() - 4));
		if (!release.isDirectory()) {
			reply(ex, 404, new byte[0]);
			return;
		}
		byte[] bytes = zip(release, file.substring(0, file.length() - 4));
		CountDownLatch latch = hold;
		if (latch == null) {
			reply(ex, 200, bytes);
			return;
		}
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes, 0, bytes.length / 2);
			out.flush();
			latch.await(10, TimeUnit.SECONDS);
			out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private File newest(String model) {
		if (model == null || model.contains("/") || model.contains("..")) {
			return null;
		}
		File[] versions = new File(releases, model).listFiles(File::isDirectory);
		if (versions == null || versions.length == 0) {
			return null;
		}
		Arrays.sort(versions);
		return versions[versions.length - 1];
	}

	private static byte[] zip(File release, String folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			File[] files = release.listFiles(File::isFile);
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().equals("notes.txt")) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(folder + "/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
