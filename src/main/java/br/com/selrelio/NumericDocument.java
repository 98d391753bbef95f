/*
 * Swing text model that accepts an insertion only as a whole, only if it parses as an integer, and
 * only if the field stays within a fixed character count. It is used for the agency and digit
 * fields.
 */
package br.com.selrelio;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class NumericDocument extends PlainDocument {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(NumericDocument.class.getName());
	
	private int length;

	public NumericDocument(int length) {
		this.length = length;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		
		// texto colado maior que o limite e cortado antes de inserir
		if (str.length() > length){
			str = str.substring(0, length);
		}
		// With a limit of 5 and "123" present, typing "45" is accepted (size 5). Adding "678"
		// (size 6) is rejected whole rather than cut.
		if(checkMaxLenght(str)){
			try {
				// Empty or non-integer text throws here, so nothing is inserted and only a warning
				// is logged.
				Integer.parseInt(str);
				super.insertString(offs, str, a);
			} catch (Exception e) {
				logger.warn("Agencia não numerica");
			}
		}
	}
	
	private boolean checkMaxLenght(String str) throws BadLocationException {
		if (str.length() > length){
			str = str.substring(0, length);
		}
		int size = getLength() + str.length();
		if (size <= length) {
			return true;
		}
		return false;
	}
}
