package schoolstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the school's web service, which can't be had here: a small local HTTP server that
 * answers every endpoint the app calls from its own data (stubs/data/*.json), in the forms the
 * app's screens read. It also stands in for the payment gateway, which answers unpaid unless a
 * test's own call (setPaymentsApproved) says otherwise. Listens on 127.0.0.1 only.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=schoolstub.SchoolServer -Dexec.args=8080
 */
public class SchoolServer {

	final HttpServer m_http;
	final School m_school;
	final List<Object> m_apis;

	SchoolServer(int nPort, File dataDir) throws IOException {
		m_school = new School(dataDir);
		m_apis = Arrays.asList(new LoginApi(m_school), new AttendanceApi(m_school), new CommunicationApi(m_school),
				new FeesApi(m_school), new FeedbackApi(m_school), new HomeworkApi(m_school), new PhotoApi(m_school),
				new MarkAttendanceApi(m_school), new CollegeApi(m_school), new LocationApi(m_school));
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
		m_http.createContext("/", this::handle);
		m_school.url = url();
	}

	/** Starts a server on the port (0: a free one) with fresh data from stubs/data. */
	public static SchoolServer start(int nPort) throws IOException {
		SchoolServer server = new SchoolServer(nPort, new File("stubs/data"));
		server.m_http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("School server stand-in at " + server.url());
	}

	/** The base URL the app's SettingURL takes, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + m_http.getAddress().getPort() + "/";
	}

	public void stop() {
		m_http.stop(0);
	}

	public School data() {
		return m_school;
	}

	/** The payment gateway's answer: unpaid unless a test says otherwise. */
	public void setPaymentsApproved(boolean bApproved) {
		m_school.paymentsApproved = bApproved;
	}

	void handle(HttpExchange exchange) throws IOException {
		Object answer;
		int nStatus = 200;
		try {
			Request request = new Request(exchange.getRequestURI().getRawPath(),
					exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
			answer = dispatch(request);
			if (answer == null) {
				nStatus = 404;
				answer = "Unknown endpoint " + request.name;
			}
		} catch (Exception e) {
			nStatus = 500;
			answer = e.toString();
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(nStatus, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Calls the public method named as the endpoint on the API class that has it: a String, or byte[] (a file). */
	Object dispatch(Request request) throws Exception {
		for (Object api : m_apis) {
			for (Method method : api.getClass().getMethods()) {
				if (method.getName().equals(request.name) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0] == Request.class) {
					try {
						synchronized (m_school) {
							return method.invoke(api, request);
						}
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
