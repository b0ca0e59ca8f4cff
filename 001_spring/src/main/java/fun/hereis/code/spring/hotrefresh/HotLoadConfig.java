/*
 * Watches the compiled class files of component beans and, when one changes on disk, defines the
 * new bytes as a fresh class and re-registers the bean with it. start() records each bean's user
 * class, .class file and modification time in three maps keyed by bean name, then starts a daemon
 * thread running watch(). About every second watch() reloads the changed beans, recreates
 * singletons, then calls each no-argument @AfterHotLoad method on all singletons.
 */
package fun.hereis.code.spring.hotrefresh;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ResourceUtils;

/**
 * 监视文件夹中bean的class文件, 改变后用新类重建bean, 再调用AfterHotLoad方法
 */
@Configuration
public class HotLoadConfig implements SmartLifecycle {

    @Autowired
    private DefaultListableBeanFactory factory;

    // bean名 -> 原来的类, class文件, 文件修改时间
    private final Map<String, Class<?>> types = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, Long> modified = new HashMap<>();

    /**
     * Volatile so the watcher thread sees stop() and leaves its loop after at most one more sleep.
     */
    private volatile boolean running;

    @Override
    public void start() {
        for (String name : factory.getBeanDefinitionNames()) {
            AbstractBeanDefinition bd = (AbstractBeanDefinition) factory.getMergedBeanDefinition(name);
            // @Bean方法创建的不管
            if (bd.getFactoryMethodName() != null || !bd.hasBeanClass()) {
                continue;
            }
            Class<?> type = ClassUtils.getUserClass(bd.getBeanClass());
            try {
                // ResourceUtils.getFile throws FileNotFoundException when the class's URL is not a
                // file: URL, so such beans are never tracked.
                File file = ResourceUtils.getFile(type.getResource(ClassUtils.getClassFileName(type)));
                types.put(name, type);
                files.put(name, file);
                modified.put(name, file.lastModified());
            } catch (FileNotFoundException e) {
                // jar中的类不监视
            }
        }
        running = true;
        Thread thread = new Thread(this::watch, "hot-load");
        thread.setDaemon(true);
        thread.start();
    }

    private void watch() {
        while (running) {
            try {
                Thread.sleep(1000);
                boolean changed = false;
                for (String name : files.keySet()) {
                    long time = files.get(name).lastModified();
                    // put returns the previous time while storing the new one; because the time is
                    // stored before reload, a reload that throws is not retried until the file
                    // changes again.
                    if (time != modified.put(name, time)) {
                        reload(name);
                        changed = true;
                    }
                }
                if (changed) {
                    // Swapping a definition discards its singleton, so this recreates it before
                    // the callbacks run.
                    factory.preInstantiateSingletons();
                    afterHotLoad();
                }
            } catch (Exception e) {
                System.out.println("hot load error " + e);
            }
        }
    }

    private void reload(String name) throws IOException {
        Class<?> type = types.get(name);
        byte[] bytes = Files.readAllBytes(files.get(name).toPath());
        // 新的类加载器只加载这个类, 其它类交给原来的类加载器
        Class<?> newType = new ClassLoader(type.getClassLoader()) {
            Class<?> define() {
                return defineClass(type.getName(), bytes, 0, bytes.length);
            }
        }.define();
        AbstractBeanDefinition bd = ((AbstractBeanDefinition) factory.getBeanDefinition(name)).cloneBeanDefinition();
        bd.setBeanClass(newType);
        factory.removeBeanDefinition(name);
        factory.registerBeanDefinition(name, bd);
    }

    private void afterHotLoad() {
        for (String name : factory.getSingletonNames()) {
            Object bean = factory.getSingleton(name);
            Object target = AopProxyUtils.getSingletonTarget(bean);
            Object obj = target == null ? bean : target;
            // Runs for every singleton, not only reloaded ones, and includes inherited methods; an
            // exception ends this pass and is printed by watch().
            ReflectionUtils.doWithMethods(obj.getClass(), m -> {
                ReflectionUtils.makeAccessible(m);
                ReflectionUtils.invokeMethod(m, obj);
            }, m -> m.isAnnotationPresent(AfterHotLoad.class) && m.getParameterCount() == 0);
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
