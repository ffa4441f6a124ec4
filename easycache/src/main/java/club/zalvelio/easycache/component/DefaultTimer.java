/*
 * Mutable Timer that holds an amount and a TimeUnit. millis() converts the pair on every call, so
 * a setter call takes effect at once. The nested Builder starts from seconds and a time of 0.
 */
package club.zalvelio.easycache.component;

import java.util.concurrent.TimeUnit;

public class DefaultTimer implements Timer {
    private long time ;
    private TimeUnit timeUnit;

    public DefaultTimer(long time, TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        this.time = time;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long millis() {
        // For example, time 72 with HOURS gives 259200000 ms. TimeUnit.toMillis saturates at
        // Long.MAX_VALUE rather than overflowing.
        return timeUnit.toMillis(time);
    }

    /**
     * A package-private builder, so only code in this package can use it. Each setter returns the
     * builder so calls can be chained.
     */
    static class Builder {
        private long time;
        private TimeUnit timeUnit = TimeUnit.SECONDS;

        public Builder setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }
        public Timer build(){
            return new DefaultTimer(time,timeUnit);
        }
    }
}
