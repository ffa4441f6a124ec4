/*
 * Two-level cache: reads try the local InnerCache first and fall back to RedisCache, copying a
 * redis hit into local memory on the event loop group. Writes go to local memory at once and to
 * redis asynchronously, and each other registered node of the key's module then gets a short-lived
 * "async&" message key in redis. register takes a per-module node id from a redis counter, then
 * starts a 3-second poll of that node's messages and a 5-minute refresh of its 15-minute node key;
 * repeal deletes the node key and cancels both tasks. setCache needs mappingKey to have been
 * called for the key, because the send path finds the module through removeKey.
 */
package club.zalvelio.easycache.cache.union;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.cache.inner.InnerCache;
import club.zalvelio.easycache.cache.redis.RedisCache;
import club.zalvelio.easycache.exception.NoCacheException;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.utils.Commons;

import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.EventLoopGroup;
import io.netty.util.concurrent.Future;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A combination of local cache and redis cache.<br>
 * Changes are written to the local cache first, then to redis, and other nodes<br>
 * of the same module are notified through redis.
 * <br>
 * <br>
 * 本地 + 分布式缓存结合的二级缓存实现。
 * <br>
 */
@Deprecated
public class Level2Cache extends CacheAdapter implements ModuleRegister, ModuleSynchronizer {

    private static final Logger log = LoggerFactory.getLogger(Level2Cache.class);

    private final InnerCache inner;

    private final RedisCache redis;

    /**
     * Runs every redis write, the sync messaging and the scheduled poll and refresh tasks off the
     * caller's thread.
     */
    private final EventLoopGroup group;

    /**
     * Serializes the registration tasks of this instance, so two register calls for one module
     * cannot both increment the counter.
     */
    private final Object lock = new Object();

    /**
     * Filled by mappingKey and read by removeKey; entries are never removed here.
     */
    private final Map<String, EasyCacheKey> map = new ConcurrentHashMap<>();

    /**
     * The sync and guard tasks of each registered node, cancelled when the node is repealed.
     */
    private final Map<String, List<Future<?>>> tasks = new ConcurrentHashMap<>();

    /**
     * The group is created before init, and init runs before any node can be registered.
     */
    public Level2Cache(InnerCache inner, RedisCache redis) {
        this.group = new DefaultEventLoopGroup();
        this.inner = inner;
        this.redis = redis;
        init();
    }

    /**
     * Deletes every local key that inner.keys returns for the node prefix, so no module looks
     * registered locally after construction.
     */
    public void init() {
        // 因为是二级存储，所以需要初始化
        inner.keys(Stream.of(NODE_PREFIX).collect(Collectors.toSet())).forEach(key -> inner.ops().remove(key));
    }

    public void clearNodeId() {
        // The pattern "node&*" matches both the per-module counters ("node&orders") and the node
        // keys ("node&orders&1").
        long del = redis.ops().del(redis.ops().keys(NODE_PREFIX + "*").toArray(new String[0]));
        log.info("撤销节点及节点信息-[{}]", del);
    }

    /**
     * timeout Concurrency problem.
     *
     * @param key key
     */
    @Override
    public Object getCache(@Nonnull String key) throws NoCacheException {
        Object cache = inner.getCache(key);
        if (cache == null) {
            // On a redis hit the value is returned at once; the local copy is written later by
            // asyncInner with the remaining redis TTL.
            cache = redis.getCache(key);
            if (cache != null) {
                log.info("从【一级缓存】获取");
                group.execute(() -> asyncInner(key));
            }
        } else {
            log.info("从【二级缓存】获取");
        }
        return cache;
    }

    @Override
    public Object getCache(String key, Class<?> type) throws NoCacheException {
        Object cache = inner.getCache(key, type);
        if (cache == null) {
            String sources = redis.ops().get(key);
            // The raw redis string is decoded with the local serializer, and that same raw string,
            // not the decoded object, is what gets stored locally.
            cache = inner.getSerializer().decode(sources, type);
            if (cache != null) {
                log.info("从【一级缓存】获取");
                group.execute(() -> {
                    // TTL -1 means no expiry, so the local entry is stored without a time; a
                    // positive TTL such as 120 gives a 120-second local entry; any other result
                    // stores nothing.
                    long time = redis.ops().ttl(key);
                    if (time == -1) {
                        inner.setCache(key, sources);
                    } else if (time > 0) {
                        inner.setCache(key, sources, time, TimeUnit.SECONDS);
                    }
                });
            }
        } else {
            log.info("从【二级缓存】获取");
        }
        return cache;
    }

    @Override
    public boolean setCache(@Nonnull String key, Object value) {
        // Only the local result is returned; the redis write and the messages run later and cannot
        // change it.
        boolean res = inner.setCache(key, value);
        return sendAsyncRedisAndModulesMessage(key, value, null, null, res);
    }

