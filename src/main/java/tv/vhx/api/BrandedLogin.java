/*
 * Gson result holding a count, which toString renders as plain digits.
 */
package tv.vhx.api;

public class BrandedLogin {
    public int count;

    public String toString() {
        return "" + count;
    }
}
