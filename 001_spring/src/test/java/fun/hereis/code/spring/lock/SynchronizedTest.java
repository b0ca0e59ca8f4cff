/*
 * Checks the @Synchronized aspect on a Job bean: calls are skipped with null while a lock is held,
 * an expired lock is taken over, a call that has returned can still hold its lock, and methods
 * naming the same lock block each other.
 */
package fun.hereis.code.spring.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

class SynchronizedTest {

    @Configuration
    @EnableSynchronized
    @Import(Job.class)
    static class Config {
    }

    static class Job {
        @Synchronized(timeoutSeconds = 1, minExecuteSeconds = 0)
        public String slow(CompletableFuture<?> entered, CompletableFuture<?> release) {
            entered.complete(null);
            release.join();
            return "slow";
        }

        @Synchronized(timeoutSeconds = 1)
        public String fast() {
            return "fast";
        }

        @Synchronized("shared")
        public String first() {
            return "first";
        }

        @Synchronized("shared")
        public String second() {
            return "second";
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so each test builds its own context.
     */
    private final Job job = new AnnotationConfigApplicationContext(Config.class).getBean(Job.class);

    @Test
    void heldLockSkipsCallsUntilTimeout() throws Exception {
        CompletableFuture<?> entered = new CompletableFuture<>();
        CompletableFuture<?> release = new CompletableFuture<>();
        CompletableFuture<String> inside = CompletableFuture.supplyAsync(() -> job.slow(entered, release));
        entered.join();
        CompletableFuture<?> done = CompletableFuture.completedFuture(null);
        assertNull(job.slow(done, done));
        // Past the 1 s timeout the lock has expired, so the next call takes it over while the
        // first call is still blocked.
        Thread.sleep(1100);
        assertEquals("slow", job.slow(done, done));
        release.complete(null);
        assertEquals("slow", inside.join());
    }

    @Test
    void lockHeldForMinExecuteSeconds() throws Exception {
        assertEquals("fast", job.fast());
        // fast() has already returned, yet its lock is still held, so this call is skipped.
        assertNull(job.fast());
        Thread.sleep(1100);
        assertEquals("fast", job.fast());
    }

    @Test
    void sameValueSharesLock() {
        assertEquals("first", job.first());
        assertNull(job.second());
    }
}
