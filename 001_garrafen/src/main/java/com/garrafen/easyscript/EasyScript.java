package com.garrafen.easyscript;

import com.garrafen.easyscript.cardswipeprotocols.STNCardSwipeProtocol;
import com.garrafen.easyscript.signatureprotocols.STNSignatureProtocol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>This class provides the ability to parse Garrafen EasyScript and card swipe streams.</p>
 * 
 * <p>parseSignature will parse a standard EasyScript signature stream and renderSignature will render it to an image
 * for you.</p>
 * <pre>
 * EasyScript easyScript = new EasyScript();
 * Signature signature = easyScript.parseSignature(stream);
 * BufferedImage image = easyScript.renderSignature(signature, Color.BLACK, Color.WHITE, 4, 1.0f);
 * </pre>
 * <p>parseCardSwipe will parse a card swipe stream into a CardSwipe object and then you can access the fields.</p>
 * <pre>
 * CardSwipe swipe = easyScript.parseCardSwipe(stream);
 * </pre>
 * 
 * <p>Characters and keyboard events can also be streamed in one at a time with parse, with results delivered to
 * registered listeners.</p>
 * 
 */
public final class EasyScript {
        
    /**
     * The version of the library in the format major.minor.revision.
     */
    public static final String LIBRARY_VERSION = "3.4.71";
    
    /**
     * The build date of the library in the format yyyy-MM-dd HH:mm:ss Z.
     */
    public static final String LIBRARY_BUILD_DATE = "2018-10-19 15:25:39-0400";           
            
    /**
     * The protocol used for parsing incoming signatures.
     */
    private SignatureProtocol signatureProtocol;
    
    /**
     * The buffer used to build up strings to be processed.
     */
    private final StringBuilder signatureBuffer = new StringBuilder();
    
    /**
     * The meta data of the current signature.
     */
    private SignatureMetaData metadata;
    
    /**
     * The protocol used for parsing incoming card swipes.
     */
    private CardSwipeProtocol cardProtocol;
    
    /**
     * Event listeners listening for the new strokes of signatures.
     */
    private final List<EasyScriptEventListener> eventListeners = new ArrayList<>();
    
    
    /**
     * The state of the streaming input.
     */
    private EasyScriptStreamingState currentState = EasyScriptStreamingState.UNKNOWN;
    
    /**
     * The current position in the stream.
     */
    private int currentPosition = 0;
    
    /**
     * The decoder for streamed signatures.
     */
    private EasyScriptDecoder decoder;    
    
    /**
     * The listener that tells us when the stream is finished so that we can update the current state back to unknown.
     */
    private final EndOfStreamListener endListener = new EndOfStreamListener();
    
    private EasyScriptCardState cardState = EasyScriptCardState.UNKNOWN;
    
    /**
     * We need some way to remember what characters we fetch so that we can throw them back into the system again if we
     * realize it's not actually a card.
     */
    private final StringBuilder cardBuffer = new StringBuilder();
    
    /**
     * Flag for interception. 
     */
    private boolean intercepting = false;
    
    /**
     * Reflective access to the raw keyboard scancode field.
     */
    private Field reflectedScancodeField;
    
    /**
     * Create a new protocol using the default protocols for parsing signatures and card swipes streams.
     */
    public EasyScript() {
        this(new STNSignatureProtocol(), new STNCardSwipeProtocol());        
    }
    
    /**
     * Create a new protocol using the specified parsing protocols for signatures and card swipes.
     * @param signatureProtocol The signature parsing protocol.
     * @param cardProtocol The card swipe parsing protocol.
     */
    public EasyScript(SignatureProtocol signatureProtocol, CardSwipeProtocol cardProtocol) {
        this.signatureProtocol = signatureProtocol;
        this.cardProtocol = cardProtocol;
        
        // Apply defaults as needed
        if (this.signatureProtocol == null) {
            this.signatureProtocol = new STNSignatureProtocol();
        }
        if (this.cardProtocol == null) {
            this.cardProtocol = new STNCardSwipeProtocol();
        }
        
        // Add our listener
        addListener(endListener);
        
        // Fetch field
        try {
            reflectedScancodeField = KeyEvent.class.getDeclaredField("scancode");
            reflectedScancodeField.setAccessible(true);
        } catch (Exception ex) {
            reflectedScancodeField = null;
        }        
    }
    
