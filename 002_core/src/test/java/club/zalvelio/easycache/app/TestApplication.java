package club.zalvelio.easycache.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class TestApplication {

    /**
     * Starts the test application with the given properties on top of application.properties.
     */
    public static ConfigurableApplicationContext start(String... properties) {
        return new SpringApplicationBuilder(TestApplication.class).properties(properties).run();
    }
}
