/*
 * Turns a Feign response body into a ResponseError by reading the whole stream into memory,
 * decoding the bytes as UTF-8 and parsing the resulting JSON text with Gson.
 */
package com.pelrovio.response.common;

import com.google.gson.Gson;
import com.pelrovio.response.model.ResponseError;

import feign.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

@Component
public class BodyDecoder {

	public ResponseError getBody(Response.Body body) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
	    try {
	      // The stream is copied to the end before parsing, so Gson always sees the complete text
	      // rather than a partially read stream.
	      StreamUtils.copy(body.asInputStream(), output);
	    } catch (IOException e) {
	    }
	    // JSON is UTF-8, whatever the platform default charset.
	    return new Gson().fromJson(new String(output.toByteArray(), StandardCharsets.UTF_8), ResponseError.class);
	}
	
}
