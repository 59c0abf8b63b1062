package ca.syrinex.qasida;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the update server behind QasidaAccueil.urlApi, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers a GET of .../maj.json with the file it is given
 * (stubs/maj.json in a start) and 404 for anything else. The app reaches it with its URL unchanged
 * once servirCommeProxy() sets the JVM's http.proxyHost and http.proxyPort to it.
 */
public class ServeurMaj {

	private final HttpServer serveur;

	public ServeurMaj(Path fichier) throws IOException {
		serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serveur.createContext("/", echange -> {
			int code = 404;
			byte[] corps = "introuvable".getBytes(StandardCharsets.UTF_8);
			if (echange.getRequestURI().getPath().endsWith("/maj.json") && Files.isReadable(fichier)) {
				code = 200;
				corps = Files.readAllBytes(fichier);
			}
			echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			echange.sendResponseHeaders(code, corps.length);
			try (OutputStream sortie = echange.getResponseBody()) {
				sortie.write(corps);
			}
		});
		serveur.start();
	}

	public void servirCommeProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + serveur.getAddress().getPort());
	}

	public void arreter() {
		serveur.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
