package com.pelrovio.log.dto;

import java.io.Serializable;

/**
 * One open or closed step held per trace id; startTime is taken at INICIO and totalTime at FIN.
 */
public class ProcesoDto extends InfoProceso implements Serializable {

private static final long serialVersionUID = 1L;
private long startTime;
/**
 * Milliseconds, e.g. start 1000 and end 1250 give 250; stays 0 until a FIN matches.
 */
private long totalTime;

public long getStartTime() {
	return startTime;
}

public void setStartTime(long startTime) {
	this.startTime = startTime;
}

public long getTotalTime() {
	return totalTime;
}

public void setTotalTime(long totalTime) {
	this.totalTime = totalTime;
}

}
