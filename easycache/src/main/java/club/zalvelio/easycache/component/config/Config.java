/*
 * Text key names, kept in static fields that are not final, so reassigning one changes it
 * everywhere.
 */
package club.zalvelio.easycache.component.config;

public class Config {
    public static String MODULE = "module";
    public static String CONTEXT = "context";
    public static String CONTEXT_NAME = "context_name";
    public static String CONTEXT_GET = "get";
}
