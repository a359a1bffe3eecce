package com.elvodex.billing;

/**
 * Thrown when AESObfuscator is asked to unobfuscate data that it did not make.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
