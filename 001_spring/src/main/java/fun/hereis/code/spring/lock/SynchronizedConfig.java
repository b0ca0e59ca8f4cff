/*
 * Turns on AspectJ auto-proxying and registers one SynchronizedAOP bean; EnableSynchronized
 * imports this configuration.
 */
package fun.hereis.code.spring.lock;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
public class SynchronizedConfig {
    /**
     * Spring names this bean aop, after the method name.
     */
    @Bean
    public SynchronizedAOP aop() {
        return new SynchronizedAOP();
    }
}
