/*
 * Around advice that skips any @Synchronized call, returning null, while its lock name holds an
 * unexpired entry; each entry stores an expiry time in milliseconds.
 */
package fun.hereis.code.spring.lock;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class SynchronizedAOP {

    // 锁名 -> 锁的过期时间(毫秒)
    private final ConcurrentHashMap<String, Long> locks = new ConcurrentHashMap<>();

    @Around("@annotation(sync)")
    public Object lock(ProceedingJoinPoint point, Synchronized sync) throws Throwable {
        String name = sync.value().isEmpty() ? point.getSignature().toLongString() : sync.value();
        long start = System.currentTimeMillis();
        Long expire = start + sync.timeoutSeconds() * 1000;
        Long old = locks.get(name);
        // 锁被占用且未过期, 不执行方法
        if (old == null ? locks.putIfAbsent(name, expire) != null : old > start || !locks.replace(name, old, expire)) {
            return null;
        }
        try {
            return point.proceed();
        } finally {
            long minEnd = start + sync.minExecuteSeconds() * 1000;
            // 超时后别的调用拿到的锁不释放
            if (System.currentTimeMillis() < minEnd) {
                // A call that returns early keeps the lock until minEnd.
                locks.replace(name, expire, minEnd);
            } else {
                locks.remove(name, expire);
            }
        }
    }
}
