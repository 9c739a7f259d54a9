/*
 * JUnit rule that gives each test an SDK whose remote config has already been fetched. before
 * starts the metrics and config servers, sets the config URL property, gives BelsarioContext the
 * Robolectric application and runs ConfigManagerTest.fetch on a new ConfigManager. after drops the
 * singleton, stops the servers and clears the property.
 */
package tv.belsario.config.api;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import tv.belsario.api.BelsarioContext;

/** Test rule: the SDK with its remote config fetched from the config stand-in (metrics to the metrics stand-in). */
public class FetchedConfigRule extends ExternalResource {
    private MetricsServer metrics;
    private ConfigServer config;

    @Override
    protected void before() throws Throwable {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        System.setProperty("belsario.config.url", config.url());
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
        // The old instance is dropped before fetch, so fetch runs on a new ConfigManager and not
        // on one left over from an earlier test.
        ConfigManager.removeInstance();
        ConfigManagerTest.fetch();
    }

    @Override
    protected void after() {
        ConfigManager.removeInstance();
        config.stop();
        metrics.stop();
        System.clearProperty("belsario.config.url");
    }
}