    /**
     * Render a signature to an image.
     * @param coordinates The signature holding the list of strokes.
     * @param primary The primary color of the signature.
     * @param secondary The secondary color of the signature.
     * @param size The line size of the signature.
     * @param scale The amount to scale the signature from the top left corner.
     * @return Returns the rendered BufferedImage of the signature.
     */
    public BufferedImage renderSignature(Signature coordinates, Color primary, Color secondary, int size, float scale) {
        // Scale the height and width as well based on the scale.
        int width = (int)(signatureProtocol.getWidth() * scale);
        int height = (int)(signatureProtocol.getHeight() * scale);
        
        // Create the image
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Parse is as a graphics 2D object so we can use more modern features and quality
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Set up the default stroke
        g.setStroke(new BasicStroke(size));
        
        // If our secondary is defined, fill in the background with our secondary color
        if (secondary != null) {
            g.setColor(secondary);
            g.fillRect(0, 0, width, height);
        }
        
        // Set the primary color and start drawing
        g.setColor(primary);
        
        // The signature may be null (for example a canceled signature), in which case nothing is drawn.
        if (coordinates != null) {        
            // Loop through the strokes, then the subsequent coordinate pairs and draw them.
            for (int index = 0; index < coordinates.getStrokes().size(); index++) {
                List<Coordinate> stroke = coordinates.getStrokes().get(index);

                for (int index2 = 1; index2 < stroke.size(); index2++) {
                    Coordinate c1 = stroke.get(index2 - 1);
                    Coordinate c2 = stroke.get(index2);

                    g.drawLine(
                            (int)Math.round(c1.getX() * scale), (int)Math.round(c1.getY() * scale), 
                            (int)Math.round(c2.getX() * scale), (int)Math.round(c2.getY() * scale));
                }
            }
        }
        
        // Return the image we created.
        return image;
    }
    
    /**
     * Parses a card swipe stream and returns an object containing the data.
     * @param stream The card swipe stream.
     * @return An object containing the data of the card swipe.
     * @throws CardSwipeInvalidException Thrown if we are unable to parse the stream.
     */
    public CardSwipe parseCardSwipe(String stream) throws CardSwipeInvalidException {
        // Validate the stream to make sure we have a valid stream.
        if (stream == null || stream.isEmpty()) {
            throw new CardSwipeInvalidException("Card swipe stream is empty.", 0);
        } else if (stream.charAt(0) != this.getCardProtocol().getStartStream()) {
            throw new CardSwipeInvalidException("Card swipe stream doesn't start with the correct character (" + stream.charAt(0) + " != " + this.getCardProtocol().getStartStream() + ")", 0);
        } else if (stream.charAt(stream.length() - 1) != this.getCardProtocol().getEndStream()) {
            throw new CardSwipeInvalidException("Card swipe stream doesn't end with the correct character (" + stream.charAt(stream.length() - 1) + " != " + this.getCardProtocol().getEndStream() + ")", 0);
        } else if (!stream.substring(1, this.getCardProtocol().getSentinel().length() + 1).equalsIgnoreCase(this.getCardProtocol().getSentinel())) {
            throw new CardSwipeInvalidException("Card swipe stream doesn't start with the correct sentinel.", 1);
        }
        
        // Create our swipe object
        CardSwipe swipe = new CardSwipe();
        
        // Fixed offset and length of the fields
        swipe.setProtocolVersion(stream.substring(8, 9));
        swipe.setCardData(stream.substring(10, stream.length() - 1));
        
        // Attempt to parse the object into either a financial card type or a identification card type.
        swipe.setFinancialCard(FinancialCard.parse(swipe.getCardData()));
        swipe.setIdentificationCard(IdentificationCard.parse(swipe.getCardData()));
        
        return swipe;
    }
    
