/*
 * Stand-in for the ticket server that HttpSource asks (https://tickets.example/api/ticket/v0/tickets.xml),
 * which no machine here reaches. It serves the tickets of a data file, read anew for each request, as
 * the XML that XmlHandler reads, over HTTPS on 127.0.0.1:443 with the certificate in stubs/tickets.jks.
 * The data file has one ticket a line: hash,msisdn,typ,valid_from,valid_to (dates as dd.MM.yyyy HH:mm).
 * Run from the project root: java stubs/ticketserver/TicketServer.java stubs/tickets.csv
 */
package ticketserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TicketServer {

	private static final char[] PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;

	public TicketServer(Path tickets) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs", "tickets.jks"))) {
			store.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/ticket/v0/tickets.xml", exchange -> {
			byte[] body = toXml(tickets).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private static String toXml(Path tickets) throws java.io.IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<response><result>OK</result><message></message><tickets>");
		for (String line : Files.readAllLines(tickets, StandardCharsets.UTF_8)) {
			String[] parts = line.split(",");
			if (parts.length != 5) continue;
			xml.append("<ticket><msisdn>").append(parts[1]).append("</msisdn><hash>").append(parts[0])
					.append("</hash><typ>").append(parts[2]).append("</typ><valid_from>").append(parts[3])
					.append("</valid_from><valid_to>").append(parts[4]).append("</valid_to></ticket>");
		}
		return xml.append("</tickets></response>").toString();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new TicketServer(Paths.get(args[0])).start();
		System.out.println("Serving " + args[0] + " at https://127.0.0.1:443/api/ticket/v0/tickets.xml");
	}
}
