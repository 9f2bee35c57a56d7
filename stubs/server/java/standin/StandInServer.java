// Stand-in for the app's settings, timetable and feedback servers, which can't be had here: a
// small HTTP server on 127.0.0.1:80 that serves from the files in stubs/server/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Serves, for the one location its settings file holds:
 * <ul>
 * <li>POST /getme2/localsettings.php?location=L&amp;schema_version=2 - the local settings XML,
 * or a &lt;msg&gt; for any other location;</li>
 * <li>GET /getme2/timetable.7z - the timetable archive, built at start from the SQL file;</li>
 * <li>POST /getme2/feedback.php - records each feedback's form fields.</li>
 * </ul>
 * The data folder is stubs/server/data under the working directory, or the system property
 * standin.data. Feedback is kept in memory and appended to target/standin-feedback.txt.
 * <p>
 * Robolectric loads test classes again in its sandbox class loader. Every public method therefore
 * hands over to this class as the system class loader holds it, so one server and one record
 * serve the whole JVM.
 */
public final class StandInServer
{
	public static final int PORT = 80;
	/** The host name the app's settings request uses; the archive is served under it too. */
	public static final String HOST = "settings.example";
	public static final String ARCHIVE_PATH = "/getme2/timetable.7z";
	public static final String ARCHIVE_URL = "http://" + HOST + ARCHIVE_PATH;

	/** The settings elements in the order they are sent. */
	private static final String[] ELEMENTS = { "location", "min_setup_time", "max_setup_time",
			"timetable_version", "timetable_address", "timetable_authority",
			"timetable_authority_address", "timetable_licence", "timetable_size", "schema_version",
			"lite_timetable_address", "lite_timetable_size" };

	/** This class in the system class loader, or null when this is that copy. */
	private static final Class<?> HOME = findHome();

	private static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<Map<String, String>>();
	private static boolean started;
	/** The running server, or null when none was started here. */
	private static HttpServer running;
	private static Properties settings;
	private static byte[] archive;
	/** The timetable_version to send instead of the data file's, or null. */
	private static volatile Integer timetableVersion;

	private StandInServer()
	{
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start()
	{
		if (HOME != null)
		{
			delegate("start");
			return;
		}
		if (started)
			return;
		HttpServer server;
		try
		{
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT), 0);
		}
		catch (BindException e)
		{
			System.out.println("Stand-in server: port " + PORT + " is already bound, using the server running there");
			started = true;
			return;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		try
		{
			File data = new File(System.getProperty("standin.data", "stubs/server/data")).getAbsoluteFile();
			settings = loadSettings(new File(data, "settings.properties"));
			// the entry is named as DataConstants.getDatabaseName(location) names the timetable DB
			String entryName = "getme2" + settings.getProperty("location").replace(" ", "") + ".db";
			archive = TimetableBuilder.build(new File(data, settings.getProperty("timetable_sql")), entryName);
		}
		catch (Exception e)
		{
			server.stop(0);
			throw new IllegalStateException("Stand-in server: cannot build its data", e);
		}
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
		// the dispatcher thread inherits its starter's daemon flag, so it keeps no JVM alive
		Thread starter = daemon(server::start);
		starter.start();
		try
		{
			starter.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		started = true;
		running = server;
		System.out.println("Stand-in server on 127.0.0.1:" + PORT + ", " + ARCHIVE_URL + " is " + archive.length + " bytes");
	}

	/** Stops the server, as when the app's servers can't be reached; start() starts it again. */
	public static synchronized void stop()
	{
		if (HOME != null)
		{
			delegate("stop");
			return;
		}
		if (running != null)
			running.stop(0);
		running = null;
		started = false;
	}

	/** The feedback received so far, oldest first: each one's form fields by name. */
	@SuppressWarnings("unchecked")
	public static synchronized List<Map<String, String>> feedback()
	{
		if (HOME != null)
			return (List<Map<String, String>>) delegate("feedback");
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(FEEDBACK));
	}

	/** Forgets the feedback received so far (the file keeps it). */
	public static synchronized void clearFeedback()
	{
		if (HOME != null)
			delegate("clearFeedback");
		else
			FEEDBACK.clear();
	}

	/** Makes the settings advertise this timetable_version instead of the data file's. */
	public static synchronized void setTimetableVersion(int version)
	{
		if (HOME != null)
			delegate("setTimetableVersion", version);
		else
			timetableVersion = version;
	}

