/*
 * Checks how Logger turns steps opened and closed with debug into the fields trace leaves in the
 * MDC: servicios under listaTiempos, tiempo_ejecucion, clase, metodo, precaucion and detalles.
 * Each test first sets the MDC as a request would, with a fresh id and a start time. The steps are
 * kept per id, which the afterCompletion and concurrency tests check. A trace that finds every
 * step closed writes them and then drops them, while an open step leaves them in place.
 */
package com.pelrovio.log.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.pelrovio.log.common.Estatus;
import com.pelrovio.log.common.Nivel;
import com.pelrovio.log.common.Proceso;
import com.pelrovio.log.dto.DatosKibana;
import com.pelrovio.log.dto.InfoProceso;
import com.pelrovio.log.handler.InterceptorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.test.util.ReflectionTestUtils;

class LoggerTest {

	/**
	 * Static so it keeps counting across the new instance JUnit makes for each test; the
	 * pre-increment makes the first id 1.
	 */
	private static int siguienteId;

	/**
	 * Built directly, with no Spring context; the handler test hands this same instance to
	 * InterceptorHandler.
	 */
	private final Logger logger = new Logger();

	@BeforeEach
	void nuevaPeticion() {
		// What InterceptorHandler leaves before each controller, with an id of its own per test.
		MDC.clear();
		MDC.put("id", String.valueOf(++siguienteId));
		MDC.put("inicioTiempoT", String.valueOf(System.currentTimeMillis()));
	}

	@Test
	void finPorKeyUrlDaServiciosYLimpiaLaTraza() {
		// The FIN below names another proceso but the same keyUrl, and the one servicio still
		// reads consulta with status SUCCESS: when a keyUrl is given, the step is found by url.
		logger.debug(new InfoProceso("/clientes/1", "consulta", Proceso.INICIO));
		logger.debug(new InfoProceso("/clientes/1", "otro", Estatus.SUCCESS, Proceso.FIN));
		logger.trace(LoggerTest.class, Nivel.INFORMATIVO, "consulta");

		assertThat(MDC.get("listaTiempos")).matches(
				"\"servicios\":\\[\\{\"proceso\":\"consulta\",\"url\":\"/clientes/1\",\"status\":\"SUCCESS\",\"tiempo_respuesta\":\\d+}],");
		assertThat(MDC.get("tiempo")).matches(", \"tiempo_ejecucion\":\\d+");
		assertThat(MDC.get("clase")).isEqualTo("LoggerTest");
		assertThat(MDC.get("metodo")).isEqualTo("finPorKeyUrlDaServiciosYLimpiaLaTraza");

		// Removing the entry first means that a null after the second trace shows the first trace
		// cleared the steps.
		MDC.remove("listaTiempos");
		logger.trace(LoggerTest.class, Nivel.DEBUG, "otra vez");
		assertThat(MDC.get("listaTiempos")).isNull();
	}

	@Test
	void finSinKeyUrlCoincidePorProcesoYUnErrorLlevaPeticionYRespuesta() {
		// With no keyUrl, each FIN finds its step by proceso, servicios keep the INICIO order, and
		// no url key is written. The ERROR step maps its fifth argument to response and its sixth
		// to request.
		logger.debug(new InfoProceso(null, "pago", Proceso.INICIO));
		logger.debug(new InfoProceso(null, "saldo", Proceso.INICIO));
		logger.debug(new InfoProceso(null, "pago", Estatus.ERROR, Proceso.FIN, "rechazado", "monto 5"));
		logger.debug(new InfoProceso(null, "saldo", Estatus.SUCCESS, Proceso.FIN));
		logger.trace(LoggerTest.class, Nivel.ERROR, "pago");

		assertThat(MDC.get("listaTiempos")).matches("\"servicios\":\\[\\{\"proceso\":\"pago\",\"request\":\"monto 5\","
				+ "\"response\":\"rechazado\",\"status\":\"ERROR\",\"tiempo_respuesta\":\\d+},"
				+ "\\{\"proceso\":\"saldo\",\"status\":\"SUCCESS\",\"tiempo_respuesta\":\\d+}],");
	}

	@Test
	void pasoAbiertoDejaPrecaucionYConservaLaTraza() {
		// A trace with this step still open sets precaucion and writes no servicios, yet it keeps
		// the step, so the later FIN closes it.
		logger.debug(new InfoProceso("/saldo", "saldo", Proceso.INICIO));
		logger.trace(LoggerTest.class, Nivel.INFORMATIVO, "sin cerrar");
		assertThat(MDC.get("precaucion")).isNotNull();
		assertThat(MDC.get("listaTiempos")).isNull();

		logger.debug(new InfoProceso("/saldo", "saldo", Estatus.SUCCESS, Proceso.FIN));
		logger.trace(LoggerTest.class, Nivel.INFORMATIVO, "cerrado");
		assertThat(MDC.get("listaTiempos")).contains("\"url\":\"/saldo\"");
	}

	@Test
	void datosKibanaVanEnDetalles() {
		DatosKibana datosKibana = new DatosKibana();
		datosKibana.put("cliente", "42");
		logger.trace(LoggerTest.class, Nivel.INFORMATIVO, "detalle", datosKibana);
		assertThat(MDC.get("cadenaKibana")).isEqualTo("\"detalles\":{\"cliente\":\"42\"},");
	}

	@Test
	void alTerminarLaPeticionSusPasosSeVan() throws Exception {
		InterceptorHandler interceptorHandler = new InterceptorHandler();
		ReflectionTestUtils.setField(interceptorHandler, "logger", logger);
		String id = MDC.get("id");
		logger.debug(new InfoProceso("/saldo", "saldo", Proceso.INICIO));
		logger.debug(new InfoProceso("/saldo", "saldo", Estatus.SUCCESS, Proceso.FIN));
		interceptorHandler.afterCompletion(null, null, null, null);

		// A later request that draws the same id finds no steps of its own.
		MDC.put("id", id);
		logger.trace(LoggerTest.class, Nivel.INFORMATIVO, "sin pasos");
		assertThat(MDC.get("listaTiempos")).isNull();
	}

	@Test
	void peticionesConcurrentesConservanSusPasos() throws Exception {
		ExecutorService hilos = Executors.newFixedThreadPool(4);
		List<Future<?>> peticiones = new ArrayList<>();
		for (int hilo = 0; hilo < 4; hilo++) {
			// The threads use disjoint ranges; for example, the first thread uses ids 1,000,000 to
			// 1,049,999.
			int primerId = 1_000_000 * (hilo + 1);
			peticiones.add(hilos.submit(() -> {
				for (int id = primerId; id < primerId + 50_000; id++) {
					MDC.put("id", String.valueOf(id));
					logger.debug(new InfoProceso(null, "paso", Proceso.INICIO));
					logger.debug(new InfoProceso(null, "paso", Estatus.SUCCESS, Proceso.FIN));
				}
			}));
		}
		// A FIN whose step was lost throws, and get() passes it on.
		for (Future<?> peticion : peticiones)
			peticion.get();
		hilos.shutdown();
	}

}
