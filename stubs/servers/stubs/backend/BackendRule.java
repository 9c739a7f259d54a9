/*
 * Test helper for the backend API stand-in (BackendServer): a JUnit rule that starts the server the
 * tests share (once per JVM, on system property backend.port, default any free port) and forgets
 * what earlier tests told it before each test. Tests seed and read its state through server().
 */
package stubs.backend;

import org.junit.rules.ExternalResource;

public class BackendRule extends ExternalResource {
    private BackendServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = BackendServer.shared();
        mServer.reset();
    }

    public BackendServer server() {
        return mServer;
    }
}
