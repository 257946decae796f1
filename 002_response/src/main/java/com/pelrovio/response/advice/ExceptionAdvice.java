/*
 * Turns exceptions raised while serving web requests into JSON ResponseError bodies with a
 * matching HTTP status. For the two custom exception types, the status, code part, folio and
 * message are read from the exception itself. Every other handler builds its code from a fixed
 * status prefix, the configured API name and id, and a folio made from the current time. It
 * attaches one title/action map as the detail. Overrides of ResponseEntityExceptionHandler cover
 * Spring MVC's own request errors, and a Throwable handler answers 500 for anything left over.
 */
package com.pelrovio.response.advice;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.pelrovio.response.exception.ExceptionAPI;
import com.pelrovio.response.exception.ExceptionHttp;
import com.pelrovio.response.model.ResponseError;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ValidationException;

import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingRequestHeaderException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Spring picks the handler whose declared exception type is the closest match to the thrown one.
 * The Throwable handler therefore only receives what no narrower handler here, and no standard
 * exception routed by the base class, already covers.
 */
@RestControllerAdvice
public class ExceptionAdvice extends ResponseEntityExceptionHandler {

	/**
	 * Strips every '-', ':', 'T' and '.' from an ISO LocalDateTime string, so
	 * yyyy-MM-ddTHH:mm:ss.SSS becomes the digit run yyyyMMddHHmmssSSS.
	 */
	private static final Pattern PATTERN = Pattern.compile("[-:T.]");
	/**
	 * Sixteen digits keep year through seconds (14 digits) plus the first two fraction digits;
	 * getFolio appends "00" after the cut, giving 18 digits in total.
	 */
	private static final int MAXSIZE = 16;
	private static final String CODEERROR = "400";
	private static final String CODEINTERNALERROR = "500";
	
	public static final String BADREQUEST = "Solicitud mal formada, favor de validar";
	public static final String NOTFOUND = "Información no encontrada, favor de validar";
	public static final String INTERNAL_SERVER = "Problema interno en el servidor, favor de validar";

	
	/**
	 * This placeholder has no default, so the application context cannot start unless
	 * info.app.response is set. Its value is used as the prefix of every codigoinfo built below.
	 */
	@Value("${info.app.response}")
	private String info;

	/**
	 * Falls back to NAME_NOT_FOUND when the property is absent; it becomes the middle segment of
	 * generated codes.
	 */
	@Value("${info.api.name:NAME_NOT_FOUND}")
	private String name;

	/**
	 * Used twice: as the folio prefix and glued directly before the trailing status digits of
	 * generated codes, for example "100" then "400" gives "100400".
	 */
	@Value("${info.api.id:100}")
	private String id;

	/**
	 * Builds a fresh folio per call from the wall clock, as id, a dash, 16 timestamp digits and
	 * "00". With whole minutes, toString yields 12 digits; 12 plus "0000" is exactly 16. With
	 * whole seconds, 14 plus 4 is 18, cut to 16. Nanosecond fractions of 6 or 9 digits are also
	 * cut back to two.
	 */
	private String getFolio() {
		LocalDateTime localDateTime = LocalDateTime.now();
		Matcher m = PATTERN.matcher(localDateTime.toString());
		// toString() omits zero seconds/fraction, so pad with zeros before cutting
		return this.id + '-' + m.replaceAll("").concat("0000").substring(0, MAXSIZE) + "00";
	}

	@ExceptionHandler(value = ExceptionHttp.class)
    public final ResponseEntity<ResponseError> handleBadRequest(ExceptionHttp ae, WebRequest request) {
		// The numeric status value as text, for example HttpStatus.NOT_FOUND gives "404".
		String code = "" + ae.getStatus().value();
		// The code is wrapped in the status on both sides. Status 404 with codigo "ABC" gives
		// "404ABC404", and codigoinfo is info followed by that.
		String codigoinfo = info.concat(code.concat(ae.getCodigo()).concat(code));
		// Unlike the ExceptionAPI handler, the message is passed a second time in the last slot
		// instead of a detail list. The folio also comes from the exception rather than from
		// getFolio.
		ResponseError responseError = new ResponseError(code.concat(ae.getCodigo()).concat(code), ae.getMensaje(),
				ae.getFolio(), codigoinfo, ae.getMensaje());
        return ResponseEntity.status(ae.getStatus()).body(responseError);
    }
	
	

