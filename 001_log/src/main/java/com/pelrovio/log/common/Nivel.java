/*
 * Message level; Logger.read maps each constant to one log4j call.
 */
package com.pelrovio.log.common;

public enum Nivel {
	INFORMATIVO,
	DEBUG,
	ERROR
}
