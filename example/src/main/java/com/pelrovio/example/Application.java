package com.pelrovio.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Host of both libraries: the scan of com.pelrovio picks up their beans.
 */
@SpringBootApplication(scanBasePackages = "com.pelrovio")
public class Application {

	/**
	 * Narrowing the scan would drop the Logger and BodyDecoder beans that this example autowires.
	 */
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

}
