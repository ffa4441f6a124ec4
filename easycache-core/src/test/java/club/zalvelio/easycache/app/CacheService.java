/*
 * Supplies the annotated methods that the application tests intercept. Each cached method returns
 * its argument with the running count, so an equal result on a second call shows a cache hit and a
 * higher count shows the body ran. One AtomicInteger counts the body runs of every method. Nested
 * classes are the hooks the annotations name: a context source, a result converter, two
 * post-processors that allow or reject storing, and an interceptor that turns lookups off.
 */
package club.zalvelio.easycache.app;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.ResultConverter;
import club.zalvelio.easycache.component.Timer;
import club.zalvelio.easycache.component.annotation.CacheHandler;
import club.zalvelio.easycache.component.annotation.Context;
import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.component.annotation.Expire;
import club.zalvelio.easycache.component.annotation.Ignore;
import club.zalvelio.easycache.component.annotation.InvokeException;
import club.zalvelio.easycache.component.annotation.InvokeHandler;
import club.zalvelio.easycache.component.annotation.MethodName;
import club.zalvelio.easycache.component.annotation.Module;
import club.zalvelio.easycache.component.annotation.Param;
import club.zalvelio.easycache.component.annotation.Remove;
import club.zalvelio.easycache.component.handler.NetworkExceptionFilter;
import club.zalvelio.easycache.component.handler.PrudentAllExceptionHandler;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

/**
 * Annotated methods for the tests; runs counts how often a method body really ran.
 */
@Service
public class CacheService {
    /**
     * Shared by every method, so tests compare differences rather than absolute values.
     */
    private final AtomicInteger runs = new AtomicInteger();

    public int runs() {
        return runs.get();
    }

    @EasyCache(module = "svc")
    public String find(String id) {
        // The count is part of the result, so two runs on one bean never return the same string.
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache
    @Module("mod")
    @MethodName("renamed")
    public String named(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    /**
     * prams names the key parameters of the find entry to delete; id is taken by ref from this
     * method's own id argument.
     */
    @Remove(module = "svc", methodName = "find", prams = @Param(ref = "id"))
    public void update(String id) {
        runs.incrementAndGet();
    }

    @Remove(module = "svc", methodName = "find", prams = @Param(ref = "id"))
    @Remove(module = "mod", methodName = "renamed", prams = @Param(ref = "id"))
    public void updateBoth(String id) {
        runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    public String rename(@Param(name = "uid") String id, @Ignore String trace) {
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    public String literal(@Param(name = "n", value = "5", type = Integer.class) String any) {
        return any + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    public String referred(User user, @Param(ref = "user.id") String tag) {
        return tag + "#" + runs.incrementAndGet();
    }

    /**
     * Method-level params replace the argument list in the key: only user.id is kept, under the
     * name id.
     */
    @EasyCache(module = "svc", params = @Param(ref = "user.id"))
    public String dotted(User user) {
        return user.getName() + "#" + runs.incrementAndGet();
    }

    /**
     * tenant names the value returned by Tenant.current, which ${tenant} puts into the key in
     * place of the id.
     */
    @EasyCache(module = "svc", context = @Context(type = Tenant.class, func = "current", name = "tenant"),
            params = @Param(ref = "${tenant}"))
    public String perTenant(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    /**
     * ${context} takes the value of the context set through the easycache.context properties, as
     * in AnnotationsTest's second application.
     */
    @EasyCache(module = "svc", params = @Param(ref = "${context}"))
    public String perContext(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    /**
     * A param with only a value and no name or ref; the tests expect ParameterException from this
     * call.
     */
    @EasyCache(module = "svc", params = @Param(value = "x"))
    public String unnamedParam(String id) {
        return id;
    }

    @EasyCache(module = "svc")
    @Expire(time = 100, unit = TimeUnit.SECONDS, factor = 0.5)
    public String expiring(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    @Ignore
    public String ignored(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    @InvokeException(filter = PrudentAllExceptionHandler.class, result = Fallback.class)
    public Object prudent(String id) {
        runs.incrementAndGet();
        throw new IllegalStateException("broken " + id);
    }

    @EasyCache(module = "svc")
    @InvokeException(filter = NetworkExceptionFilter.class)
    public Object network(String id, boolean down) throws ConnectException {
        runs.incrementAndGet();
        if (down) {
            throw new ConnectException("down");
        }
        throw new IllegalStateException("broken " + id);
    }

    @EasyCache(module = "svc")
    @CacheHandler(Veto.class)
    public String vetoed(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    @CacheHandler(value = Veto.class, overall = true)
    public String vetoedEverywhere(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    @CacheHandler(value = Pass.class, overall = true)
    public String passed(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    @EasyCache(module = "svc")
    @InvokeHandler(NoCache.class)
    public String uncached(String id) {
        return id + "#" + runs.incrementAndGet();
    }

    /**
     * Appears in keys as a nested object, for example {"id":"u7","name":"Ann"}, and ref paths such
     * as user.id read its id.
     */
    public static class User {
        private final String id;
        private final String name;

        public User(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Context with current() and no get().
     */
    public static class Tenant {
        /**
         * Named by func = "current"; the fixed value gives every call the same tenant key.
         */
        public static String current() {
            return "t1";
        }
    }

    /**
     * Whatever the failed call gave, the caller receives the text fallback.
     */
    public static class Fallback implements ResultConverter {
        @Override
        public Object conversion(Object result) {
            return "fallback";
        }
    }

    public static class Veto implements CachePostProcess {
        @Override
        public void postProcessBeforeSetCache(CacheMethod invocation, Object methodResult, Timer timer) {
        }

        @Override
        public Object postProcessAfterSetCache(CacheMethod invocation, Object methodResult, AbstractCache cache) {
            return methodResult;
        }

        @Override
        public boolean postProcessPreSetCache(CacheMethod invocation, Object methodResult, Timer timer) {
            // Returning false rejects the store; the before and after hooks do nothing.
            return false;
        }

        /**
         * Fixed hashes put every Veto before every Pass in the overall set.
         */
        @Override
        public int hashCode() {
            return 1;
        }
    }

    public static class Pass extends Veto {
        @Override
        public boolean postProcessPreSetCache(CacheMethod invocation, Object methodResult, Timer timer) {
            // Allows the store, and differs from Veto only here and in its hash.
            return true;
        }

        @Override
        public int hashCode() {
            return 2;
        }
    }

    public static class NoCache implements ProxyCacheInvokePostProcess {
        @Override
        public boolean getCacheInterceptor(boolean pre, CacheMethod target, EasyCacheKey key) {
            // false for every call turns cache interception off, so the body always runs.
            return false;
        }

        @Override
        public void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key) {
        }
    }
}
