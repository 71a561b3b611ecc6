package com.garrafen.signandsave;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StreamToLogger is an OutputStream which logs data at the INFO level.
 */
public class StreamToLogger extends OutputStream {
    Logger log;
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
        char temp = (char) param;
        if (temp == '\r' || temp == '\n') {
            //flush complete lines to a log
            if (stringBuilder.length() > 0) {
                log.log(Level.INFO, stringBuilder.toString());
                stringBuilder = new StringBuilder();
            }
        } else {
            stringBuilder.append(temp);
        }
    }
}