    /**
     * Parse a signature stream into a Signature object.
     * @param stream The stream.
     * @return The Signature object, or null if the signature was canceled.
     * @throws SignatureInvalidException Thrown if a signature is invalid.
     */
    public Signature parseSignature(String stream) throws SignatureInvalidException {
        // Validate that our stream is ok.
        if (stream == null) {
            throw new SignatureInvalidException("Signature was null", 0);
        } else if (stream.isEmpty()) {
            throw new SignatureInvalidException("Signature is empty", 0);
        } else if (stream.charAt(0) != this.signatureProtocol.getStartStream()) {
            throw new SignatureInvalidException("Signature does not start with the start sentinal", 0);
        }
        
        // Create a listener that batches up the initial parse
        BatchListener listener = new BatchListener();
        
        // Add the listener as a temporary listener for this initial parse
        this.addListener(listener);
        
        // Parse the incoming message
        for (int index = 0; index < stream.length(); index++) {
            parse(stream.charAt(index));
        }
        
        // Remove the listener as we're done with it now.
        this.removeListener(listener);

        // Check to see if there was a signature at all
        if (listener.isDone() == false) {
            throw new SignatureInvalidException("No end of signature sentinal found", 0);
        } else if (listener.isCanceled()) {
            // If the signature was canceled (cancel received), null is returned rather than an exception.
            return null;
        }
        
        // Assuming everything went smoothly, create a Signature object for the parsed signature.
        return new Signature(this.metadata, listener.getStrokes());
    }
    
