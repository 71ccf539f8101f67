/*
 * Holds two public, mutable objects compared by value. Two pairs are equal when each member is
 * equal or both are null. Changing a member of a pair used as a hash key changes its hash.
 */
package unnamed;

public class Pair {
    public Object first;
    public Object second;

    public Pair() {
        super();
    }

    public Pair(Object o1, Object o2) {
        first = o1;
        second = o2;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: first with hash 2 and second null gives (31·1+2)·31+0 = 1023.
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        return prime * result + ((second == null) ? 0 : second.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means a subclass instance never equals a plain Pair, which keeps
        // equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        Pair other = (Pair) obj;
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        return true;
    }
}
