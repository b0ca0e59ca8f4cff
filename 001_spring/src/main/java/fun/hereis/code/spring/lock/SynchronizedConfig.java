package fun.hereis.code.spring.lock;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SynchronizedConfig {
    @Bean
    public SynchronizedAOP aop() {
        return new SynchronizedAOP();
    }
}
