/*
 * Wraps a listener either directly or through a WeakReference, behind the same get and refersTo
 * calls. In the weak form, get() returns null once the listener has been collected. The hash is
 * captured at construction, so it stays fixed after that.
 */
package unnamed;

import java.lang.ref.WeakReference;

/**
 * Holder for  either weak/strong reference to the listener.
 */
class ListenerRef {
    private final WeakReference weakRef;
    private final Listener strongRef;
    Exception creationTrace;
    private int hash;

    public ListenerRef(Listener strongRef) {
        Preconditions.requireNonNull(strongRef);
        this.strongRef = strongRef;
        weakRef = null;
        // An exception that is created but never thrown; its stack trace records where this
        // reference was made.
        creationTrace = new Exception();
        this.hash = strongRef.hashCode();
    }

    public ListenerRef(WeakReference weakRef) {
        Preconditions.requireNonNull(weakRef);
        this.weakRef = weakRef;
        strongRef = null;
        creationTrace = new Exception();
        // The reference must still point to a listener here; one that is already cleared makes
        // get() return null and hashCode() throw NullPointerException.
        this.hash= weakRef.get().hashCode();
    }

    public boolean refersTo(Listener arg) {
        // Once a weak listener is collected, get() returns null, so refersTo(null) then returns
        // true.
        if (weakRef != null)
            return weakRef.get() == arg;
        else
            return strongRef == arg;
    }

    public boolean isWeak() {
        return weakRef != null;
    }

    /**
     * Only the weak form can be cleared; a strong reference keeps its listener until this object
     * itself is dropped.
     */
    public void clear() {
        if (weakRef != null)
            weakRef.clear();
    }

    public Listener get() {
        return (weakRef != null) ? (Listener) weakRef.get() : strongRef;
    }

}
