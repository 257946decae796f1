/*
 * Carries one step's data into Logger.debug. The enable field picks whether the call opens or
 * closes a step, and keyUrl, or else proceso, names the step to match. On closing, status, request
 * and response are copied onto the matching step. The subclass ProcesoDto adds the timing fields
 * Logger keeps per trace id, and toString renders the object as JSON through Gson.
 */
package com.pelrovio.log.dto;

import com.google.gson.Gson;
import com.pelrovio.log.common.Estatus;
import com.pelrovio.log.common.Proceso;

import java.io.Serializable;

public class InfoProceso implements Serializable {

	private static final long serialVersionUID = 1L;

private String keyUrl;
private String proceso;
private Estatus status;
private Proceso enable;
private Object response;
private Object request;



/**
 * Request and response arrive as strings but land in Object fields; the setters accept any object,
 * which Logger later turns into JSON text.
 */
public InfoProceso(String keyUrl, String proceso, Estatus status, Proceso enable, String response, String request) {
	this.keyUrl = keyUrl;
	this.proceso = proceso;
	this.status = status;
	this.enable = enable;
	this.response = response;
	this.request = request;
}

public InfoProceso(String keyUrl, Estatus status, Proceso enable, String response, String request) {
	this.keyUrl = keyUrl;
	this.status = status;
	this.enable = enable;
	this.response = response;
	this.request = request;
}

public InfoProceso(String keyUrl, String proceso, Estatus status, Proceso enable) {
	this.keyUrl = keyUrl;
	this.proceso = proceso;
	this.status = status;
	this.enable = enable;
}

/**
 * Leaves status, request and response null, which is enough for an opening call since Logger.debug
 * copies only keyUrl and proceso then.
 */
public InfoProceso(String keyUrl, String proceso, Proceso enable) {
	this.keyUrl = keyUrl;
	this.proceso = proceso;
	this.enable = enable;
}

public InfoProceso() {
	super();
}

public String getKeyUrl() {
	return keyUrl;
}
public void setKeyUrl(String keyUrl) {
	this.keyUrl = keyUrl;
}
public String getProceso() {
	return proceso;
}
public void setProceso(String proceso) {
	this.proceso = proceso;
}
public Estatus getStatus() {
	return status;
}
public void setStatus(Estatus status) {
	this.status = status;
}
public Proceso getEnable() {
	return enable;
}
public void setEnable(Proceso enable) {
	this.enable = enable;
}
public Object getResponse() {
	return response;
}
public void setResponse(Object response) {
	this.response = response;
}
public Object getRequest() {
	return request;
}
public void setRequest(Object request) {
	this.request = request;
}


@Override
public String toString() {
	Gson gson = new Gson();
	return gson.toJson(this);
}


}
