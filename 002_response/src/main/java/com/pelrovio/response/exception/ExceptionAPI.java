package com.pelrovio.response.exception;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;

/**
 * An ExceptionHttp whose answer carries its own detalles (titulo/accion) instead of the mensaje.
 */
public class ExceptionAPI extends ExceptionHttp {

	private static final long serialVersionUID = 1L;

	/**
	 * In the callers shown, each map holds a titulo and an accion, and the answer sends this list
	 * as detalles.
	 */
	private final List<Map<String, String>> detalles;

	public ExceptionAPI(HttpStatus status, String folio, String codigo, String mensaje, List<Map<String, String>> detalles) {
		super(status, folio, codigo, mensaje);
		this.detalles = detalles;
	}

	public List<Map<String, String>> getDetalles() {
		return detalles;
	}

}
