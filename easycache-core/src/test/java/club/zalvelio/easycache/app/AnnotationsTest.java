/*
 * Exercises the caching annotations end to end in a started Spring Boot context. Each test calls
 * the annotated CacheService bean and checks one of two things: how often a method body ran,
 * counted through service.runs(), or which keys the inner engine wrote to its JSON file, read back
 * through storedKeys. All tests share one context and one store, so each uses its own argument
 * values to keep its entries apart. One test starts a second context with extra properties.
 */
package club.zalvelio.easycache.app;

import club.zalvelio.easycache.app.CacheService.User;
import club.zalvelio.easycache.component.annotation.handler.PostProcessFactory;
import club.zalvelio.easycache.core.config.Inner;
import club.zalvelio.easycache.exception.ParameterException;

import com.github.houbb.cache.core.support.load.CacheLoads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

import static club.zalvelio.easycache.app.EasyCacheStartTest.storedKeys;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The annotations, through the aspect, the enhancer and the post-processors as the starter joins them.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class AnnotationsTest {
    @Autowired
    CacheService service;
    @Autowired
    Inner inner;

    /**
     * Calls twice with the same arguments and returns how often the method really ran.
     */
    private int runsOfTwoCalls(Runnable call) {
        // Differences rather than absolute counts, because the counter keeps rising across all
        // tests on the shared bean.
        int before = service.runs();
        call.run();
        call.run();
        return service.runs() - before;
    }

    @Test
    void keyParameters() {
        // The second argument differs between the two calls, since runs changes after the first,
        // yet only one run happens: the @Ignore parameter stays out of the key.
        assertThat(runsOfTwoCalls(() -> service.rename("k1", "trace-" + service.runs()))).isEqualTo(1);
        service.literal("anything");
        service.referred(new User("u7", "Ann"), "tag");
        service.dotted(new User("u8", "Bob"));
        // Keys are module:method&JSON of the key parameters. Examples: uid from the @Param name
        // beside id, the literal n=5 as a number beside any, user.id under tag beside the whole
        // user, and only id for dotted.
        assertThat(storedKeys(inner)).contains(
                "svc:rename&{\"uid\":\"k1\",\"id\":\"k1\"}",
                "svc:literal&{\"any\":\"anything\",\"n\":5}",
                "svc:referred&{\"tag\":\"u7\",\"user\":{\"id\":\"u7\",\"name\":\"Ann\"}}",
                "svc:dotted&{\"id\":\"u8\"}");
        // unnamedParam's @Param has a value but no name or ref, and the call is expected to throw
        // ParameterException.
        assertThatThrownBy(() -> service.unnamedParam("x")).isInstanceOf(ParameterException.class);
    }

    @Test
    void contextsShareOneEntryAcrossIds() {
        int before = service.runs();
        String first = service.perTenant("a");
        // perTenant keys on the Tenant value t1 instead of the id, so ids a and b share one entry
        // and the body runs once.
        assertThat(service.perTenant("b")).isEqualTo(first);
        assertThat(service.runs()).isEqualTo(before + 1);
        assertThat(storedKeys(inner)).contains("svc:perTenant&{\"tenant\":\"t1\"}");

        // A second context whose easycache.context properties point at Tenant.current. perContext
        // then keys on ${context}, and runs() counts on that context's own bean.
        try (ConfigurableApplicationContext context = TestApplication.start(
                "easycache.context.type=" + CacheService.Tenant.class.getName(), "easycache.context.func=current")) {
            CacheService global = context.getBean(CacheService.class);
            String cached = global.perContext("a");
            assertThat(global.perContext("b")).isEqualTo(cached);
            assertThat(global.runs()).isEqualTo(1);
            assertThat(storedKeys(context.getBean(Inner.class))).contains("svc:perContext&{\"context\":\"t1\"}");
        }
    }

    @Test
    void expiryIsDrawnBetweenFactorTimesTimeAndTime() {
        // Five entries, since each draws its own expiry; at least one should fall below the full
        // 100 seconds.
        for (int i = 0; i < 5; i++) {
            service.expiring("e" + i);
        }
        service.find("e-default");
        Map<String, Long> expireAt = new HashMap<>();
        // Only the expiry map is needed; its values are absolute times in milliseconds, so now is
        // subtracted below.
        CacheLoads.dbJson(inner.getPath()).load(new HashMap<>(), expireAt);
        long now = System.currentTimeMillis();
        long[] seconds = new long[5];
        for (int i = 0; i < 5; i++) {
            seconds[i] = TimeUnit.MILLISECONDS.toSeconds(expireAt.get("svc:expiring&{\"id\":\"e" + i + "\"}") - now);
            // A factor of 0.5 on 100 seconds gives 50 to 100 seconds; 49 allows for time passed
            // and for rounding down to whole seconds.
            assertThat(seconds[i]).isBetween(49L, 100L);
        }
        assertThat(Arrays.stream(seconds).min().getAsLong()).isLessThan(99);
        long defaultMinutes = TimeUnit.MILLISECONDS.toMinutes(expireAt.get("svc:find&{\"id\":\"e-default\"}") - now);
        // Without @Expire the 72-hour default applies; the lower bound is 70 percent of 72 hours
        // in minutes, less one for truncation.
        assertThat(defaultMinutes).isBetween((long) (72 * 60 * 0.7) - 1, 72 * 60L);
    }

    @Test
    void removeDeletesTheNamedEntriesOnly() {
        service.find("r1");
        service.find("r2");
        service.update("r1");
        // update removed r1's find entry, so r1 runs once and is then cached again, while r2 is
        // still served from the cache.
        assertThat(runsOfTwoCalls(() -> service.find("r1"))).isEqualTo(1);
        assertThat(runsOfTwoCalls(() -> service.find("r2"))).isZero();

        service.find("r3");
        service.named("r3");
        // updateBoth is not cached and runs on both calls; its two @Remove annotations delete the
        // entries in both modules.
        assertThat(runsOfTwoCalls(() -> service.updateBoth("r3"))).isEqualTo(2);
        assertThat(storedKeys(inner)).doesNotContain("svc:find&{\"id\":\"r3\"}", "mod:renamed&{\"id\":\"r3\"}");
    }

    @Test
    void ignoredMethodRunsEveryTime() {
        assertThat(runsOfTwoCalls(() -> service.ignored("i"))).isEqualTo(2);
    }

    @Test
    void failures() {
        // prudent always throws; the handler returns Fallback's value and nothing is stored, so
        // every call runs the body.
        assertThat(service.prudent("p")).isEqualTo("fallback");
        assertThat(runsOfTwoCalls(() -> service.prudent("p"))).isEqualTo(2);
        assertThat(storedKeys(inner)).noneMatch(key -> key.startsWith("svc:prudent"));

        // Neither call may throw here, since network would rethrow and fail the test. With the
        // connection down nothing is cached; the other failure leaves an entry that serves the
        // second call.
        assertThat(runsOfTwoCalls(() -> network("n1", true))).isEqualTo(2);
        assertThat(runsOfTwoCalls(() -> network("n2", false))).isEqualTo(1);
    }

    private void network(String id, boolean down) {
        try {
            service.network(id, down);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void cacheHandlerVetoesStoring() {
        // Veto rejects every store, so both calls run and no svc:vetoed key is saved.
        assertThat(runsOfTwoCalls(() -> service.vetoed("v"))).isEqualTo(2);
        assertThat(storedKeys(inner)).noneMatch(key -> key.startsWith("svc:vetoed"));
        try {
            // vetoedEverywhere puts Veto in the overall set. With Veto ordered before Pass, passed
            // is expected to run on both calls.
            service.vetoedEverywhere("o");
            assertThat(runsOfTwoCalls(() -> service.passed("o"))).isEqualTo(2);
        } finally {
            // overall is static and would otherwise carry Veto into later tests and stop their
            // caching.
            PostProcessFactory.overall.clear();
        }
    }

    @Test
    void invokeHandlerTurnsTheCacheOff() {
        // NoCache's interceptor answers false for every call, so no lookup serves a result and
        // both calls run.
        assertThat(runsOfTwoCalls(() -> service.uncached("u"))).isEqualTo(2);
    }

    @Test
    void everyCallsDurationIsLogged(CapturedOutput output) {
        service.find("timed");
        // Expects a log line with the method name in brackets followed by a number and ms.
        assertThat(output.getOut()).containsPattern("\\[find\\] \\S*\\d ms");
    }
}
