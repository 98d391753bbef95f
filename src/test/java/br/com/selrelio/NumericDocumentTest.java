/*
 * Checks the digit filter by inserting each string at the end of a NumericDocument, as typing or
 * pasting would, then reading back its full text.
 */
package br.com.selrelio;

import javax.swing.text.BadLocationException;

public class NumericDocumentTest {

	private static String digitar(NumericDocument document, String... textos) throws BadLocationException {
		for (String texto : textos) {
			document.insertString(document.getLength(), texto, null);
		}
		return document.getText(0, document.getLength());
	}

	public void testDigitadoSoDigitosAteOLimite() throws BadLocationException {
		assert digitar(new NumericDocument(3), "1", "a", "2", " ", "3", "4").equals("123");
	}

	public void testColadoCortadoOuRecusado() throws BadLocationException {
		// All-digit input is cut to the limit, input with any non-digit is dropped whole, and a
		// full document ignores more.
		assert digitar(new NumericDocument(5), "1234567").equals("12345");
		assert digitar(new NumericDocument(5), "12a4").equals("");
		assert digitar(new NumericDocument(5), "123", "456").equals("123");
	}
}
