package com.garrafen.easyscript;

/**
 * The characters that frame a magnetic card swipe typed by an EasyScript pad.
 */
public interface CardSwipeProtocol {

	/**
	 * @return the character that starts a card swipe
	 */
	char getStartStream();

	/**
	 * @return the character that ends a card swipe
	 */
	char getEndStream();

	/**
	 * @return the text that follows the start character
	 */
	String getSentinel();
}
