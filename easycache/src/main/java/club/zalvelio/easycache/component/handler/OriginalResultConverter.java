/*
 * Result converter that passes every object through unchanged.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.component.ResultConverter;

public class OriginalResultConverter implements ResultConverter {
    @Override
    public Object conversion(Object object) {
        return object;
    }
}
