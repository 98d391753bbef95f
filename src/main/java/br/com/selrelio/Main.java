/*
 * Launches webscanner.jar as a child JVM and turns the result it reports back over a local socket
 * into this process's exit code. main loads the configuration, sets up logging, then builds the
 * command line from the configured memory and debug settings plus the first program argument,
 * which a contingency dialog can extend with an agency. After starting the child, a background
 * thread copies the child's console output into the log. Meanwhile the main thread waits on a
 * server socket for one line carrying the exit code.
 */
package br.com.selrelio;

import br.com.selrelio.infra.ScannerUpdateConfig;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class Main {
	
	/**
	 * Assigned only in inicializeLog4j, so it stays null until that method runs.
	 */
	private static Logger logger;	
	
	public static void main(String[] args) {	
		
		// Must run first, since the logging setup and every later getProperty call read the
		// configuration it loads.
		ScannerUpdateConfig.init();
		
		//inicializa o arquivos de configuracao e os appenders do objeto logger
		inicializeLog4j();
		
		logger.info("Iniciando scannerUpdate versão: {}", getImplementationVersion());
		
		try {
			// A failure here is only logged, and startup continues with the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			UIManager.put("OptionPane.noButtonText", "Cancelar");
			UIManager.put("OptionPane.yesButtonText", "Iniciar");
		} catch (ClassNotFoundException e) {
			logger.error(e);
		} catch (InstantiationException e) {
			logger.error(e);
		} catch (IllegalAccessException e) {
			logger.error(e);
		} catch (UnsupportedLookAndFeelException e) {
			logger.error(e);
		}
		
		// Resolves the location this class was loaded from, and its parent directory is where
		// webscanner.jar is looked for.
		File file = new File(URI.create(Main.class.getProtectionDomain().getCodeSource().getLocation().toString()));
		
		List<String> command = new ArrayList<String>();
		String memory = ScannerUpdateConfig.getProperty("memory");
		
		boolean debug = Boolean.valueOf(ScannerUpdateConfig.getProperty("debug"));
		
		//monta o comando de execucao do webscanner
		command.add("javaw");
		// One memory value sets both the initial and the maximum heap; for example, memory 512
		// gives -Xms512m and -Xmx512m.
		command.add("-Xms" + memory + "m");
		command.add("-Xmx" + memory + "m");
		command.add("-jar");
		
		if(debug){
			command.add("-Xdebug");
			// suspend=y makes the child wait for a debugger to attach on portaDebug before it
			// runs.
			command.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=y,address=" + ScannerUpdateConfig.getProperty("portaDebug"));			
		}
		command.add(file.getParent() + File.separator + "webscanner.jar");
		
		String agencySender = "";
		// The prompt appears only when there are exactly two arguments and the second is
		// -contingencia; any other arguments skip it.
		if (args.length == 2){
			String param = args[1];
	    	if (param.equalsIgnoreCase("-contingencia")){
	    		JPanel panel = new JPanel();
	    		JTextField agencyTextField = new JTextField(5);
	    		agencyTextField.setDocument(new NumericDocument(5));
	    		agencyTextField.requestFocus();
	    		JLabel agencyLabel = new JLabel("Agência :");
	    		panel.add(agencyLabel);
	    		panel.add(agencyTextField);
	    		JTextField digitTextField = new JTextField(1);
	    		digitTextField.setDocument(new NumericDocument(1));
	    		JLabel digitLabel = new JLabel("Dígito :");
	    		panel.add(digitLabel);
	    		panel.add(digitTextField);
	    		
	    		boolean valid = false;
	    		while (!valid) {
		    		// Iniciar is option index 0, which equals OK_OPTION. Cancelar (index 1) and
		    		// closing the window (CLOSED_OPTION) both reach the else branch, which ends
		    		// main without launching anything.
		    		int result = JOptionPane.showOptionDialog(null, panel, "Contingencia", JOptionPane.OK_CANCEL_OPTION,
		    				JOptionPane.QUESTION_MESSAGE, null, new Object[] { "Iniciar", "Cancelar" }, null);
		    		if (result == JOptionPane.OK_OPTION){
		    			String agency = agencyTextField.getText();
		    			String digit = digitTextField.getText();
		    			// The digit field must equal the string form of ValidationUtil.modulo11
		    			// applied to the agency. On a mismatch, the loop shows the dialog again
		    			// with the fields still filled.
		    			if (String.valueOf(ValidationUtil.modulo11(agency)).equals(digit)) {
		    				agencySender = "&agencySender=";
		    				agencySender += agency;
		    				valid = true;
		    			} else {
		    				JOptionPane.showMessageDialog(null, "Agência inválida");
		    			}
		    		} else {
		    			return;
		    		}
	    		}
	    	}
        }		
		
		if (args.length > 0) {
			// The agency travels only as a suffix of the first argument; for example, agency 1234
			// gives args[0] followed by &agencySender=1234.
			command.add(args[0] + agencySender);
		}
		
		ServerSocket server = null;
		
		try {
			logger.info("Iniciando execução do comando: {}", command);
			
			final Process processo = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			
			Thread execucao = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Draining the child's output keeps it from blocking on a full pipe. The loop
					// ends when the stream reaches end of file.
					Scanner scanner = new Scanner(processo.getInputStream());
					
					logger.info("aguardando mensagens do console");
					
					while(scanner.hasNextLine()){
						logger.debug(scanner.nextLine());
					}
					
					logger.info("nenhuma mensagem recebida no socket");
				}
			});
			
			execucao.start();
			
			Integer porta = Integer.valueOf(ScannerUpdateConfig.getProperty("porta"));
			Integer timeout = Integer.valueOf(ScannerUpdateConfig.getProperty("timeout"));
			
			//inicializar o socket
			logger.info("Iniciando server socket na porta {}", porta);
			// The port is bound only after the child has been started, and accept takes a single
			// client.
			server = new ServerSocket(porta);
			
			//definir o timeout, configurado em minutos
			server.setSoTimeout(timeout * 60 * 1000);
			
			logger.info("Aguardando conexao do cliente");
			
			Socket cliente = server.accept();
			
			logger.info("recuperando retorno do cliente");
			
			Scanner scanner = new Scanner(cliente.getInputStream());
			
			if(scanner.hasNextLine()) {
				String retorno = scanner.nextLine();
				
				logger.info("Exit Code: {}", retorno);
				
				logger.info("matando processo webscanner");
				processo.destroy();
				
				// Only the first line is read, and its trimmed text becomes the exit code; for
				// example, " 2" exits with 2.
				System.exit(Integer.valueOf(retorno.trim()));
			}
			
			logger.info("matando processo webscanner");
			processo.destroy();
			
			logger.error("Aplicacao cliente nao enviou retorno");
			
			System.exit(0);
			
		} catch (IOException e) {
			logger.error("Erro ", e);
			// Errors while starting the child or using the socket also end with exit code 0.
			System.exit(0);
		} finally {
			if(server != null){
				try{
					server.close();
				} catch(IOException e){
					logger.error("Erro ",e);
				}
			}
		}
	}
	
	private static void inicializeLog4j() {
		URI uri;
		try {
		     // Backslashes become forward slashes so that a Windows path in urlLog4j parses as a
		     // URI. A syntax error is only printed, and the logger is still obtained below.
		     uri = new URI(ScannerUpdateConfig.getProperty("urlLog4j").replace("\\", "/"));
		     Configurator.initialize("config", Main.class.getClassLoader(), uri);

		}catch (URISyntaxException e) {
		    e.printStackTrace();
		}
		logger = LogManager.getLogger(Main.class.getName());
	}

	/**
	 * @return the current version defined in the manifest file
	 */
	public static String getImplementationVersion()
	{
	    // Reads Implementation-Version from the manifest of this package's jar and returns null
	    // when that value is unavailable.
	    Package pkg = Main.class.getPackage();
		return pkg.getImplementationVersion();
	}
}
