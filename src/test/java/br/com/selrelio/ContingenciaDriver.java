package br.com.selrelio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Roda o Main e responde a cada dialogo com um passo de -Dpassos=botao[:agencia:digito],... */
public class ContingenciaDriver {

	public static void main(String[] args) throws Exception {
		Thread driver = new Thread(() -> {
			try {
				for (String passo : System.getProperty("passos").split(",")) {
					JOptionPane painel = esperarPainel();
					SwingUtilities.invokeAndWait(() -> responder(painel, passo.split(":")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(99);
			}
		});
		driver.setDaemon(true);
		driver.start();
		Main.main(args);
	}

	private static void responder(JOptionPane painel, String[] passo) {
		if (painel.getMessage() instanceof String) {
			System.out.println("aviso: " + painel.getMessage());
		}
		List<JTextField> campos = achar(painel, JTextField.class).collect(Collectors.toList());
		for (int campo = 1; campo < passo.length; campo++) {
			//tecla a tecla, como o usuario: o NumericDocument filtra cada uma
			campos.get(campo - 1).setText("");
			for (char tecla : passo[campo].toCharArray()) {
				campos.get(campo - 1).replaceSelection(String.valueOf(tecla));
			}
		}
		achar(painel, JButton.class).filter(botao -> botao.getText().equals(passo[0])).forEach(JButton::doClick);
	}

	private static JOptionPane esperarPainel() throws Exception {
		for (int tentativa = 0; tentativa < 300; tentativa++) {
			Optional<JOptionPane> painel = Arrays.stream(Window.getWindows())
					.flatMap(janela -> achar(janela, JOptionPane.class)).filter(Component::isShowing).findFirst();
			if (painel.isPresent()) {
				return painel.get();
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("nenhum dialogo exibido");
	}

	private static <T> Stream<T> achar(Container raiz, Class<T> tipo) {
		return Arrays.stream(raiz.getComponents()).flatMap(filho -> Stream.concat(
				Stream.of(filho).filter(tipo::isInstance).map(tipo::cast), achar((Container) filho, tipo)));
	}
}
