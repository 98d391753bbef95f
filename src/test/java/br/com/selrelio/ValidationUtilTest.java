/*
 * Checks modulo11 by hand: for 1234, 4×2 + 3×3 + 2×4 + 1×5 = 30, 30 % 11 = 8, and 11 - 8 = 3.
 */
package br.com.selrelio;

public class ValidationUtilTest {

	public void testModulo11() {
		assert ValidationUtil.modulo11("1234") == 3;
		assert ValidationUtil.modulo11("12345") == 5;
	}

	public void testModulo11RestoDezOuOnzeDaZero() {
		assert ValidationUtil.modulo11("0006") == 0 : "11 - 1 = 10";
		assert ValidationUtil.modulo11("0031") == 0 : "11 - 0 = 11";
	}
}
