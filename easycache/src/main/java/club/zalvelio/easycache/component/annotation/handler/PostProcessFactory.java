/*
 * Holds the process-wide registries of post-processors in static concurrent collections, one keyed
 * by processor class and one for processors applied globally.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.PostProcess;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PostProcessFactory {
    /**
     * 按类型登记的处理者
     */
    public static Map<Class<? extends PostProcess>,PostProcess> acpps = new ConcurrentHashMap<>();
    /**
     * 全局处理者
     */
    public static Set<PostProcess> overall = ConcurrentHashMap.newKeySet();

}