    /**
     * Parses a character and acts on it within the context of the protocol. This parses one character at a time.
     * @param ch The character to parse.
     * @throws SignatureInvalidException Thrown if there is an error parsing the signature stream.
     */
    public void parse(char ch) throws SignatureInvalidException {
        try {
            currentPosition++;

            // Act differently depending on our current state. Basically, we want to keep track of our state outside the
            // decoding of the stream data so we can intercept messages easily.
            switch (currentState) {
                case UNKNOWN:
                    // Initial state assumption based on start of stream character
                    if (ch == signatureProtocol.getStartStream()) {
                        currentState = EasyScriptStreamingState.SIGNATURE_SENTINEL;

                        // Reset our position and buffer
                        currentPosition = 1;
                        signatureBuffer.setLength(0);

                        intercepting = true;
                    } else if (ch == cardProtocol.getStartStream()) {
                        currentState = EasyScriptStreamingState.CARD_SENTINEL;

                        currentPosition = 1;
                        cardBuffer.setLength(0);
                        cardBuffer.append(ch);
                        cardState = EasyScriptCardState.UNKNOWN;
                    }
                    break;
                    
                case CARD_SENTINEL: {
                    EasyScriptCardState cardState = parseCard(ch);
                    
                    // When we finish parsing, go back to the unknown state
                    if (cardState == EasyScriptCardState.CARD_PROCESSED || cardState == EasyScriptCardState.NOT_A_CARD) {
                        this.cardState = EasyScriptCardState.UNKNOWN;
                        currentState = EasyScriptStreamingState.UNKNOWN;
                        intercepting = false; 
                    }
                    break;
                }
                case SIGNATURE_SENTINEL:
                    if (ch == signatureProtocol.getPenUp()) {
                        if (signatureBuffer.toString().equals(signatureProtocol.getSentinel())) {
                            currentState = EasyScriptStreamingState.PROTOCOL_VERSION;

                            // Clear buffer
                            signatureBuffer.setLength(0);
                            metadata = new SignatureMetaData();
                        } else {
                            this.intercepting = false;                      
                            throw new SignatureInvalidException("Signature sentinel doesn't appear to be correct: " + signatureBuffer.toString(), currentPosition);
                        }
                    } else {
                        signatureBuffer.append(ch);
                    }
                    break;
                case PROTOCOL_VERSION:
                    if (ch == signatureProtocol.getPenUp()) {
                        metadata.setProtocolVersion(signatureBuffer.toString());
                        currentState = EasyScriptStreamingState.MODEL;

                        // Clear buffer
                        signatureBuffer.setLength(0);
                    } else {
                        signatureBuffer.append(ch);
                    }
                    break;
                case MODEL:
                    if (ch == signatureProtocol.getPenUp()) {
                        metadata.setModel(signatureBuffer.toString());

                        // Clear buffer
                        signatureBuffer.setLength(0);

                        currentState = EasyScriptStreamingState.FIRMWARE_VERSION;
                    } else {
                        signatureBuffer.append(ch);
                    }
                    break;
                case FIRMWARE_VERSION:
                    if (ch != signatureProtocol.getPenUp() && ch != signatureProtocol.getCancel() && ch != signatureProtocol.getEndStream()) {
                        signatureBuffer.append(ch);
                    } else {
                        metadata.setVersion(signatureBuffer.toString());

                        // Clear buffer
                        signatureBuffer.setLength(0);
                        
                        // Cleanup protocol version
                        if (metadata.getProtocolVersion().isEmpty() == false) {
                            metadata.setProtocolVersion(metadata.getProtocolVersion().substring(0, 1));
                        }

                        for (EasyScriptEventListener listener : eventListeners) {
                            listener.signatureMetaData(metadata);
                        }
                        
                        if (ch == signatureProtocol.getEndStream()) {
                            for (EasyScriptEventListener listener : eventListeners) {
                                listener.endOfSignature();
                            }
                        } else if (ch == signatureProtocol.getCancel()) {
                            for (EasyScriptEventListener listener : eventListeners) {
                                listener.cancel();
                            }
                        } else if ("A".equals(metadata.getProtocolVersion()) || "B".equals(metadata.getProtocolVersion()) || "C".equals(metadata.getProtocolVersion())) {
                            currentState = EasyScriptStreamingState.SIGNATURE_UNCOMPRESSED;
                            decoder = new EasyScriptUncompressedDecoder(signatureProtocol, currentPosition, eventListeners);
                        } else if ("D".equals(metadata.getProtocolVersion()) || "E".equals(metadata.getProtocolVersion())) {
                            currentState = EasyScriptStreamingState.SIGNATURE_COMPRESSED;
                            decoder = new EasyScriptCompressedDecoder(signatureProtocol, currentPosition, eventListeners);
                        } else {
                            // We can't parse due to an unknown protocol character
                            this.intercepting = false;                        
                            throw new SignatureInvalidException("Unrecognized protocol version: " + signatureBuffer, currentPosition);
                        }
                    }
                    break;
                case SIGNATURE_UNCOMPRESSED:
                case SIGNATURE_COMPRESSED:
                    if (ch == signatureProtocol.getStartStream()) {
                        // A new start stream discards the signature in progress: cancel it, reset and reparse the
                        // character as the start of a new stream.
                        for (EasyScriptEventListener listener : eventListeners) {
                            listener.cancel();
                        }
                        
                        this.currentState = EasyScriptStreamingState.UNKNOWN;
                        
                        // Clear buffer
                        signatureBuffer.setLength(0);
                        
                        // Reparse the start stream now that we've reset
                        this.parse(ch);
                    } else if (ch == cardProtocol.getStartStream() && cardState != EasyScriptCardState.NOT_A_CARD) {
                        // If there is a card in here, then intercept and mark that we're in an intercepted state so that we can go back
                        // after the intercepted infomation (if there is any).
                        currentState = currentState == EasyScriptStreamingState.SIGNATURE_UNCOMPRESSED ? EasyScriptStreamingState.CARD_INTERRUPTING_UNCOMPRESSED : EasyScriptStreamingState.CARD_INTERRUPTING_COMPRESSED;
                        cardState = EasyScriptCardState.UNKNOWN;
                        cardBuffer.setLength(0);
                        cardBuffer.append(ch); 
                    } else {
                        // Parse the character.
                        decoder.parseSignature(ch);
                    }
                    break;
                case CARD_INTERRUPTING_UNCOMPRESSED:
                case CARD_INTERRUPTING_COMPRESSED:
                    EasyScriptCardState intermediateCardState = parseCard(ch);
                    
                    if (intermediateCardState == EasyScriptCardState.NOT_A_CARD) {
                        this.currentState = currentState == EasyScriptStreamingState.CARD_INTERRUPTING_UNCOMPRESSED ? EasyScriptStreamingState.SIGNATURE_UNCOMPRESSED : EasyScriptStreamingState.SIGNATURE_COMPRESSED;
                        
                        // We got an interruption of our signature, but it turned out to be normal data, so push that
                        // back through the parser.
                        for (int index = 0; index < cardBuffer.length(); index++) {
                            this.parse(cardBuffer.charAt(index));
                        }
                        
                        cardState = EasyScriptCardState.UNKNOWN;
                        cardBuffer.setLength(0);
                    } else if (intermediateCardState == EasyScriptCardState.CARD_PROCESSED) {
                        // We got a card interruption here, so let's send it but go back to decoding
                        this.currentState = currentState == EasyScriptStreamingState.CARD_INTERRUPTING_UNCOMPRESSED ? EasyScriptStreamingState.SIGNATURE_UNCOMPRESSED : EasyScriptStreamingState.SIGNATURE_COMPRESSED;
                    }
                    break;
            }
        } catch (SignatureInvalidException ex) {
            this.currentState = EasyScriptStreamingState.UNKNOWN;
            throw ex;
        }
    }
    
