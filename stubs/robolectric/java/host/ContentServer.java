package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Content server stand-in: answers on localhost from the files under stubs/robolectric/content,
 * for the game's pack server and the web services the code calls (Flurry rewards, SponsorPay
 * offers, the more-games feed, the Twitter API). It keeps every request it gets; a test may set
 * another answer for a path. twitter4j asks for its token over HTTPS only, so the same files are
 * served over HTTPS too, with the certificate the build makes, which the JVM is set to trust.
 */
public final class ContentServer
{
	public static final int PORT = 8642;
	public static final int HTTPS_PORT = 8643;
	public static final File ROOT = new File(System.getProperty("user.dir"), "stubs/robolectric/content");
	private static final File KEYSTORE = new File(System.getProperty("user.dir"), "target/content-server.p12");
	private static final char[] KEYSTORE_PASSWORD = "content-server".toCharArray();

	/** One request: method, path with query, and body. */
	public static final class Request
	{
		public final String method;
		public final String uri;
		public final String body;

		Request(String method, String uri, String body)
		{
			this.method = method;
			this.uri = uri;
			this.body = body;
		}
	}

	/**
	 * Tests that differ in their Robolectric configuration run in other class loaders of the same
	 * JVM, so the one server and its records live in the JVM's properties, in JDK types.
	 */
	private static final String SHARED = "host.ContentServer";
	private static final Properties jvm = System.getProperties();

	@SuppressWarnings("unchecked")
	private static synchronized Object[] shared()
	{
		Object[] state = (Object[]) jvm.get(SHARED);
		if (state == null)
		{
			state = new Object[] { null, null, Collections.synchronizedList(new ArrayList<String[]>()),
					Collections.synchronizedMap(new HashMap<String, byte[]>()) };
			jvm.put(SHARED, state);
		}
		return state;
	}

	@SuppressWarnings("unchecked")
	private static List<String[]> requestLog()
	{
		return (List<String[]>) shared()[2];
	}

	@SuppressWarnings("unchecked")
	private static Map<String, byte[]> answers()
	{
		return (Map<String, byte[]>) shared()[3];
	}

	private ContentServer()
	{
	}

	public static void start() throws Exception
	{
		System.setProperty("twitter4j.restBaseURL", "http://localhost:" + PORT + "/twitter/1.1/");
		System.setProperty("twitter4j.oauth.accessTokenURL", "https://localhost:" + HTTPS_PORT + "/twitter/oauth/access_token");
		Object[] state = shared();
		synchronized (state)
		{
			if (state[0] != null)
				return;
			InetAddress localhost = InetAddress.getByName("localhost");
			HttpServer server = HttpServer.create(new InetSocketAddress(localhost, PORT), 0);
			server.createContext("/", new FileHandler(requestLog(), answers()));
			server.start();
			state[0] = server;

			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYSTORE))
			{
				keys.load(in, KEYSTORE_PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEYSTORE_PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(localhost, HTTPS_PORT), 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
			httpsServer.createContext("/", new FileHandler(requestLog(), answers()));
			httpsServer.start();
			state[1] = httpsServer;
		}
	}

	/** Stops answering, as a server that is down. */
	public static void stop()
	{
		Object[] state = shared();
		synchronized (state)
		{
			if (state[0] == null)
				return;
			((HttpServer) state[0]).stop(0);
			((HttpServer) state[1]).stop(0);
			state[0] = null;
			state[1] = null;
		}
	}

	/** Answers the path with body instead of its file, until reset. */
	public static void answer(String path, String body)
	{
		answers().put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Forgets the requests and the answers that tests set. */
	public static void reset()
	{
		answers().clear();
		requestLog().clear();
	}

	public static List<Request> requests()
	{
		List<Request> requests = new ArrayList<Request>();
		synchronized (requestLog())
		{
			for (String[] request : requestLog())
				requests.add(new Request(request[0], request[1], request[2]));
		}
		return requests;
	}

	private static final class FileHandler implements HttpHandler
	{
		private final List<String[]> requests;
		private final Map<String, byte[]> answers;

		FileHandler(List<String[]> requests, Map<String, byte[]> answers)
		{
			this.requests = requests;
			this.answers = answers;
		}

		public void handle(HttpExchange exchange) throws IOException
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(), body.toString("UTF-8") });
			String path = exchange.getRequestURI().getPath();
			byte[] content = answers.get(path);
			File file = new File(ROOT, path);
			if (content == null && file.isFile() && file.getCanonicalPath().startsWith(ROOT.getCanonicalPath()))
				content = Files.readAllBytes(file.toPath());
			if (content == null)
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, content.length);
			if (!exchange.getRequestMethod().equals("HEAD"))
			{
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(content);
				}
			}
			exchange.close();
		}
	}
}
