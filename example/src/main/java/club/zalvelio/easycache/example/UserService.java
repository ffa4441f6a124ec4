/*
 * find is marked for caching in module example and its text carries a run counter, so a cached
 * answer repeats an old count; update is marked to remove find's entries matching its id.
 */
package club.zalvelio.easycache.example;

import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.component.annotation.Param;
import club.zalvelio.easycache.component.annotation.Remove;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

@Service
public class UserService {
    private final AtomicInteger loads = new AtomicInteger();

    @EasyCache(module = "example")
    public String find(String id) {
        return "user " + id + " (method run " + loads.incrementAndGet() + ")";
    }

    @Remove(module = "example", methodName = "find", prams = @Param(ref = "id"))
    public void update(String id) {
    }
}
