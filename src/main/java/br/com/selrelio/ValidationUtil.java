package br.com.selrelio;

public class ValidationUtil {

	//digito verificador modulo 11: pesos 2, 3, 4, ... a partir do ultimo digito; 10 e 11 dao 0
	public static int modulo11(String numero) {
		int soma = 0;
		int peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += Character.getNumericValue(numero.charAt(i)) * peso++;
		}
		// For 1234: 4*2 + 3*3 + 2*4 + 1*5 = 30, 30 % 11 = 8, digit 11 - 8 = 3.
		int digito = 11 - (soma % 11);
		return digito >= 10 ? 0 : digito;
	}
}
