/*
 * Writes each message through the log4j logger named Ambos after filling the MDC with the caller's
 * class, method and line, the time since the request started, and a JSON list of timed steps.
 * debug opens a step on INICIO and closes matching steps on FIN with status, request, response and
 * elapsed time. Steps live in a static map under the MDC trace id set by InterceptorHandler. The
 * first trace call that finds them moves them into the listaTiempos MDC entry and drops them.
 */
package com.pelrovio.log.service;

import com.google.gson.Gson;
import com.pelrovio.log.common.Estatus;
import com.pelrovio.log.common.Nivel;
import com.pelrovio.log.common.Proceso;
import com.pelrovio.log.dto.DatosKibana;
import com.pelrovio.log.dto.InfoProceso;
import com.pelrovio.log.dto.ProcesoDto;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

@Service
public class Logger {

/**
 * Static and shared by every thread, keyed by the per-request MDC id.
 */
private static Map<Integer, ArrayList<ProcesoDto>> process = new ConcurrentHashMap<>();
	
	public void trace(Class<?> clase, Nivel nivel, String mensaje) {
		 MDC.put( "clase", clase.getSimpleName() );
		 read(mensaje, nivel);
	}
	
	public void trace(Class<?> clase, Nivel nivel, String mensaje, DatosKibana datosKibana) {
		 MDC.put( "clase", clase.getSimpleName() );
		 // MDC values stay on the thread until InterceptorHandler clears them, so a cadenaKibana
		 // set here also appears on later messages of the same request.
		 if (datosKibana!=null)
			 MDC.put( "cadenaKibana", "\"detalles\":"+datosKibana.toString()+"," );
		 read(mensaje, nivel);
	}
	
	/**
	 * All MDC entries are written before the log call; DEBUG messages still drain the steps even
	 * if the debug level is disabled.
	 */
	private void read(String mensaje, Nivel nivel){
		org.apache.logging.log4j.Logger LOG = LogManager.getLogger("Ambos");
		// index 3 is the caller of trace()
		StackTraceElement element = Thread.currentThread().getStackTrace()[3];
		MDC.put( "linea", ""+element.getLineNumber());
		MDC.put( "metodo", element.getMethodName());

		String timeInit = MDC.get( "inicioTiempoT" );
		// Example: inicioTiempoT of 1000 and a clock of 1250 put , "tiempo_ejecucion":250 under
		// tiempo.
		if ( timeInit != null )
		    transactionTime( Long.parseLong( timeInit ));
		
		 if ( MDC.get( "id" ) != null )
			 mostrarProceso();
		
		switch (nivel) {
		case INFORMATIVO:
			LOG.info(mensaje);
			break;
		case DEBUG:
			LOG.debug(mensaje);
			break;
		case ERROR:
			LOG.error(mensaje);
			break;
		default:
			LOG.info(mensaje);
			break;
		}
	}
	
	private long timeNow() {
	    return System.currentTimeMillis();
	  }
	
	private void transactionTime( long timeInit ) {
	    MDC.put( "tiempo", ", \"tiempo_ejecucion\":" + ( timeNow() - timeInit) );
	}
	
	/**
	 * Precondition: the MDC id must be set, as InterceptorHandler does, or Integer.parseInt(null)
	 * throws NumberFormatException.
	 */
	public void debug(InfoProceso proceso) {
		Integer idTraza =  Integer.parseInt(MDC.get( "id" ));
		if(proceso.getEnable().equals(Proceso.INICIO)){
			ProcesoDto procesoTraza = new ProcesoDto();
			if(this.process.get(idTraza)==null)this.process.put(idTraza, new ArrayList<ProcesoDto>() );
			
			 procesoTraza.setStartTime(timeNow());
			 procesoTraza.setKeyUrl(proceso.getKeyUrl());
			 procesoTraza.setProceso(proceso.getProceso());
			this.process.get(idTraza).add(procesoTraza);
		}else {
			// Precondition: an INICIO call must already have created this id's list, as it is read
			// without a null check. The loop walks newest to oldest (size 3 gives i = 2, 1, 0) and
			// does not stop at a match, so every step with the same key is overwritten.
			for(Integer i = this.process.get(idTraza).size() ; i-- > 0 ;){
				ProcesoDto procesoTiempo = this.process.get(idTraza).get(i);
				
				// A keyUrl on the closing call takes precedence: then only keyUrl is compared and
				// proceso is ignored; without one, steps are matched by proceso name.
				if(proceso.getKeyUrl()!= null){	
						
					 if(proceso.getKeyUrl().equals(procesoTiempo.getKeyUrl())){
						procesoTiempo.setStatus(proceso.getStatus());
						procesoTiempo.setRequest(proceso.getRequest());
						procesoTiempo.setResponse(proceso.getResponse());
						try {
							// Example: a step started at 1000 and closed at 1320 gets totalTime
							// 320.
							procesoTiempo.setTotalTime(timeNow() - procesoTiempo.getStartTime());
						}catch (Exception e) {
							procesoTiempo.setTotalTime(0);
						}	
					}
				}else if(proceso.getProceso()!= null && proceso.getProceso().equals(procesoTiempo.getProceso()) ){
					procesoTiempo.setStatus(proceso.getStatus());
					procesoTiempo.setRequest(proceso.getRequest());
					procesoTiempo.setResponse(proceso.getResponse());
					try {
						procesoTiempo.setTotalTime(timeNow() - procesoTiempo.getStartTime());
					}catch (Exception e) {
						procesoTiempo.setTotalTime(0);
					}	
				}
			}
		}
	}
	
