/*
 * Accumulates a hash starting at 1: each append multiplies by 31 and adds the value's hash,
 * counting null as 0 and booleans as 1 or 0.
 */
package signin.cache;

public class HashBuilder {

    private int hash = 1;

    public HashBuilder append(Object obj) {
        hash = hash * 31 + (obj == null ? 0 : obj.hashCode());
        return this;
    }

    public final HashBuilder appendBoolean(boolean value) {
        this.hash = this.hash * 31 + (value ? 1 : 0);
        return this;
    }

    public int build() {
        return this.hash;
    }
}
