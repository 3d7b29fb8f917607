/*
 * Starts the user-center stub as a separate java process, once per JVM, and hands out its base
 * URL. The first output line gives the port, and later calls reuse the cached URL.
 */
package com.pelrirex.bpm.tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/UserCenterStub.java once per test JVM on a free port and gives its base URL.
 */
public final class UserCenterStubServer {

    /**
     * This stays null until a start succeeds. It is static, so every test class in the JVM shares
     * it.
     */
    private static String url;

    private UserCenterStubServer() {
    }

    /**
     * synchronized so that concurrent callers start only one process. Both stub paths are relative
     * to the working directory. If a start fails, an exception is thrown, url stays null and the
     * next call tries again.
     */
    public static synchronized String url() {
        if (null == url) {
            try {
                String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                // The port argument 0 lets the stub pick a free port. The stub's stderr is merged
                // into the output that is read below.
                Process process = new ProcessBuilder(java, "stubs/UserCenterStub.java", "0", "stubs/user-center-data.properties")
                        .redirectErrorStream(true).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                String line = out.readLine();
                if (null == line || !line.contains("listening on port ")) {
                    throw new IllegalStateException("user-center stub did not start: " + line);
                }
                url = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1).trim();
                // The rest of the output is read and discarded on a daemon thread, so the child
                // process never blocks on a full pipe.
                Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
                drain.setDaemon(true);
                drain.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }
}
