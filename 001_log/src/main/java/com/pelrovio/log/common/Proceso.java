/*
 * Tells Logger.debug whether a call opens (INICIO) or closes (FIN) a step.
 */
package com.pelrovio.log.common;

public enum Proceso {
	INICIO,
	FIN
}
