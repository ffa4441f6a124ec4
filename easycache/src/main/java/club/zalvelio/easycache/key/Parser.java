/*
 * Two-way conversion: coalescence produces the source form, and parse rebuilds a target.
 */
package club.zalvelio.easycache.key;

public interface Parser<S, T> {
    S coalescence();

    T parse(S sources);
}
