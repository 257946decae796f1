package com.pelrovio.log.dto;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Details a caller adds to its log line, by name; Logger.trace writes toString as "detalles".
 */
public class DatosKibana extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		Gson gson = new Gson();
		// Writes the entries as one JSON object, such as {"cliente":"42"}.
		return gson.toJson(this);
	}

}
