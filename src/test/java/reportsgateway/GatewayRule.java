package reportsgateway;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the gateway stand-in on this machine when a test asks, points the app at it through
 * the dss.gateway setting, and stops it after the test.
 */
public class GatewayRule extends ExternalResource {

    private ReportsGateway gateway;

    /**
     * @return the folder that the received reports are kept in
     */
    public Path start() throws Exception {
        Path folder = Files.createTempDirectory("reports");
        gateway = new ReportsGateway(0, folder);
        gateway.start();
        // Port 0 lets the system pick a free port, which is read back here.
        System.setProperty("dss.gateway", "http://127.0.0.1:" + gateway.getPort() + ReportsGateway.PATH);
        return folder;
    }

    public void stop() {
        gateway.stop();
        gateway = null;
    }

    @Override
    protected void after() {
        // The setting is cleared even when start was never called, so the next test falls back to
        // the built-in address.
        System.clearProperty("dss.gateway");
        if (gateway != null)
            stop();
    }
}
