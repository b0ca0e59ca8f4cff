package fun.hereis.code.spring.lock;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加锁方法加锁
 * 请加在方法上
 *
 */
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Synchronized {

    //锁名, 为空时用方法签名
    String value() default "";

    //设置超过多少秒锁自动释放, 默认5分钟
    long timeoutSeconds() default 5L*60;

    //设置方法至少执行时间， 默认至少1秒
    long minExecuteSeconds() default 1L;
}