    /**
     * Feeds one character to the card swipe state machine, notifying listeners once a full swipe is read.
     */
    private EasyScriptCardState parseCard(char ch) throws CardSwipeInvalidException {
        cardBuffer.append(ch);

        switch (cardState) {
            case UNKNOWN:
                if (ch == cardProtocol.getSentinel().charAt(cardBuffer.length() - 2)) {
                    cardState = EasyScriptCardState.CARD_DATA;
                    return EasyScriptCardState.CARD_DATA;
                } else {
                    cardState = EasyScriptCardState.NOT_A_CARD;
                    return EasyScriptCardState.NOT_A_CARD;
                }
            case CARD_DATA:
                if (ch == cardProtocol.getEndStream()) {
                    CardSwipe cardSwipe = parseCardSwipe(cardBuffer.toString());
                    
                    for (EasyScriptEventListener listener : eventListeners) {
                        listener.cardSwipe(cardSwipe);
                    }
                    
                    cardState = EasyScriptCardState.CARD_PROCESSED;
                    return EasyScriptCardState.CARD_PROCESSED;
                } else {
                    // Just keep processing
                    return EasyScriptCardState.UNKNOWN;
                }
            default:
                return EasyScriptCardState.UNKNOWN;
        }
    }
    
    /**
     * Parse a keyboard event. This only works on key pressed event, so you can forward all events and this will only 
     * pick out the correct ones for you.
     * 
     * @param ke The keyboard event to parse.
     * @throws SignatureInvalidException Thrown if this key event causes a problem with the stream.
     */
    public void parse(KeyEvent ke) throws SignatureInvalidException {
        // Only do this on pressed events (we have the modifier keys and shift gives us the actual character)
        if (ke.getID() == KeyEvent.KEY_PRESSED) {
            Character ch = keyboardEventToChar(ke);
            
            if (ch != null) {
                parse(ch);
            }
        }
    }

