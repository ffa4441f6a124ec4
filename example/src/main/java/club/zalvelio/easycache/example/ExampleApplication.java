package club.zalvelio.easycache.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * For each id on the command line: the lookup twice (the second from cache), the update, the lookup again.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        UserService users = context.getBean(UserService.class);
        for (String id : args) {
            if (id.startsWith("--")) {
                continue;
            }
            System.out.println(users.find(id));
            System.out.println(users.find(id));
            users.update(id);
            System.out.println("updated " + id);
            System.out.println(users.find(id));
        }
        System.exit(SpringApplication.exit(context));
    }
}
