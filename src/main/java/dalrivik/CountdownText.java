/*
 * Holds one or two value-unit text pairs for a countdown; any pair that is not set stays an empty
 * string.
 */
package dalrivik;

public class CountdownText {
    public String primaryValue = "";
    public String primaryUnit = "";
    public String secondaryValue = "";
    public String secondaryUnit = "";
}
