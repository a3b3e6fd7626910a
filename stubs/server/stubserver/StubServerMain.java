// Launcher of the API server replacement: java stubserver.StubServerMain [port], port 8089 by default.
package stubserver;

public class StubServerMain {

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stub API server on port " + server.getPort() + "; use it as http.proxyHost=localhost http.proxyPort=" + server.getPort());
	}
}
