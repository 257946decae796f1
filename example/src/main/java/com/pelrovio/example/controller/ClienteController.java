/*
 * Sample endpoints for both libraries. consultar records one closed step and a trace line with
 * details, while alta validates the body and rejects minors. Each error these endpoints throw uses
 * the request's MDC id as its folio.
 */
package com.pelrovio.example.controller;

import com.pelrovio.log.common.Estatus;
import com.pelrovio.log.common.Nivel;
import com.pelrovio.log.common.Proceso;
import com.pelrovio.log.dto.DatosKibana;
import com.pelrovio.log.dto.InfoProceso;
import com.pelrovio.log.service.Logger;
import com.pelrovio.response.exception.ExceptionAPI;
import com.pelrovio.response.exception.ExceptionHttp;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ClienteController {

	/**
	 * Ids up to 1000 are served; 1001 and above answer 404 before any step is opened.
	 */
	private static final int ULTIMO_CLIENTE = 1000;

	@Autowired
	private Logger logger;

	public record Cliente(@NotBlank String nombre, @NotNull @Min(0) Integer edad) {
	}

	@GetMapping("/clientes/{id}")
	public Map<String, Object> consultar(@PathVariable int id, @RequestHeader("canal") String canal,
			@RequestParam String nombre) {
		// The trace id of the request serves as folio, so the answer leads to its log lines.
		if (id > ULTIMO_CLIENTE)
			throw new ExceptionHttp(HttpStatus.NOT_FOUND, MDC.get("id"), "E01", "Cliente " + id + " no encontrado");

		// The same keyUrl on INICIO and FIN pairs the two; FIN must come before trace, or the line
		// gets precaucion instead of servicios.
		String keyUrl = "/clientes/" + id;
		logger.debug(new InfoProceso(keyUrl, "consulta", Proceso.INICIO));
		String saludo = "Hola " + nombre + ", cliente " + id + " por " + canal;
		logger.debug(new InfoProceso(keyUrl, "consulta", Estatus.SUCCESS, Proceso.FIN));

		// These entries reach the log line under detalles.
		DatosKibana datosKibana = new DatosKibana();
		datosKibana.put("cliente", String.valueOf(id));
		datosKibana.put("canal", canal);
		logger.trace(ClienteController.class, Nivel.INFORMATIVO, "Consulta de cliente", datosKibana);
		return Map.of("id", id, "saludo", saludo);
	}

	@PostMapping("/clientes")
	public Map<String, Object> alta(@Valid @RequestBody Cliente cliente) {
		// @NotNull has already held, so edad unboxes without a null; ages 0 to 17 pass validation
		// but end here in a 422.
		if (cliente.edad() < 18)
			throw new ExceptionAPI(HttpStatus.UNPROCESSABLE_ENTITY, MDC.get("id"), "E02", "Cliente menor de edad",
					List.of(Map.of("titulo", "Edad insuficiente", "accion", "El cliente debe tener 18 años o más")));

		// No step is recorded here, so this line carries no servicios.
		logger.trace(ClienteController.class, Nivel.INFORMATIVO, "Alta de cliente " + cliente.nombre());
		return Map.of("nombre", cliente.nombre(), "edad", cliente.edad());
	}

}