	public void limpiarProceso() {
		// Called when the request ends, so steps that no log line showed do not stay in the map.
		this.process.remove(Integer.parseInt(MDC.get( "id" )));
	}
	
	private void mostrarProceso() {
		Integer idTraza =  Integer.parseInt(MDC.get( "id" ));

		try {
			if(this.process!=null && this.process.get(idTraza) != null){	
				StringBuilder stringBuilder = new StringBuilder();	
				Integer index = 0;
				for (ProcesoDto element : this.process.get(idTraza)) {
					stringBuilder.append( "{");
					try {
						// Replaced in place by their JSON text so they can be appended below as
						// raw JSON values; a String value becomes a quoted JSON string.
						if(element.getRequest() != null){
							element.setRequest(new Gson().toJson(element.getRequest()));
						}
						
						if(element.getResponse() != null){
							element.setResponse(new Gson().toJson(element.getResponse()));
						}
							
					}catch (Exception e) {
					}

					// A step opened but never closed has a null status, so this throws
					// NullPointerException; the catch then records precaucion and the steps stay
					// until limpiarProceso.
					if(!element.getStatus().equals( Estatus.SUCCESS ) ) {
						// Steps that did not succeed also carry request and response; the url key
						// is written only when keyUrl is set.
						if(element.getKeyUrl()!= null){
							stringBuilder.append( "\"proceso\":\"" );
							stringBuilder.append( element.getProceso() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"url\":\"" );
							stringBuilder.append( element.getKeyUrl() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"request\":" );
							stringBuilder.append( element.getRequest() );
							stringBuilder.append( ",");
							stringBuilder.append( "\"response\":" );
							stringBuilder.append( element.getResponse() );
							stringBuilder.append( ",");
							stringBuilder.append( "\"status\":\"" );
							stringBuilder.append( element.getStatus().name() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"tiempo_respuesta\":" ); 
							stringBuilder.append( String.valueOf( element.getTotalTime() ));
							stringBuilder.append("}");
						}else{
							stringBuilder.append( "\"proceso\":\"" );
							stringBuilder.append( element.getProceso() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"request\":" );
							stringBuilder.append( element.getRequest() );
							stringBuilder.append( ",");
							stringBuilder.append( "\"response\":" );
							stringBuilder.append( element.getResponse() );
							stringBuilder.append( ",");
							stringBuilder.append( "\"status\":\"" );
							stringBuilder.append( element.getStatus().name() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"tiempo_respuesta\":" ); 
							stringBuilder.append( String.valueOf( element.getTotalTime() ));
							stringBuilder.append("}");
						}
						
					}else {
						if(element.getKeyUrl()!= null){
							stringBuilder.append( "\"proceso\":\"" );
							stringBuilder.append( element.getProceso() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"url\":\"" );
							stringBuilder.append( element.getKeyUrl() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"status\":\"" );
							stringBuilder.append( element.getStatus().name() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"tiempo_respuesta\":" ); 
							stringBuilder.append( String.valueOf( element.getTotalTime() ));
							stringBuilder.append("}");
						}else{
							stringBuilder.append( "\"proceso\":\"" );
							stringBuilder.append( element.getProceso() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"status\":\"" );
							stringBuilder.append( element.getStatus().name() );
							stringBuilder.append( "\",");
							stringBuilder.append( "\"tiempo_respuesta\":" ); 
							stringBuilder.append( String.valueOf( element.getTotalTime() ));
							stringBuilder.append("}");
						}
					}

					index++;
					// Comma between objects only: with two steps, index 1 gets one and index 2
					// equals the size, so none follows the last.
					if(!index.equals(this.process.get(idTraza).size() ))stringBuilder.append(",");
				} 
				if(stringBuilder.length() > 0)MDC.put( "listaTiempos", "\"servicios\":[" + stringBuilder.toString() + "]," );
				// Shown steps are dropped, so a later message in the same request lists only steps
				// opened after this one.
				this.process.remove(idTraza);
			}
		}catch(Exception e) {	
			// Any failure while building the list is reported in the MDC under precaucion instead
			// of stopping the log call.
			MDC.put( "precaucion", e.getMessage() );
		}

	}

}
