/**
 * Stand-in for Twitter's REST API 1.1 search (GET search/tweets.json), the one call the Twitter tab
 * makes through twitter4j. Point twitter4j at it with restBaseURL=http://127.0.0.1:PORT/1.1/. It
 * answers from a file of tweets, read again on every request, one tweet a line, tab-separated:
 *   created  name  screen_name  profile_image_url  latitude  longitude  text
 * "created" is an instant (2024-05-01T12:30:00Z) or an age before the request (-45s, -5m, -2h, -3d).
 * Blank lines and lines starting with # are skipped. It returns, in the file's order, the tweets
 * whose text holds q (ignoring case) and that lie within the geocode radius (Haversine, mi or km),
 * at most count (15 by default). The OAuth header is ignored.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ServidorTwitter {

	private static HttpServer servidor;

	/** java servidor.ServidorTwitter tweets.tsv 18089 */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("uso: java servidor.ServidorTwitter ARCHIVO_TWEETS PUERTO");
			System.exit(2);
		}
		int puerto = iniciar(args[0], Integer.parseInt(args[1]));
		System.out.println("ServidorTwitter en http://127.0.0.1:" + puerto + "/1.1/ con " + args[0]);
	}

	/** Starts serving the given file on 127.0.0.1 (port 0 picks a free one); returns the port. */
	public static synchronized int iniciar(String archivoTweets, int puerto) throws IOException {
		detener();
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", intercambio -> atender(intercambio, archivoTweets));
		servidor.start();
		return servidor.getAddress().getPort();
	}

	public static synchronized void detener() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
	}

	private static void atender(HttpExchange intercambio, String archivoTweets) throws IOException {
		int codigo = 200;
		String cuerpo;
		try {
			if (!intercambio.getRequestMethod().equals("GET")
					|| !intercambio.getRequestURI().getPath().endsWith("/search/tweets.json")) {
				codigo = 404;
				cuerpo = "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
			} else {
				cuerpo = buscar(parametros(intercambio.getRequestURI().getRawQuery()), archivoTweets);
			}
		} catch (Exception e) {
			codigo = e instanceof IOException ? 500 : 400;
			cuerpo = "{\"errors\":[{\"code\":" + (codigo == 500 ? 131 : 195) + ",\"message\":"
					+ cadena(String.valueOf(e)) + "}]}";
		}
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		intercambio.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}

	private static Map<String, String> parametros(String consulta) {
		Map<String, String> mapa = new HashMap<>();
		if (consulta != null)
			for (String par : consulta.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0)
					mapa.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
							URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		return mapa;
	}

	private static String buscar(Map<String, String> p, String archivoTweets) throws IOException {
		String q = p.get("q");
		if (q == null || q.trim().isEmpty())
			throw new IllegalArgumentException("Query parameters are missing.");
		String palabra = q.toLowerCase(Locale.ROOT);
		// geocode=lat,lng,radius followed by mi or km
		double[] centro = null;
		String geocode = p.get("geocode");
		if (geocode != null) {
			String[] g = geocode.split(",");
			String radio = g[2].trim().toLowerCase(Locale.ROOT);
			double km = radio.endsWith("km") ? 1 : radio.endsWith("mi") ? 1.609344 : Double.NaN;
			if (Double.isNaN(km))
				throw new IllegalArgumentException("Bad geocode: " + geocode);
			centro = new double[] { Double.parseDouble(g[0].trim()), Double.parseDouble(g[1].trim()),
					Double.parseDouble(radio.substring(0, radio.length() - 2)) * km };
		}
		// count is used as given, with no upper limit, unlike Twitter, which returns at most 100
		// tweets per page; a negative count never equals cuenta, so every match is returned.
		int maximo = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 15;
		boolean extendido = "extended".equals(p.get("tweet_mode"));
		long ahora = System.currentTimeMillis();

		StringBuilder estados = new StringBuilder();
		int cuenta = 0;
		long idMax = 0;
		int linea = 0;
		for (String renglon : Files.readAllLines(Paths.get(archivoTweets), StandardCharsets.UTF_8)) {
			linea++;
			if (renglon.trim().isEmpty() || renglon.startsWith("#"))
				continue;
			String[] c = renglon.split("\t", 7);
			if (c.length < 7)
				throw new IOException(archivoTweets + ":" + linea + ": se esperan 7 columnas");
			double lat = Double.parseDouble(c[4].trim()), lng = Double.parseDouble(c[5].trim());
			String texto = c[6];
			// q is matched as one plain substring of the text, so operators such as OR, quoted
			// phrases, from: or a leading minus are not parsed as Twitter parses them; since_id,
			// max_id, until, lang and result_type are never read, unlike Twitter, which applies
			// them.
			if (!texto.toLowerCase(Locale.ROOT).contains(palabra)
					|| (centro != null && distanciaKm(centro[0], centro[1], lat, lng) > centro[2]))
				continue;
			if (cuenta == maximo)
				break;
			// Ids follow the file's line order rather than creation time, unlike Twitter, whose
			// status ids grow with posting time.
			long id = 1000L + linea;  // the line number, stable between requests
			idMax = Math.max(idMax, id);
			Date creado = fecha(c[0].trim(), ahora);
			if (cuenta++ > 0)
				estados.append(',');
			estados.append(estado(id, creado, c[1], c[2], c[3].trim(), lat, lng, texto, extendido));
		}
		return "{\"statuses\":[" + estados + "],\"search_metadata\":{\"completed_in\":0.01,"
				+ "\"max_id\":" + idMax + ",\"max_id_str\":\"" + idMax + "\","
				+ "\"query\":" + cadena(URLEncoder.encode(q, StandardCharsets.UTF_8)) + ","
				+ "\"refresh_url\":" + cadena("?since_id=" + idMax + "&q="
						+ URLEncoder.encode(q, StandardCharsets.UTF_8) + "&include_entities=1") + ","
				+ "\"count\":" + maximo + ",\"since_id\":0,\"since_id_str\":\"0\"}}";
	}

	private static String estado(long id, Date creado, String nombre, String usuario, String imagen,
			double lat, double lng, String texto, boolean extendido) {
		String textoJson = extendido
				? "\"full_text\":" + cadena(texto) + ",\"display_text_range\":[0," + texto.codePointCount(0, texto.length()) + "]"
				: "\"text\":" + cadena(texto);
		long idUsuario = Math.abs((long) usuario.hashCode()) + 1;
		String imagenHttps = imagen.startsWith("http://") ? "https://" + imagen.substring(7) : imagen;
		String usuarioJson = "{\"id\":" + idUsuario + ",\"id_str\":\"" + idUsuario + "\","
				+ "\"name\":" + cadena(nombre) + ",\"screen_name\":" + cadena(usuario) + ","
				+ "\"location\":\"\",\"description\":\"\",\"url\":null,\"protected\":false,"
				+ "\"followers_count\":0,\"friends_count\":0,\"listed_count\":0,\"favourites_count\":0,"
				+ "\"statuses_count\":1,\"created_at\":" + cadena(formato(creado)) + ","
				+ "\"geo_enabled\":true,\"verified\":false,\"lang\":null,"
				+ "\"profile_image_url\":" + cadena(imagen) + ","
				+ "\"profile_image_url_https\":" + cadena(imagenHttps) + ","
				+ "\"default_profile_image\":false}";
		// Entities always come back empty, lang and iso_language_code are always "es", and retweet
		// and favorite counts are always zero, whatever the text holds, unlike Twitter, which
		// extracts hashtags, mentions and URLs from the text and detects its language.
		return "{\"created_at\":" + cadena(formato(creado)) + ",\"id\":" + id + ",\"id_str\":\"" + id + "\","
				+ textoJson + ",\"truncated\":false,"
				+ "\"entities\":{\"hashtags\":[],\"symbols\":[],\"user_mentions\":[],\"urls\":[]},"
				+ "\"metadata\":{\"iso_language_code\":\"es\",\"result_type\":\"recent\"},"
				+ "\"source\":\"<a href=\\\"http://127.0.0.1\\\" rel=\\\"nofollow\\\">ServidorTwitter</a>\","
				+ "\"in_reply_to_status_id\":null,\"in_reply_to_user_id\":null,"
				+ "\"in_reply_to_screen_name\":null,\"user\":" + usuarioJson + ","
				+ "\"geo\":{\"type\":\"Point\",\"coordinates\":[" + lat + "," + lng + "]},"
				+ "\"coordinates\":{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat + "]},"
				+ "\"place\":null,\"contributors\":null,\"is_quote_status\":false,"
				+ "\"retweet_count\":0,\"favorite_count\":0,\"favorited\":false,\"retweeted\":false,"
				+ "\"lang\":\"es\"}";
	}

	/** An instant, or an age before now such as -90s, -5m, -2h, -3d. */
	private static Date fecha(String valor, long ahora) {
		if (valor.startsWith("-")) {
			long n = Long.parseLong(valor.substring(1, valor.length() - 1));
			long unidad = "smhd".indexOf(valor.charAt(valor.length() - 1));
			if (unidad < 0)
				throw new IllegalArgumentException("Bad age: " + valor);
			long[] ms = { 1000L, 60_000L, 3_600_000L, 86_400_000L };
			return new Date(ahora - n * ms[(int) unidad]);
		}
		return Date.from(Instant.parse(valor));
	}

	/** Twitter's date format, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
	private static String formato(Date fecha) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(fecha);
	}

	private static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A JSON string literal. */
	private static String cadena(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (ch < 0x20 || ch == 0x2028 || ch == 0x2029)
					b.append(String.format("\\u%04x", (int) ch));
				else
					b.append(ch);
			}
		}
		return b.append('"').toString();
	}
}
