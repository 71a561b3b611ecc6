package com.garrafen.easyscript;

/**
 * Decodes the point data of a signature stream, one character at a time, and tells the listeners.
 */
public interface EasyScriptDecoder {

	/**
	 * @param ch the next character after the stream's header
	 * @throws SignatureInvalidException the character cannot be decoded here
	 */
	void parseSignature(char ch) throws SignatureInvalidException;
}
