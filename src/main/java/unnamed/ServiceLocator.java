/*
 * A weak-reference callback registry: components register as Listener, and senders call a proxy
 * that passes each method call on to every live implementation. The static list of references and
 * the queue of deferred calls are both guarded by the class lock. Listener code always runs after
 * that lock is released. A call made through a required proxy that finds no receiver waits in the
 * queue until a matching listener registers.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry that all callbacks go through. Listeners are held weakly. get returns a proxy of the
 * interface that calls every live listener implementing it, in registration order. Safe to use
 * from any thread; the listeners run on the calling thread.
 */
public class ServiceLocator {

    /**
     * Weak references let a registered screen be garbage collected even if it never unregisters.
     */
    private static final List<ListenerRef> listeners = new ArrayList<ListenerRef>();

    /**
     * Calls made through a required proxy while no listener implemented its type, each {type,
     * method, args}. The next listener of that type to register receives them.
     */
    private static final List<Object[]> deferred = new ArrayList<Object[]>();

    /**
     * A second registration of the same listener is ignored. A new listener first receives the
     * deferred calls of its type.
     */
    public static void register(Listener listener) {
        // Calls to replay are gathered under the lock but run after it is released, so a slow
        // listener does not hold up other threads.
        List<Object[]> due = new ArrayList<Object[]>();
        synchronized (ServiceLocator.class) {
            for (ListenerRef ref : listeners) {
                // Identity check against the existing entries; a duplicate entry would receive
                // every call twice.
                if (ref.refersTo(listener)) {
                    return;
                }
            }
            listeners.add(new ListenerRef(new WeakReference(listener)));
            // A listener implementing several types takes the deferred calls of each type, in
            // queued order. They are removed so no later listener replays them.
            for (Iterator<Object[]> i = deferred.iterator(); i.hasNext(); ) {
                Object[] call = i.next();
                if (((Class<?>) call[0]).isInstance(listener)) {
                    due.add(call);
                    i.remove();
                }
            }
        }
        for (Object[] call : due) {
            try {
                ((Method) call[1]).invoke(listener, (Object[]) call[2]);
            } catch (Exception e) {
                // Any failure of a replayed call, including the listener's own exception, surfaces
                // wrapped in IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Also drops the references whose listener has been collected.
     */
    public static synchronized void unregister(Listener listener) {
        for (Iterator<ListenerRef> i = listeners.iterator(); i.hasNext(); ) {
            ListenerRef ref = i.next();
            if (ref.refersTo(listener) || ref.get() == null) {
                i.remove();
            }
        }
    }

    /**
     * Returns a fresh list, so callers can iterate it without the lock; a collected entry gives
     * null, which isInstance rejects.
     */
    private static synchronized List<Listener> find(Class<?> type) {
        List<Listener> result = new ArrayList<Listener>();
        for (ListenerRef ref : listeners) {
            Listener listener = ref.get();
            if (type.isInstance(listener)) {
                result.add(listener);
            }
        }
        return result;
    }

    public static boolean has(Class<?> type) {
        return !find(type).isEmpty();
    }

    public static <T> T get(Class<T> type) {
        return get(type, false);
    }

    /**
     * A call with no listener returns null, false or 0; with required set, it is also kept for the
     * next listener of the type that registers (a paused screen registers again when it resumes).
     */
    public static <T> T get(final Class<T> type, final boolean required) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString are answered by the handler itself and are
                        // never passed to listeners.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        List<Listener> targets;
                        synchronized (ServiceLocator.class) {
                            targets = find(type);
                            // The empty check and the queueing happen within one hold of the lock,
                            // so a register call on another thread cannot slip in between and miss
                            // the call.
                            if (required && targets.isEmpty()) {
                                deferred.add(new Object[] {type, method, args});
                            }
                        }
                        Object result = null;
                        for (Listener listener : targets) {
                            try {
                                // With several listeners, the return value of the last one wins.
                                result = method.invoke(listener, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapped so callers see the listener's own exception; any
                                // remaining listeners are then skipped.
                                throw e.getCause();
                            }
                        }
                        Class<?> returnType = method.getReturnType();
                        // A one-element array of the primitive type holds its default value, 0 for
                        // int and false for boolean, so an unanswered call never unboxes null.
                        if (result == null && returnType.isPrimitive() && returnType != void.class) {
                            result = Array.get(Array.newInstance(returnType, 1), 0);
                        }
                        return result;
                    }
                }));
    }
}
