/*
 * Loads a properties resource from the classpath once through init and serves key lookups from it
 * afterwards. init must run before getProperty, since the static Properties field stays null until
 * then.
 */
package br.com.selrelio.infra;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ScannerUpdateConfig {

	private static Properties properties;

	//carrega o scannerUpdate.properties do classpath, antes do Log4j estar configurado
	public static void init() {
		properties = new Properties();
		try (InputStream in = ScannerUpdateConfig.class.getResourceAsStream("/scannerUpdate.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Erro ao ler scannerUpdate.properties", e);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
}