	/**
	 * Same code layout as the ExceptionHttp handler. The details come from the exception
	 * itself, not from a fixed map.
	 */
	@ExceptionHandler(value = ExceptionAPI.class)
	public final ResponseEntity<Object> handleBadRequest(ExceptionAPI ex, WebRequest request) {
		// Same code layout as the ExceptionHttp handler, for example status 400 with codigo "ABC"
		// gives "400ABC400".
		String code = "" + ex.getStatus().value();
		String codigoinfo = info.concat(code.concat(ex.getCodigo()).concat(code));
		ResponseError responseError = new ResponseError(code.concat(ex.getCodigo()).concat(code), ex.getMensaje(),
				ex.getFolio(), codigoinfo, ex.getDetalles());
		return ResponseEntity.status(ex.getStatus()).body(responseError);
	}

	@ExceptionHandler(value = Throwable.class)
	public ResponseEntity<Object> exception(Throwable e) {
		// With name "svc" and id "100" this gives "500.svc.100500". Only the first status copy is
		// dot-separated; the second is appended straight after the id.
		String codex = CODEINTERNALERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEINTERNALERROR);
		String codigoinfo = info.concat(codex);
		// Arrays.asList over a single Map.of yields a one-element detail list; Map.of needs
		// non-null values, which holds here since all are literals.
		ResponseError responseError = new ResponseError(codex, INTERNAL_SERVER, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Oops!",
						"accion",
						"Se ha identificado una inconsistencia en el proceso, "
								+ "por favor contacta al administrador del sistema. código CX5003")));
		// Always 500, whatever the Throwable, and the exception's own message never reaches the
		// response.
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(responseError);
	}

	/**
	 * Reached only when a JsonMappingException escapes a controller directly.
	 * InvalidFormatException is a subclass, so it goes to its own closer-matching handler with
	 * CX4012 instead of CX4007.
	 */
	@ExceptionHandler(value = JsonMappingException.class)
	public ResponseEntity<Object> jsonMappingException(JsonMappingException e, WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo = info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Procesamiento inconcluso", 
						"accion",
						"Se ha detectado una inconsistencia de datos, "
								+ "por favor contacta al administrador del sistema. código CX4007")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}

	/**
	 * NumberFormatException extends IllegalArgumentException; closest-match selection keeps it
	 * here (CX4008) rather than in the IllegalArgumentException handler (CX4017).
	 */
	@ExceptionHandler(value = NumberFormatException.class)
	public ResponseEntity<Object> numberFormatException(NumberFormatException e, WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos incompatibles", 
						"accion", 
						"Se ha detectado datos mal formados, "
								+ "por favor contacta al administrador del sistema. código CX4008"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}

	@ExceptionHandler(value = InvalidFormatException.class)
	public ResponseEntity<Object> invalidFormatException(InvalidFormatException e, WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos incompatibles", 
						"accion", 
						"Algunos datos no son compatibles con la aplicación, "
								+ "por favor contacta al administrador del sistema. código CX4012"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}

	/**
	 * Catches IllegalArgumentException and any subclass without a closer handler in this class.
	 */
	@ExceptionHandler(value = IllegalArgumentException.class)
	public final ResponseEntity<Object> illegalArgumentException(IllegalArgumentException ex,
			WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4017"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}

	/**
	 * Answered as 400 with CX4018, not as a server error.
	 */
	@ExceptionHandler(value = IllegalStateException.class)
	public final ResponseEntity<Object> illegalStateException(IllegalStateException ex,
			WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4018"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	/**
	 * A required request header was absent. The missing header's name is available on the
	 * exception but is not put into the detail text.
	 */
	@ExceptionHandler(value = MissingRequestHeaderException.class)
	public final ResponseEntity<Object> missingRequestHeaderException(MissingRequestHeaderException ex,
			WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4019"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	/**
	 * NullPointerException is answered as 400 (CX4020), so it never falls through to the Throwable
	 * handler and its 500.
	 */
	@ExceptionHandler(value = NullPointerException.class)
	public final ResponseEntity<Object> nullPointerException(NullPointerException ex,
			WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4020"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	

	/**
	 * javax.validation's ConstraintViolationException extends ValidationException, so method-level
	 * constraint failures arrive here with CX4021.
	 */
	@ExceptionHandler(value = ValidationException.class)
	public final ResponseEntity<Object> validationException(ValidationException ex,
			WebRequest request) {
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4021"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	//Inicio de localización de problemas
	
	@Override
	protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// The base class calls this override when a required query or form parameter is missing.
		// The status and headers arguments it passes are not used; the response is always a fixed
		// 400 built from this class's fields.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Dato inesperado", 
						"accion", 
						String.format("El valor del dato %s no es el esperado en este momento, "
								+ "por favor contacta al administrador del sistema. Código CX4039",ex.getParameterName())
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// A request with an unsupported HTTP method gets 400 here rather than the status the base
		// class passes in. The supported-methods headers argument is not copied into the response.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Incompatibilidad de llamado", 
						"accion", 
						"El tipo de llamado realizado no es el esperado. Código CX4243")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	@Override
	protected ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers, HttpStatus status,
			WebRequest request) {
		// Raised when a path variable or request parameter cannot be converted to the handler
		// argument's type, for example text where a number is expected (CX4025).
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4025"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	@Override
	protected ResponseEntity<Object> handleNoHandlerFoundException(NoHandlerFoundException ex, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		// The only handler with a 404 code, written out as a literal, giving for example
		// "404.svc.100404" for name "svc" and id "100".
		String codex = "404.".concat(name).concat(".").concat(id).concat("404");
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, NOTFOUND, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Proceso no encontrado", 
						"accion", 
						"El producto no fue encontrado, "
								+ "favor de contactar al administrador del sistema. Código CX4026")));
		return ResponseEntity.status(HttpStatus.NOT_FOUND).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleMissingPathVariable(MissingPathVariableException ex, HttpHeaders headers,
			HttpStatus status, WebRequest request) {
		// The handler mapping matched, but a path variable named by the controller method was not
		// found in the URL; answered as 400 with CX4044.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Llamado mal formado", 
						"accion", 
						"El llamado no es correcto se require  mas información,"
								+ " por favor contacta al administrador del sistema. Código CX4044")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		// The request's Content-Type is not one the handler consumes; answered as 400 with CX4045,
		// not the status passed in.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Llamado mal formado", 
						"accion", 
						"El llamado no es correcto se require  mas información,"
								+ " por favor contacta al administrador del sistema. Código CX4045")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		// No producible representation matches the request's Accept header; answered as 400 with
		// CX4046.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Llamado mal formado", 
						"accion", 
						"El llamado no es correcto se require  mas información,"
								+ " por favor contacta al administrador del sistema. Código CX4046")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		// Bean validation on an @Valid request body failed. The field errors carried by the
		// exception are not included; the detail is fixed text with CX4047.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Llamado mal formado", 
						"accion", 
						"El llamado no es correcto se require  mas información,"
								+ " por favor contacta al administrador del sistema. Código CX4047")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	
	@Override
	protected ResponseEntity<Object> handleConversionNotSupported(ConversionNotSupportedException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// A property value could not be converted because no suitable converter or editor exists;
		// answered as 400 with CX4022.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Datos invalidos", 
						"accion", 
						"Algunos datos no son validos para este proceso de negocio, "
								+ "por favor contacta al administrador del sistema. código CX4022"
						)));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
	}
	
	@Override
    protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex,
																  HttpHeaders headers, HttpStatus status, WebRequest request) {

		// The request body could not be read or parsed, which is where malformed JSON in a body
		// usually ends up; answered as 400 with CX4048.
		String codex = CODEERROR.concat(".").concat(name).concat(".").concat(id).concat(CODEERROR);
		String codigoinfo =info.concat(codex);
		ResponseError responseError = new ResponseError(codex, BADREQUEST, getFolio(), codigoinfo,
				Arrays.asList(Map.of("titulo", "Llamado mal formado", 
						"accion", 
						"El llamado no es correcto se require  mas información,"
								+ " por favor contacta al administrador del sistema. Código CX4048")));
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(responseError);
    }

	

}
