/*
 * Marks methods with a runtime-visible annotation that has no attributes, so reflection can find
 * them.
 */
package fun.hereis.code.spring.hotrefresh;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * It is allowed only on methods.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AfterHotLoad {

}
