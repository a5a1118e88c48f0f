/* Stand-in for Forge's event base class (eventbus 6): cancel flag, nothing else. */
package net.minecraftforge.eventbus.api;

/**
 * No getResult or setResult here, unlike Forge's Event.
 */
public class Event {
    private boolean canceled;

    public Event() {
    }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class) || isSuperCancelable(getClass());
    }

    private static boolean isSuperCancelable(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (cancel && !isCancelable()) {
            throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        }
        canceled = cancel;
    }
}
