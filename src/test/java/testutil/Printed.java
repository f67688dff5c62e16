/*
 * JUnit rule whose before() swaps in a stream that writes each byte both to a buffer and to the
 * former System.out, and whose after() puts the former stream back; text() decodes the buffer with
 * the platform default charset.
 */
package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.ExternalResource;

/** Tees System.out so a test can read what the app and the stand-ins printed (js: ..., toasts). */
public class Printed extends ExternalResource {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int b) {
                bytes.write(b);
                original.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    public synchronized String text() {
        return bytes.toString();
    }

    public boolean has(String part) {
        return text().contains(part);
    }
}
