/*
 * Compiles a Hello class into a temp folder, registers it as a bean, recompiles it with a new
 * greeting, then waits for the watcher to swap the bean and run User's @AfterHotLoad callback.
 */
package fun.hereis.code.spring.hotrefresh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

public class HotLoadConfigTest {

    /**
     * Public so the generated Hello, which sits in the default package and comes from another
     * class loader, can implement it.
     */
    public interface Greeter {
        String greet();
    }

    @Configuration
    @EnableHotLoad
    @Import(User.class)
    static class Config {
    }

    static class User {
        @Autowired
        Greeter greeter;
        String seen;

        @AfterHotLoad
        void reloaded() {
            seen = greeter.greet();
        }
    }

    @TempDir
    Path dir;

    private void compile(String greeting) throws Exception {
        Path source = Files.writeString(dir.resolve("Hello.java"),
                "public class Hello implements " + Greeter.class.getCanonicalName()
                        + " { public String greet() { return \"" + greeting + "\"; } }");
        // The folder holding the test classes, so javac can find Greeter.
        String classes = Greeter.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.toString(), source.toString());
    }

    @Test
    void changedClassIsReloaded() throws Exception {
        compile("v1");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(Config.class);
        // Loaded from the temp folder so its class file is a plain file the watcher can track.
        context.registerBean("hello", new URLClassLoader(new URL[]{dir.toUri().toURL()}, getClass().getClassLoader()).loadClass("Hello"));
        context.refresh();
        assertEquals("v1", context.getBean(Greeter.class).greet());
        compile("v2");
        // Polls up to 50 × 100 ms = 5 s; seen stays null until a reload triggers the callback.
        for (int i = 0; i < 50 && context.getBean(User.class).seen == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("v2", context.getBean(Greeter.class).greet());
        // v2 here means User's injected greeter is the new Hello, so User was built anew before
        // its callback ran.
        assertEquals("v2", context.getBean(User.class).seen);
        context.close();
    }
}
