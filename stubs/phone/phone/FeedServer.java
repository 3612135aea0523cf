// Stand-in for the Google spreadsheet list feeds named in the manifest: an HTTP server at the
// host and port of those URLs serving /feeds/list/<sheet> as an Atom list feed made from
// sheets/<sheet>.csv (stubs/data; first row the column names, one entry per further row).
package phone;

import android.content.Context;
import android.content.pm.PackageManager;

import au.com.bytecode.opencsv.CSVReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeedServer {
	static HttpServer _server;

	public static void start() throws Exception {
		if (_server != null) {
			return;
		}
		Context app = RuntimeEnvironment.getApplication();
		URL url = new URL(app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("com.sb.inviter.SPREADSHEET_VERSION_URL"));
		final String base = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
		_server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		_server.createContext(base, exchange -> {
			try {
				// Only the path picks the sheet: query parameters such as alt=json, which the real
				// list feeds honour, are ignored here, and the answer is always Atom.
				serve(exchange, exchange.getRequestURI().getPath().substring(base.length()));
			} finally {
				exchange.close();
			}
		});
		_server.start();
	}

	public static void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	static void serve(HttpExchange exchange, String sheet) throws IOException {
		InputStream in = sheet.matches("[a-z0-9-]+") ? FeedServer.class.getResourceAsStream("/sheets/" + sheet + ".csv") : null;
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		CSVReader reader = new CSVReader(new InputStreamReader(in, "UTF-8"));
		String[] columns = reader.readNext();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The feed and every entry carry the time of the request, where a real list feed gives the
		// sheet's and each row's last edit time.
		String updated = "<updated>" + f.format(new Date()) + "</updated>";
		String id = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gsx='http://schemas.google.com/spreadsheets/2006/extended'>");
		xml.append("<id>").append(escape(id)).append("</id>").append(updated)
				.append("<title type='text'>").append(sheet).append("</title>");
		String[] row;
		for (int n = 1; (row = reader.readNext()) != null; n++) {
			// As in a real list feed: title is the first cell, content the other cells, one gsx
			// element per column named by its header in lower case without other characters.
			StringBuilder content = new StringBuilder();
			StringBuilder cells = new StringBuilder();
			for (int i = 0; i < columns.length && i < row.length; i++) {
				String name = columns[i].toLowerCase().replaceAll("[^a-z0-9]", "");
				if (i > 0) {
					content.append(i > 1 ? ", " : "").append(name).append(": ").append(row[i]);
				}
				cells.append("<gsx:").append(name).append('>').append(escape(row[i])).append("</gsx:").append(name).append('>');
			}
			xml.append("<entry><id>").append(escape(id)).append('/').append(n).append("</id>").append(updated)
					.append("<title type='text'>").append(escape(row[0])).append("</title>")
					.append("<content type='text'>").append(escape(content.toString())).append("</content>")
					.append(cells).append("</entry>");
		}
		reader.close();
		xml.append("</feed>");
		byte[] body = xml.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
