/*
 * Starts the whole application with MockMvc and reads the JSON lines the logging library prints to
 * standard output. It then checks the error bodies the response library builds for application
 * exceptions, a missing parameter, an unexpected exception, two exception types that must get
 * different answers, and an unknown route. LanzadorController is imported into the context to
 * throw exceptions that no real input reaches. The last test feeds an error body back through
 * BodyDecoder to check that every field reads the same.
 */
package com.pelrovio.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.matchesPattern;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.pelrovio.response.common.BodyDecoder;
import com.pelrovio.response.model.ResponseError;

import feign.Request;
import feign.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@Import(ApplicationTest.LanzadorController.class)
class ApplicationTest {

	/**
	 * Throws from a controller the exceptions that no input of the example throws.
	 */
	@RestController
	static class LanzadorController {

		/**
		 * numero and formato throw those two types; any other tipo throws a plain checked
		 * Exception, whose text must stay out of the answer.
		 */
		@GetMapping("/lanzar/{tipo}")
		public String lanzar(@PathVariable String tipo) throws Exception {
			if (tipo.equals("numero"))
				throw new NumberFormatException("numero");
			if (tipo.equals("formato"))
				throw new InvalidFormatException(null, "formato", "abc", Integer.class);
			throw new Exception("secreto interno");
		}

	}

	@Autowired
	private MockMvc mockMvc;

	/**
	 * The response library's decoder, found through the com.pelrovio scan.
	 */
	@Autowired
	private BodyDecoder bodyDecoder;

	@Test
	void consultaEscribeUnaLineaJsonDeAmbos(CapturedOutput output) throws Exception {
		mockMvc.perform(get("/clientes/7").header("canal", "web").param("nombre", "Ana"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.saludo").value("Hola Ana, cliente 7 por web"));

		// reduce keeps the last matching line, the one this request printed.
		String linea = output.getOut().lines().filter(l -> l.contains("\"metodo\":\"consultar\"")).reduce((a, b) -> b).orElseThrow();
		JsonNode json = new ObjectMapper().readTree(linea);
		// The trace id must be one to nine digits.
		assertThat(json.get("id").asText()).matches("\\d{1,9}");
		assertThat(json.get("clase").asText()).isEqualTo("ClienteController");
		assertThat(json.get("linea").asInt()).isPositive();
		assertThat(json.get("detalles").get("cliente").asText()).isEqualTo("7");
		assertThat(json.get("servicios").get(0).get("url").asText()).isEqualTo("/clientes/7");
		assertThat(json.get("tiempo_ejecucion").isNumber()).isTrue();
		assertThat(json.get("nivel").asText()).isEqualTo("INFO");
		assertThat(json.get("mensaje").asText()).isEqualTo("Consulta de cliente");

		// MockMvc serves every request on this thread, as a pooled thread does: nothing of the last one stays.
		mockMvc.perform(post("/clientes").contentType(MediaType.APPLICATION_JSON).content("{\"nombre\":\"Eva\",\"edad\":30}"))
				.andExpect(status().isOk());
		// The alta line must lack servicios and detalles: the thread is reused, so anything left
		// over from consultar would show up here.
		String alta = output.getOut().lines().filter(l -> l.contains("\"metodo\":\"alta\"")).reduce((a, b) -> b).orElseThrow();
		assertThat(alta).doesNotContain("servicios", "detalles");
	}

	@Test
	void excepcionesDeLaAplicacionLlevanSuEstatusYCodigo() throws Exception {
		// Id 7000 is past the 1000 limit, giving 404. The codigo is built as status, own code,
		// status, so 404 and E01 give 404E01404, and info is /errores/ plus that codigo. The
		// mensaje text goes to detalles.
		mockMvc.perform(get("/clientes/7000").header("canal", "web").param("nombre", "Ana"))
				.andExpect(status().isNotFound())
				.andExpect(jsonPath("$.codigo").value("404E01404"))
				.andExpect(jsonPath("$.info").value("/errores/404E01404"))
				.andExpect(jsonPath("$.detalles").value("Cliente 7000 no encontrado"));

		// Edad 12 passes @Min(0) but fails the age check: 422 and E02 give 422E02422, and detalles
		// holds the titulo/accion list instead of the text.
		mockMvc.perform(post("/clientes").contentType(MediaType.APPLICATION_JSON).content("{\"nombre\":\"Ana\",\"edad\":12}"))
				.andExpect(status().isUnprocessableEntity())
				.andExpect(jsonPath("$.codigo").value("422E02422"))
				.andExpect(jsonPath("$.mensaje").value("Cliente menor de edad"))
				.andExpect(jsonPath("$.detalles[0].titulo").value("Edad insuficiente"));
	}

	@Test
	void llamadoSinParametroLoNombra() throws Exception {
		// Without nombre, the request fails before the controller runs. The folio here is 101-
		// plus 18 digits rather than the trace id, and accion names the missing parameter.
		mockMvc.perform(get("/clientes/7").header("canal", "web"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.codigo").value("400.clientes.101400"))
				.andExpect(jsonPath("$.folio").value(matchesPattern("101-\\d{18}")))
				.andExpect(jsonPath("$.detalles[0].accion").value(containsString("nombre")))
				.andExpect(jsonPath("$.detalles[0].accion").value(endsWith("CX4039")));
	}

	@Test
	void errorInesperadoDa500SinElTextoDeLaExcepcion() throws Exception {
		// The 500 body names no part of the exception's message.
		mockMvc.perform(get("/lanzar/otro"))
				.andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.codigo").value("500.clientes.101500"))
				.andExpect(jsonPath("$.detalles[0].accion").value(endsWith("CX5003")))
				.andExpect(content().string(not(containsString("secreto"))));
	}

	@Test
	void laExcepcionMasCercanaGana() throws Exception {
		// Both exceptions are thrown from the controller, and each must get its own accion code.
		mockMvc.perform(get("/lanzar/numero"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.detalles[0].accion").value(endsWith("CX4008")));
		mockMvc.perform(get("/lanzar/formato"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.detalles[0].accion").value(endsWith("CX4012")));
	}

	@Test
	void bodyDecoderLeeLaRespuestaDeError() throws Exception {
		// An unknown route gives a 404 body built by the library, not by any controller here.
		byte[] cuerpo = mockMvc.perform(get("/no/existe"))
				.andExpect(status().isNotFound())
				.andReturn().getResponse().getContentAsByteArray();
		// Wraps those bytes in a Feign Response, as a client would receive them, for getBody to
		// read.
		Response response = Response.builder().status(404)
				.request(Request.create(Request.HttpMethod.GET, "/no/existe", Map.of(), null, StandardCharsets.UTF_8, null))
				.body(cuerpo).build();

		ResponseError responseError = bodyDecoder.getBody(response.body());
		JsonNode json = new ObjectMapper().readTree(cuerpo);
		assertThat(responseError.getCodigo()).isEqualTo("404.clientes.101404").isEqualTo(json.get("codigo").asText());
		assertThat(responseError.getMensaje()).isEqualTo(json.get("mensaje").asText());
		assertThat(responseError.getFolio()).isEqualTo(json.get("folio").asText());
		assertThat(responseError.getInfo()).isEqualTo(json.get("info").asText());
		// getDetalles returns an Object, so both sides are compared as JSON trees.
		assertThat(new ObjectMapper().<JsonNode>valueToTree(responseError.getDetalles())).isEqualTo(json.get("detalles"));
		assertThat(json.get("detalles").get(0).get("accion").asText()).endsWith("CX4026");
	}

}
