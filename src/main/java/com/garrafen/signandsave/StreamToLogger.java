package com.garrafen.signandsave;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StreamToLogger is an OutputStream which logs data at the INFO level.
 */
public class StreamToLogger extends OutputStream {
    /**
     * Receives each line written to the stream once a CR or LF ends it.
     */
    Logger log;
    /**
     * Holds the bytes of the current line, one char per byte, until a line ends.
     */
    StringBuilder stringBuilder;

    /**
     * Constructor.
     *
     * @param log Logger to redirect output to
     */
    public StreamToLogger(final Logger log) {
        this.log = log;
        stringBuilder = new StringBuilder();
    }

    /**
     * Write a byte to the logger.
     *
     * @param param Byte to write.
     */
    public final void write(final int param) {
        // Only the low 8 bits count, so every char in the buffer is in 0..255 and maps back to the
        // same byte.
        char temp = (char) (param & 0xFF);
        // A CRLF pair logs one line, because the buffer is empty when the second terminator
        // arrives.
        if (temp == '\r' || temp == '\n') {
            //flush complete lines to a log
            if (stringBuilder.length() > 0) {
                // each char holds one byte: decode the line as the PrintStream encoded it
                log.log(Level.INFO, new String(stringBuilder.toString().getBytes(StandardCharsets.ISO_8859_1)));
                stringBuilder = new StringBuilder();
            }
        } else {
            stringBuilder.append(temp);
        }
    }

    /**
     * Log the last line even if it has no line break yet.
     */
    @Override
    public void flush() {
        write('\n');
    }

    /**
     * Closing only logs any unterminated tail; the logger is left as it is.
     */
    @Override
    public void close() {
        flush();
    }
}
