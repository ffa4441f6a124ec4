package club.zalvelio.easycache.app;

import java.util.Arrays;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class TestApplication {

    /**
     * Starts the test application with the given properties as command line arguments.
     */
    public static ConfigurableApplicationContext start(String... properties) {
        return SpringApplication.run(TestApplication.class, Arrays.stream(properties).map(p -> "--" + p).toArray(String[]::new));
    }
}
