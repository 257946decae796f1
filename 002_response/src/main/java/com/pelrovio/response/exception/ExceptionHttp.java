/*
 * Unchecked Spring-based exception that carries an HTTP status together with folio, codigo and
 * mensaje values. All four are fixed at construction and only read back through getters.
 */
package com.pelrovio.response.exception;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpStatus;

public class ExceptionHttp extends NestedRuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus status;
	private final String folio;
	private final String codigo;
	private final String mensaje;

	/**
	 * Uses mensaje as the exception's own message, so getMessage and getMensaje report the same
	 * text.
	 */
	public ExceptionHttp(HttpStatus status, String folio, String codigo, String mensaje) {
		super(mensaje);
		this.status = status;
		this.folio = folio;
		this.codigo = codigo;
		this.mensaje = mensaje;
	}

	/**
	 * Lets the exception message (msg) differ from the stored mensaje, for example a detailed
	 * internal message alongside a shorter one.
	 */
	public ExceptionHttp(String msg, HttpStatus status, String folio, String codigo, String mensaje) {
		super(msg);
		this.status = status;
		this.folio = folio;
		this.codigo = codigo;
		this.mensaje = mensaje;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public String getFolio() {
		return folio;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}

}