    /**
     * Fetch the protocol for signatures being used in parsing.
     * @return The current signature protocol.
     */
    public SignatureProtocol getSignatureProtocol() {
        return signatureProtocol;
    }
    
    /**
     * Fetch the protocol for card swipes being used in parsing.
     * @return The current card swipe protocol.
     */
    public CardSwipeProtocol getCardProtocol() {
        return cardProtocol;
    }
    
    /**
     * Adds an event listener to the list of event listeners so that it receives events from the streams that are being 
     * parsed.
     * @param listener The listener to add to our list.
     */
    public void addListener(EasyScriptEventListener listener) {
        eventListeners.add(listener);
    }
    
    /**
     * Removes a listener from our list of listeners so that it won't receive signature events anymore.
     * @param listener The listener to remove from our list.
     */
    public void removeListener(EasyScriptEventListener listener) {
        eventListeners.remove(listener);
    }
    
    /**
     * Get the scancode of a keyboard event to be used in translations.
     * @param ke The keyboard event to look at.
     * @return The scancode integer of the key event passed in, or 0 if it wasn't available.
     */
    private long getScancode(KeyEvent ke) {
        // If we don't have reflective access to the scancode field, then just always return 0
        if (reflectedScancodeField == null) {
            return 0;
        }
        
        try {
            return reflectedScancodeField.getLong(ke);
        } catch (IllegalAccessException ex) {
            return 0;
        }
    }
    
