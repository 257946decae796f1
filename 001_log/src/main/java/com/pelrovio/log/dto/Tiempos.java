/*
 * Holds one timed step, with fields named like the keys of the JSON objects Logger.mostrarProceso
 * writes: url, proceso, request, response, status and tiempo_respuesta. The last of these is kept
 * as a string. The four constructors differ in whether url and request/response are set, and
 * anything not passed stays null. Unlike InfoProceso, status here is plain text rather than an
 * Estatus.
 */
package com.pelrovio.log.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(content = JsonInclude.Include.NON_NULL)

public class Tiempos implements Serializable {

private static final long serialVersionUID = 1L;
private String url;
private String proceso;
private Object request;
private Object response;
private String status;
private String tiempo_respuesta;


/**
 * Sets every field, matching the shape Logger writes for a step with a URL whose status is not
 * SUCCESS.
 */
public Tiempos(String url, String proceso, Object request, Object response, String status, String tiempo_respuesta) {
	this.url = url;
	this.proceso = proceso;
	this.request = request;
	this.response = response;
	this.status = status;
	this.tiempo_respuesta = tiempo_respuesta;
}
public Tiempos(String url, String proceso, String status, String tiempo_respuesta) {
	this.url = url;
	this.proceso = proceso;
	this.status = status;
	this.tiempo_respuesta = tiempo_respuesta;
}
/**
 * Matches the shortest shape Logger writes: a SUCCESS step with no URL.
 */
public Tiempos(String proceso, String status, String tiempo_respuesta) {
	this.proceso = proceso;
	this.status = status;
	this.tiempo_respuesta = tiempo_respuesta;
}

public Tiempos(String proceso, Object request, Object response, String status, String tiempo_respuesta) {
	this.proceso = proceso;
	this.request = request;
	this.response = response;
	this.status = status;
	this.tiempo_respuesta = tiempo_respuesta;
}

public String getUrl() {
	return url;
}

public void setUrl(String url) {
	this.url = url;
}

public String getProceso() {
	return proceso;
}

public void setProceso(String proceso) {
	this.proceso = proceso;
}

public Object getRequest() {
	return request;
}

public void setRequest(Object request) {
	this.request = request;
}

public Object getResponse() {
	return response;
}

public void setResponse(Object response) {
	this.response = response;
}

public String getStatus() {
	return status;
}

public void setStatus(String status) {
	this.status = status;
}

public String getTiempo_respuesta() {
	return tiempo_respuesta;
}

public void setTiempo_respuesta(String tiempo_respuesta) {
	this.tiempo_respuesta = tiempo_respuesta;
}




}
