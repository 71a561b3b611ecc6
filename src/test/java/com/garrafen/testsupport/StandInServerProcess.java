package com.garrafen.testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Runs the stand-in server (stubs/servers/StandInServer.java) as a child process on a
 * free loopback port for a test; closing it stops the server.
 */
public final class StandInServerProcess implements AutoCloseable {

    private final Process process;
    private final String baseUrl;

    /**
     * Starts the server and waits until it listens.
     *
     * @param reports the folder where the error-report receiver keeps the reports
     */
    public StandInServerProcess(File reports) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/servers/StandInServer.java", "0", reports.getAbsolutePath())
                .directory(new File(System.getProperty("basedir", ".")))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.contains("http://")) {
            process.destroy();
            throw new IOException("The stand-in server did not start: " + first);
        }
        baseUrl = first.substring(first.indexOf("http://"));
        // Keep reading what it prints, so that it never waits on a full pipe
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // discard
                }
            } catch (IOException ended) {
                // the server has stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /**
     * @return the server's address, http://127.0.0.1:PORT
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
