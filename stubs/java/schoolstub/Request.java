package schoolstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One call: the endpoint's name, the path segments after it, the query parameters and the body. */
public class Request {

	public final String name;
	/** Path segments after the name: "UploadImage/12.jpg/demo/PI" gives [12.jpg, demo, PI]. */
	public final List<String> segments = new ArrayList<String>();
	/** Query parameters; names are matched without regard to case, as callers spell them variously. */
	public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public final byte[] body;

	Request(String strPath, String strQuery, byte[] body) {
		String[] parts = strPath.replaceAll("^/+", "").split("/");
		name = SchoolServer.decode(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].isEmpty()) {
				segments.add(SchoolServer.decode(parts[i]));
			}
		}
		if (strQuery != null) {
			for (String pair : strQuery.split("&")) {
				int n = pair.indexOf('=');
				if (n > 0) {
					params.put(SchoolServer.decode(pair.substring(0, n)), SchoolServer.decode(pair.substring(n + 1)));
				}
			}
		}
		this.body = body;
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String strName) {
		String value = params.get(strName);
		return value == null ? "" : value;
	}
}