	/** Goes back to the data file's timetable_version. */
	public static synchronized void resetTimetableVersion()
	{
		if (HOME != null)
			delegate("resetTimetableVersion");
		else
			timetableVersion = null;
	}

	/** The archive's size in bytes (the Content-Length of its download); starts the server. */
	public static synchronized int archiveSize()
	{
		if (HOME != null)
			return (Integer) delegate("archiveSize");
		start();
		return archive == null ? -1 : archive.length;
	}

	private static Thread daemon(Runnable task)
	{
		Thread thread = new Thread(task, "standin-server");
		thread.setDaemon(true);
		return thread;
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals("/getme2/localsettings.php") && method.equals("POST"))
			{
				String location = queryParams(ex.getRequestURI().getRawQuery()).get("location");
				send(ex, 200, "text/xml; charset=UTF-8", settingsXml(location).getBytes(StandardCharsets.UTF_8));
			}
			else if (path.equals(ARCHIVE_PATH) && method.equals("GET"))
			{
				send(ex, 200, "application/x-7z-compressed", archive);
			}
			else if (path.equals(ARCHIVE_PATH) && method.equals("HEAD"))
			{
				ex.getResponseHeaders().set("Content-Type", "application/x-7z-compressed");
				ex.getResponseHeaders().set("Content-Length", Integer.toString(archive.length));
				ex.sendResponseHeaders(200, -1);
			}
			else if (path.equals("/getme2/feedback.php") && method.equals("POST"))
			{
				record(queryParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (IOException e)
		{
			// the client went away (the app's size probe disconnects without reading)
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	/** The settings for the location held, or a message when it is another one. */
	private static String settingsXml(String location)
	{
		if (!settings.getProperty("location").equals(location))
		{
			String name = location == null ? "" : location.replaceAll("[^\\w .-]", "");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><localsettings><msg>" + name
					+ " is not supported yet</msg></localsettings>";
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String element : ELEMENTS)
			values.put(element, settings.getProperty(element));
		String size = Integer.toString((archive.length + 1023) / 1024);
		if (timetableVersion != null)
			values.put("timetable_version", timetableVersion.toString());
		values.put("timetable_address", ARCHIVE_URL);
		values.put("timetable_size", size);
		values.put("lite_timetable_address", ARCHIVE_URL);
		values.put("lite_timetable_size", size);

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><localsettings>");
		for (Map.Entry<String, String> value : values.entrySet())
			xml.append('<').append(value.getKey()).append('>').append(value.getValue())
					.append("</").append(value.getKey()).append('>');
		return xml.append("</localsettings>").toString();
	}

	/** Keeps one feedback's fields in memory and appends them to target/standin-feedback.txt. */
	private static void record(Map<String, String> fields)
	{
		FEEDBACK.add(Collections.unmodifiableMap(fields));
		File file = new File("target", "standin-feedback.txt").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true))
		{
			for (Map.Entry<String, String> field : fields.entrySet())
				out.write(field.getKey() + "=" + field.getValue().replace("\r", "\\r").replace("\n", "\\n") + "\n");
			out.write("\n");
		}
		catch (IOException e)
		{
			System.out.println("Stand-in server: cannot write " + file + ": " + e);
		}
	}

	/** Decodes name=value pairs joined by '&' (a query string or a form-urlencoded UTF-8 body). */
	private static Map<String, String> queryParams(String text)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty())
			return params;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Reads the settings file and checks that every value can go into the XML as it is. */
	private static Properties loadSettings(File file) throws IOException
	{
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			props.load(reader);
		}
		for (String name : props.stringPropertyNames())
		{
			String value = props.getProperty(name);
			if (!value.equals(value.trim()) || value.matches("(?s).*[&<>].*"))
				throw new IOException(file + ": " + name + " has surrounding spaces or one of & < >");
		}
		for (String required : new String[] { "location", "timetable_version", "timetable_sql" })
			if (props.getProperty(required) == null)
				throw new IOException(file + ": " + required + " is missing");
		Integer.parseInt(props.getProperty("timetable_version"));
		return props;
	}

	private static Class<?> findHome()
	{
		try
		{
			Class<?> home = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			return home == StandInServer.class ? null : home;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	private static Object delegate(String name, Object... args)
	{
		try
		{
			for (Method method : HOME.getMethods())
				if (method.getName().equals(name) && method.getParameterCount() == args.length)
					return method.invoke(null, args);
			throw new NoSuchMethodException(name);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