    /**
     * Translate a keyboard event to the character it represents. This will turn standard key events into the character
     * that was printed whenever possible.
     * @param ke The keyboard event to look at.
     * @return The character this represents or null if we couldn't figure out a matching character (arrow keys).
     * @throws SignatureInvalidException Thrown if this key event is invalid.
     */
    private Character keyboardEventToChar(KeyEvent ke) throws SignatureInvalidException {
        boolean upper = ke.isShiftDown();

        // If a scancode is available, translate it. Only printable keys and Enter are handled.
        long scanCode = getScancode(ke);
        
        if (scanCode != 0) {
            // Scancodes outside the int range can't be translated.
            if (scanCode < Integer.MIN_VALUE || scanCode > Integer.MAX_VALUE) {
                return null;
            }
            switch ((int)scanCode) {
                // Number keys
                case 2: return (upper ? '!' : '1');
                case 3: return (upper ? '@' : '2');
                case 4: return (upper ? '#' : '3');
                case 5: return (upper ? '$' : '4');
                case 6: return (upper ? '%' : '5');
                case 7: return (upper ? '^' : '6');
                case 8: return (upper ? '&' : '7');
                case 9: return (upper ? '*' : '8');
                case 10: return (upper ? '(' : '9');
                case 11: return (upper ? ')' : '0');
                case 12: return (upper ? '_' : '-');
                case 13: return (upper ? '+' : '=');

                // Letter keys
                case 16: return (upper ? 'Q' : 'q');
                case 17: return (upper ? 'W' : 'w');
                case 18: return (upper ? 'E' : 'e');
                case 19: return (upper ? 'R' : 'r');
                case 20: return (upper ? 'T' : 't');
                case 21: return (upper ? 'Y' : 'y');
                case 22: return (upper ? 'U' : 'u');
                case 23: return (upper ? 'I' : 'i');
                case 24: return (upper ? 'O' : 'o');
                case 25: return (upper ? 'P' : 'p');

                case 30: return (upper ? 'A' : 'a');
                case 31: return (upper ? 'S' : 's');
                case 32: return (upper ? 'D' : 'd');
                case 33: return (upper ? 'F' : 'f');
                case 34: return (upper ? 'G' : 'g');
                case 35: return (upper ? 'H' : 'h');
                case 36: return (upper ? 'J' : 'j');
                case 37: return (upper ? 'K' : 'k');
                case 38: return (upper ? 'L' : 'l');

                case 44: return (upper ? 'Z' : 'z');
                case 45: return (upper ? 'X' : 'x');
                case 46: return (upper ? 'C' : 'c');
                case 47: return (upper ? 'V' : 'v');
                case 48: return (upper ? 'B' : 'b');
                case 49: return (upper ? 'N' : 'n');
                case 50: return (upper ? 'M' : 'm');

                // Misc characters
                case 26: return (upper ? '{' : '[');
                case 27: return (upper ? '}' : ']');
                case 28: return '\r';
                case 39: return (upper ? ':' : ';');
                case 40: return (upper ? '"' : '\'');
                case 41: return (upper ? '~' : '`');
                case 43: return (upper ? '|' : '\\');
                case 51: return (upper ? '<' : ',');
                case 52: return (upper ? '>' : '.');
                case 53: return (upper ? '?' : '/');

                // Space bar
                case 57: return ' ';
                default: return null;
            }
        } else {     
            // Otherwise if the scancode is zero, fall back to the key code.
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_A: return (upper ? 'A' : 'a');
                case KeyEvent.VK_B: return (upper ? 'B' : 'b');
                case KeyEvent.VK_C: return (upper ? 'C' : 'c');
                case KeyEvent.VK_D: return (upper ? 'D' : 'd');
                case KeyEvent.VK_E: return (upper ? 'E' : 'e');
                case KeyEvent.VK_F: return (upper ? 'F' : 'f');
                case KeyEvent.VK_G: return (upper ? 'G' : 'g');
                case KeyEvent.VK_H: return (upper ? 'H' : 'h');
                case KeyEvent.VK_I: return (upper ? 'I' : 'i');
                case KeyEvent.VK_J: return (upper ? 'J' : 'j');
                case KeyEvent.VK_K: return (upper ? 'K' : 'k');
                case KeyEvent.VK_L: return (upper ? 'L' : 'l');
                case KeyEvent.VK_M: return (upper ? 'M' : 'm');
                case KeyEvent.VK_N: return (upper ? 'N' : 'n');
                case KeyEvent.VK_O: return (upper ? 'O' : 'o');
                case KeyEvent.VK_P: return (upper ? 'P' : 'p');
                case KeyEvent.VK_Q: return (upper ? 'Q' : 'q');
                case KeyEvent.VK_R: return (upper ? 'R' : 'r');
                case KeyEvent.VK_S: return (upper ? 'S' : 's');
                case KeyEvent.VK_T: return (upper ? 'T' : 't');
                case KeyEvent.VK_U: return (upper ? 'U' : 'u');
                case KeyEvent.VK_V: return (upper ? 'V' : 'v');
                case KeyEvent.VK_W: return (upper ? 'W' : 'w');
                case KeyEvent.VK_X: return (upper ? 'X' : 'x');
                case KeyEvent.VK_Y: return (upper ? 'Y' : 'y');
                case KeyEvent.VK_Z: return (upper ? 'Z' : 'z');
                    
                case KeyEvent.VK_0: return (upper ? ')' : '0');
                case KeyEvent.VK_1: return (upper ? '!' : '1');
                case KeyEvent.VK_2: return (upper ? '@' : '2');
                case KeyEvent.VK_3: return (upper ? '#' : '3');
                case KeyEvent.VK_4: return (upper ? '$' : '4');
                case KeyEvent.VK_5: return (upper ? '%' : '5');
                case KeyEvent.VK_6: return (upper ? '^' : '6');
                case KeyEvent.VK_7: return (upper ? '&' : '7');
                case KeyEvent.VK_8: return (upper ? '*' : '8');
                case KeyEvent.VK_9: return (upper ? '(' : '9');
                    
                case KeyEvent.VK_BACK_QUOTE: return (upper ? '~' : '`');
                case KeyEvent.VK_MINUS: return (upper ? '_' : '-');
                case KeyEvent.VK_EQUALS: return (upper ? '+' : '=');
                case KeyEvent.VK_OPEN_BRACKET: return (upper ? '{' : '[');
                case KeyEvent.VK_CLOSE_BRACKET: return (upper ? '}' : ']');
                case KeyEvent.VK_BACK_SLASH: return (upper ? '|' : '\\');
                case KeyEvent.VK_SEMICOLON: return (upper ? ':' : ';');
                case KeyEvent.VK_QUOTE: return (upper ? '"' : '\'');
                case KeyEvent.VK_COMMA: return (upper ? '<' : ',');
                case KeyEvent.VK_PERIOD: return (upper ? '>' : '.');
                case KeyEvent.VK_SLASH: return (upper ? '?' : '/');
                    
                case KeyEvent.VK_ENTER: return '\r';
                case KeyEvent.VK_SPACE: return ' ';
                default: return null;
            }
        }
    }
    
    /**
     * A utility class that listens for events from the signature stream and stores them for batch retrieval.
     */
    private class BatchListener implements EasyScriptEventListener {
        
        /**
         * All the strokes that were encountered.
         */
        private final List<List<Coordinate>> strokes = new LinkedList<>();
        
        /**
         * The current stroke we're generating.
         */
        private List<Coordinate> stroke;
        
        private CardSwipe swipe;
        
        /**
         * Flag to store if we are done parsing the signature.
         */
        private boolean done = false;
        
        /**
         * Flag to store if we canceled the parsing early.
         */
        private boolean canceled = false;
        
        /**
         * Get all of the strokes that have been received.
         * @return The strokes as a list of list of coordinates.
         */
        public List<List<Coordinate>> getStrokes() {
            return strokes;
        }
        
        /**
         * Get the card swipe that was received during the parsing.
         * @return Get the card swipe received.
         */
        public CardSwipe getSwipe() {
            return this.swipe;
        }
        
        /**
         * Check to see if we're done parsing.
         * @return Returns true if we're done parsing, false if not.
         */
        public boolean isDone() {
            return done;
        }
        
        /**
         * Check to see if the parsing was canceled which results in an empty signature.
         * @return Returns true if the signature was canceled, false otherwise.
         */
        public boolean isCanceled() {
            return canceled;
        }
        
        @Override
        public void receiveCoordinate(Coordinate c) {
            stroke.add(c);
        }

        @Override
        public void newStroke() {
            stroke = new LinkedList<Coordinate>();
            strokes.add(stroke);
        }

        @Override
        public void cancel() {
            // Flag to cancel the parsing of the signature after the main parse is finished.
            canceled = true;
            done = true;
        }

        @Override
        public void endOfSignature() {
            done = true;
        }

        @Override
        public void signatureMetaData(SignatureMetaData metadata) {
            EasyScript.this.metadata = metadata;
        }
        
        @Override
        public void cardSwipe(CardSwipe swipe) {
            this.swipe = swipe;
        }
    }
    
    /**
     * Listener to set the correct streaming state to the end of the stream processing once the end of the stream has
     * been reached and is processed.
     */
    private class EndOfStreamListener implements EasyScriptEventListener {

        @Override
        public void receiveCoordinate(Coordinate c) {
            // Do nothing
        }

        @Override
        public void newStroke() {
            // Do nothing
        }

        @Override
        public void cancel() {
            // If we received a cancel for the signature, set our current state to unknown so we can accept new
            // data. If this isn't done, the stream will not parse any information we receive on it ever.
            currentState = EasyScriptStreamingState.UNKNOWN;
            intercepting = false;
        }

        @Override
        public void endOfSignature() {
            // If we reach the end of the signature, go back to unknown stream type
            currentState = EasyScriptStreamingState.UNKNOWN;
            intercepting = false;
        }

        @Override
        public void signatureMetaData(SignatureMetaData metadata) {
            // Do nothing
        }
        
        @Override
        public void cardSwipe(CardSwipe swipe) {
            // Do nothing
        }
    }
}
