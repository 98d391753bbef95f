// Stand-in for the WebScanner client that Main starts as webscanner.jar (built to target/webscanner.jar):
// prints its argument, then sends WEBSCANNER_EXIT (0 when unset) to localhost:WEBSCANNER_PORT.

import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

public class WebScanner {

	public static void main(String[] args) throws Exception {
		System.out.println("WebScanner iniciado com: " + String.join(" ", args));
		String exit = System.getenv("WEBSCANNER_EXIT");
		int port = Integer.parseInt(System.getenv("WEBSCANNER_PORT"));
		//Main abre o socket logo depois de iniciar este processo: tenta por alguns segundos
		for (int tentativa = 1; ; tentativa++) {
			try (Socket socket = new Socket("localhost", port)) {
				new PrintWriter(socket.getOutputStream(), true).println(exit == null ? "0" : exit);
				return;
			} catch (ConnectException e) {
				if (tentativa == 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}
}
