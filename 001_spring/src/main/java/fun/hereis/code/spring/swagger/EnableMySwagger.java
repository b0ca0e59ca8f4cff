/*
 * Putting this annotation on a configuration class imports SwaggerConfiguration and applies
 * springfox EnableSwagger2, so one annotation sets up both.
 */
package fun.hereis.code.spring.swagger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * RUNTIME retention lets Spring read the Import and EnableSwagger2 meta-annotations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(SwaggerConfiguration.class)
@EnableSwagger2
public @interface EnableMySwagger {
}
