/*
 * Runs Main in the same JVM and scripts its dialogs. A global AWT listener spots each JOptionPane
 * when its window is shown and, later on the event thread, answers it with the next step of the
 * comma-separated passos property. A step names the button to press, optionally followed by
 * colon-separated values typed into the pane's text fields in order.
 */
package br.com.selrelio;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Roda o Main e responde a cada dialogo com um passo de -Dpassos=botao[:agencia:digito],... */
public class ContingenciaDriver {

	public static void main(String[] args) throws Exception {
		// Steps are consumed in dialog order, so more dialogs than steps would make next throw
		// NoSuchElementException.
		Iterator<String> passos = Arrays.asList(System.getProperty("passos").split(",")).iterator();
		//responde depois do componentShown do dialogo, que zera o valor do JOptionPane
		Toolkit.getDefaultToolkit().addAWTEventListener(evento -> {
			if (evento.getID() == ComponentEvent.COMPONENT_SHOWN) {
				achar((Container) evento.getSource(), JOptionPane.class).findFirst().ifPresent(painel ->
						SwingUtilities.invokeLater(() -> responder(painel, passos.next().split(":"))));
			}
		}, AWTEvent.COMPONENT_EVENT_MASK);
		Main.main(args);
	}

	private static void responder(JOptionPane painel, String[] passo) {
		if (painel.getMessage() instanceof String) {
			System.out.println("aviso: " + painel.getMessage());
		}
		List<JTextField> campos = achar(painel, JTextField.class).collect(Collectors.toList());
		// Values start at passo[1], so the value at index campo goes into text field campo - 1;
		// for Iniciar:12a34:3 the first field gets 12a34 and the second gets 3.
		for (int campo = 1; campo < passo.length; campo++) {
			//tecla a tecla, como o usuario: o NumericDocument filtra cada uma
			campos.get(campo - 1).setText("");
			for (char tecla : passo[campo].toCharArray()) {
				campos.get(campo - 1).replaceSelection(String.valueOf(tecla));
			}
		}
		// Clicks each button whose label equals the step's first part exactly; with no match the
		// dialog stays open.
		achar(painel, JButton.class).filter(botao -> botao.getText().equals(passo[0])).forEach(JButton::doClick);
	}

	/**
	 * Walks the component tree depth-first, each match coming before its descendants, which fixes
	 * the order of the text fields.
	 */
	private static <T> Stream<T> achar(Container raiz, Class<T> tipo) {
		return Arrays.stream(raiz.getComponents()).flatMap(filho -> Stream.concat(
				Stream.of(filho).filter(tipo::isInstance).map(tipo::cast), achar((Container) filho, tipo)));
	}
}