    @Override
    public boolean setCache(@Nonnull String key, Object value, Long time, TimeUnit timeUnit) {
        boolean res = inner.setCache(key, value, time, timeUnit);
        return sendAsyncRedisAndModulesMessage(key, value, time, timeUnit, res);
    }

    private boolean sendAsyncRedisAndModulesMessage(@Nonnull String key, Object value, Long time, TimeUnit timeUnit, boolean res) {
        group.next().submit(() -> {
            if (time == null) {
                redis.setCache(key, value);
            } else {
                redis.setCache(key, value, time, timeUnit);
            }
            // Throws inside the task if mappingKey was never called for this key, so neither
            // messages nor the log line are produced.
            String module = removeKey(key).getModule();
            // 查找模块下的所有节点
            Set<String> nodes = redis.ops().scan(Stream.of(NODE_PREFIX + module + "&*").collect(Collectors.toSet()));
            // 获取当前服务正在使用的 计算节点ID
            int count = 10;
            String currentNode;
            while ((currentNode = (String) inner.ops().get(NODE_PREFIX + module)) == null && --count > 0) ;
            if (currentNode == null) {
                log.warn("当前[{}]节点暂未注册...", module);
            }
            for (String node : nodes) {
                long current = System.currentTimeMillis();
                // 不再向当前使用的节点再次发出同步消息
                if (currentNode != null && currentNode.equals(node)) continue;
                // Node "node&orders&3" becomes the message key "async&orders&3&set&<millis>",
                // whose value is the cache key; the 30-second TTL lets unread messages expire.
                redis.setCache(node.replace(NODE_PREFIX, ASYNC_PREFIX) + "&" + ASYNC_SET + "&" + current,
                        key, 30L, TimeUnit.SECONDS);
            }
            log.info("发送同步消息 [{}]-[{}]", module, nodes.size() - 1);
        });
        return res;
    }

    /**
     * exist other thread issues.
     *
     * @param keys keys
     */
    @Override
    public int deleteCache(@Nonnull String... keys) throws NoCacheException {
        // The local delete below runs synchronously and its count is returned; redis deletion and
        // messaging follow on the group.
        group.next().execute(() -> {
            redis.deleteCache(keys);
            Map<String, Set<String>> nodes = new HashMap<>();
            for (String key : keys) {
                // Unlike setCache, the module is taken as the text before the first ':' of the key
                // instead of from the key mapping.
                String module = key.split(":")[0];
                // 获取模块正在使用中的 计算节点ID
                int messageCount = 10;
                String currentNode;
                while ((currentNode = (String) inner.ops().get(NODE_PREFIX + module)) == null && --messageCount > 0) ;
                // Reset so the counter counts the messages actually sent for this key rather than
                // the lookup attempts.
                messageCount = 0;
                if (currentNode == null) {
                    log.warn("当前节点暂未注册...");
                }
                for (String node : nodes.getOrDefault(module, redis.ops().keys(NODE_PREFIX + module + "&*"))) {
                    long current = System.currentTimeMillis();
                    // 不再向当前使用的节点再次发出同步消息
                    if (currentNode != null && currentNode.equals(node)) continue;
                    redis.setCache(node.replace(NODE_PREFIX, ASYNC_PREFIX) + "&" + ASYNC_DEL + "&" + current,
                            key, 30L, TimeUnit.SECONDS);
                    messageCount++;
                }
                log.info("发送同步消息 [{}]-[{}]", module, messageCount);
            }
        });
        return inner.deleteCache(keys);
    }

    @Override
    public Set<String> keys(Set<String> prefix) {
        // Only local keys containing "&{" are reported; other local entries are left out.
        return inner.keys(prefix).parallelStream().filter(key -> key.contains("&{")).collect(Collectors.toSet());
    }

    /**
     * 注册模块节点，成功后启动节点同步与模块守护.
     */
    @Override
    public void register(String module) {
        // Unlocked fast check; the task repeats it under the lock, so concurrent calls yield one
        // node and the rest return EXISTS.
        Object o = inner.ops().get(NODE_PREFIX + module);
        if (o == null) {
            Future<String> register = group.next().submit(() -> {
                synchronized (lock) {
                    // 模块注册别重复注册了...同模块间
                    if (inner.ops().get(NODE_PREFIX + module) == null) {
                        // 获取一个自增节点
                        Long moduleId = redis.ops().incr(NODE_PREFIX + module);
                        // Ids come from one redis counter shared by every process using the same
                        // redis, so the first node of "orders" is "node&orders&1", the next
                        // "node&orders&2".
                        String node = NODE_PREFIX + module + "&" + moduleId;
                        // The node key expires after 15 minutes unless guard keeps refreshing it.
                        redis.setCache(node, String.valueOf(System.currentTimeMillis()), 15L, TimeUnit.MINUTES);
                        inner.ops().put(NODE_PREFIX + module, node);
                        return node;
                    }
                    return EXISTS;
                }
            });
            register.addListener(future -> {
                // The listener runs after the task finished, so the timed get returns without
                // waiting; only a newly created node starts polling and refreshing.
                String node = (String) future.get(5, TimeUnit.SECONDS);
                if (!EXISTS.equals(node)) {
                    log.info("模块 [{}] 注册成功", node);
                    async(node);
                    guard(node);
                }
            });
        }
    }

