/*
 * Outcome stored on a step; only SUCCESS makes Logger omit request and response.
 */
package com.pelrovio.log.common;

public enum Estatus {
	SUCCESS,
	ERROR,
	OTHER
}
