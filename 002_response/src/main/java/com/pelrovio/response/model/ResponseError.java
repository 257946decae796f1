package com.pelrovio.response.model;

/**
 * Body of every error answer; detalles holds either the mensaje text or a list of titulo/accion
 * maps.
 */
public class ResponseError {

	private String codigo;
	private String mensaje;
	private String folio;
	private String info;
	/**
	 * Typed Object so one field can carry either a String or a list of titulo/accion maps, as the
	 * answers in the tests show.
	 */
	private Object detalles;

	public ResponseError(String codigo, String mensaje, String folio, String info, Object detalles) {
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.folio = folio;
		this.info = info;
		this.detalles = detalles;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String getFolio() {
		return folio;
	}

	public String getInfo() {
		return info;
	}

	public Object getDetalles() {
		return detalles;
	}

}
