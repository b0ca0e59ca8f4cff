package fun.hereis.code.spring.hotrefresh;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 热加载
 * 1. 使用请加该注解
 * 2. 使用组件是依赖bean的方法添加AfterHotLoad注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({HotLoadConfig.class})
@Documented
public @interface EnableHotLoad {

}