    /**
     * 启动一个守卫线程
     *
     * @param node node
     */
    private void guard(String node) {
        // "node&orders&1".split("&")[1] gives "orders".
        String module = node.split("&")[1];
        log.info("启动 【模块守护】-[{}]", module);
        // After the randomized first delay, refreshes every 5 minutes, about three times per
        // 15-minute TTL; the future is kept in tasks so repeal can cancel it.
        tasks.computeIfAbsent(node, n -> new CopyOnWriteArrayList<>()).add(group.next().scheduleAtFixedRate(() ->
                redis.setCache(node, String.valueOf(System.currentTimeMillis()), 15L, TimeUnit.MINUTES), Commons.randomMinToTargetByCoefficient(5L, 0.25), 5L, TimeUnit.MINUTES));
    }

    @Override
    public void repeal(String module) {
        Object o = inner.ops().get(NODE_PREFIX + module);
        if (o == null) {
            log.info("模块 [{}] 不存在，注销失败", module);
        } else {
            Future<String> repeal = group.next().submit(() -> {
                String node = (String) inner.ops().get(NODE_PREFIX + module);
                // Local state is cleared and tasks cancelled only if the redis node key still
                // existed; otherwise DEATH is returned and both tasks keep running.
                if (redis.ops().del(node) > 0) {
                    inner.ops().remove(NODE_PREFIX + module);
                    // cancel(false) does not interrupt a run already in progress.
                    tasks.getOrDefault(node, List.of()).forEach(task -> task.cancel(false));
                    tasks.remove(node);
                    return node;
                }
                return DEATH;
            });
            repeal.addListener(future -> {
                String node = (String) future.getNow();
                if (DEATH.equals(node)) {
                    log.info("模块 [{}] 撤销失败", node);
                } else {
                    log.info("模块 [{}] 已撤销", node);
                }
            });
        }
    }

    @Override
    public void async(String node) {
        log.info("启动 【节点同步】-[{}]", node);
        tasks.computeIfAbsent(node, n -> new CopyOnWriteArrayList<>()).add(group.next().scheduleAtFixedRate(() -> {
            // Node "node&orders&1" polls keys matching "async&orders&1&*".
            Set<String> async = redis.ops().keys(node.replace(NODE_PREFIX,ASYNC_PREFIX) + "&*");
            for (String sync : async) {
                log.info("模块 [{}] 正在同步...", node);
                String key = redis.ops().get(sync);
                // 同步消息的键形如 async&模块&节点ID&操作&时间
                String ops = sync.split("&")[3];
                if (ops.equals(ASYNC_DEL)) {
                    // A delete message removes only the local entry; redis was already updated by
                    // the sender.
                    inner.ops().remove(key);
                } else if (ops.equals(ASYNC_SET)) {
                    asyncInner(key);
                }
            }
            if (async.size() > 0) {
                // Only the message keys handled in this pass are deleted, so keys arriving during
                // the loop wait for the next run.
                redis.ops().del(async.toArray(new String[0]));
            }
        }, 3L, 3L, TimeUnit.SECONDS));
    }

    @Override
    public void mappingKey(String key, EasyCacheKey easyCacheKey) {
        map.put(key,easyCacheKey);
    }

    @Override
    public EasyCacheKey removeKey(String key) {
        // Returns the mapping without removing it, so repeated sets of one key keep working.
        return map.get(key);
    }

    /**
     * set inner Cache.
     *
     * @param key key
     */
    private void asyncInner(String key) {
        // Same TTL rules as the typed getCache: -1 stores without expiry, a positive value stores
        // with that many seconds, anything else skips.
        long time = redis.ops().ttl(key);
        if (time == -1) {
            inner.setCache(key, redis.ops().get(key));
        } else if (time > 0) {
            inner.setCache(key, redis.ops().get(key), time, TimeUnit.SECONDS);
        }
    }

    @Override
    public boolean tryLock(String value) {
        // Locking is handled entirely by the redis cache; the local cache plays no part.
        return redis.tryLock(value);
    }

    @Override
    public void unLock(String value) {
        redis.unLock(value);
    }
}
