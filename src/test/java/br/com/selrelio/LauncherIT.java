/*
 * Integration tests that run the packaged jar as its own java process in a fresh temp folder, with
 * the stubs folder first on PATH, and check its exit code and captured console output. Each test
 * calls iniciar, then terminou and saida; tearDown kills the process and its descendants. The
 * tests expect the launcher to exit with the WEBSCANNER_EXIT value, 42, that the child process
 * sends back over the port written into the properties.
 */
package br.com.selrelio;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** O jar empacotado num processo proprio, com os stand-ins de stubs/. */
public class LauncherIT {

	private Process launcher;
	private File saida;
	private int portaDebug;

	private void iniciar(String chaves, String passos, String... args) throws Exception {
		int porta = portaLivre();
		// portaLivre binds port 0 and releases it, yielding a number that is free at that moment
		// for the debug agent.
		portaDebug = portaLivre();
		Path pasta = Files.createTempDirectory("scanner update");
		for (String jar : new String[] {"scannerUpdate.jar", "webscanner.jar"}) {
			Files.copy(Path.of("target", jar), pasta.resolve(jar));
		}
		//as configuracoes do projeto, com as chaves de teste por ultimo, que prevalecem
		Files.write(pasta.resolve("scannerUpdate.properties"), (new String(Files.readAllBytes(Path.of("target/classes/scannerUpdate.properties")))
				+ "\n" + chaves + "\nporta=" + porta + "\nportaDebug=" + portaDebug + "\n").getBytes());
		// The temp folder comes first on the classpath, so its scannerUpdate.properties is the one
		// found as a resource; test-classes supplies ContingenciaDriver. With no passos, Main runs
		// directly and -Dpassos=null is passed.
		List<String> command = new ArrayList<>(Arrays.asList("java", "-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8",
				"-Dpassos=" + passos, "-cp", pasta + ":target/test-classes:" + pasta + "/scannerUpdate.jar:target/lib/*",
				passos == null ? "br.com.selrelio.Main" : "br.com.selrelio.ContingenciaDriver"));
		command.addAll(Arrays.asList(args));
		saida = File.createTempFile("launcher", ".log");
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(saida);
		// Any program the launcher starts by name is looked up in stubs first, and the two
		// WEBSCANNER variables are inherited by that child.
		builder.environment().put("PATH", new File("stubs").getAbsolutePath() + ":" + System.getenv("PATH"));
		builder.environment().put("WEBSCANNER_PORT", String.valueOf(porta));
		builder.environment().put("WEBSCANNER_EXIT", "42");
		launcher = builder.start();
	}

	private static int portaLivre() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private int terminou() throws Exception {
		// Waits up to 60 seconds; the assertion, active only under -ea, shows the log if the
		// process has not ended.
		assert launcher.waitFor(60, TimeUnit.SECONDS) : "launcher nao terminou: " + saida();
		return launcher.exitValue();
	}

	private String saida() throws Exception {
		return new String(Files.readAllBytes(saida.toPath()), StandardCharsets.UTF_8);
	}

	public void tearDown() {
		launcher.descendants().forEach(ProcessHandle::destroyForcibly);
		launcher.destroyForcibly();
	}

	public void testLancaScannerERetornaSeuCodigo() throws Exception {
		iniciar("", null, "https://scanner/?id=1");
		assert terminou() == 42 : saida();
		assert saida().contains("WebScanner iniciado com: https://scanner/?id=1") : saida();
	}

	public void testUrlLog4jInvalidaAindaLancaScanner() throws Exception {
		// The Java literal yields C:\\log 4j.xml in the file, which Properties reads as C:\log
		// 4j.xml; the scanner must still start with that value.
		iniciar("urlLog4j=C:\\\\log 4j.xml", null, "sem log");
		assert terminou() == 42 : saida();
	}

	public void testDebugScannerEsperaDepuradorNaPortaDebug() throws Exception {
		iniciar("debug=true", null, "depurar");
		// Polls the log every 100 ms, about 30 s at most, until the JVM prints its JDWP listening
		// line, so the connect below does not race the agent.
		for (int espera = 0; espera < 300 && !saida().contains("Listening for transport"); espera++) {
			Thread.sleep(100);
		}
		// The debugger sends the 14-byte ASCII JDWP-Handshake and the VM echoes it; the scanner
		// must not have printed anything yet, since suspend=y holds it.
		try (Socket depurador = new Socket("localhost", portaDebug)) {
			depurador.getOutputStream().write("JDWP-Handshake".getBytes(StandardCharsets.US_ASCII));
			byte[] resposta = new byte[14];
			new DataInputStream(depurador.getInputStream()).readFully(resposta);
			assert new String(resposta, StandardCharsets.US_ASCII).equals("JDWP-Handshake");
			assert !saida().contains("WebScanner iniciado") : "suspend=y: o scanner espera o depurador";
		}
		assert terminou() == 42 : saida();
		assert saida().contains("WebScanner iniciado com: depurar") : saida();
	}

	public void testContingenciaDigitoErradoDepoisCerto() throws Exception {
		// 12a34 should reach the agency field as 1234, whose modulo 11 digit is 3, so digit 4
		// brings a warning, OK dismisses it, and the retry with 3 starts the scanner with
		// agencySender=1234 appended.
		iniciar("", "Iniciar:12a34:4,OK,Iniciar:12a34:3", "https://scanner/?id=2", "-contingencia");
		assert terminou() == 42 : saida();
		assert saida().contains("aviso: Agência inválida") : saida();
		assert saida().contains("WebScanner iniciado com: https://scanner/?id=2&agencySender=1234") : saida();
	}

	public void testContingenciaCancelarNaoIniciaScanner() throws Exception {
		// Cancelling the first dialog must end with exit 0 and no mention of javaw in the log.
		iniciar("", "Cancelar", "https://scanner/?id=3", "-contingencia");
		assert terminou() == 0 : saida();
		assert !saida().contains("javaw") : saida();
	}
}
