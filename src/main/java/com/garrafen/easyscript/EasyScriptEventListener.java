package com.garrafen.easyscript;

/**
 * Receives what {@link EasyScript} reads from a stream, as it reads it.
 */
public interface EasyScriptEventListener {

	/**
	 * A point of the current stroke.
	 * @param coordinate the point
	 */
	void receiveCoordinate(Coordinate coordinate);

	/**
	 * A new stroke begins; the points that follow belong to it.
	 */
	void newStroke();

	/**
	 * The signature was cancelled.
	 */
	void cancel();

	/**
	 * The signature is complete.
	 */
	void endOfSignature();

	/**
	 * The header of a signature was read.
	 * @param metaData the header
	 */
	void signatureMetaData(SignatureMetaData metaData);

	/**
	 * A card was swiped.
	 * @param swipe the card swipe
	 */
	void cardSwipe(CardSwipe swipe);
}
