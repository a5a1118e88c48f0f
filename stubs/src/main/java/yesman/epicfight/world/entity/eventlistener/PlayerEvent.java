/* Stand-in for Epic Fight's player event base: an event a listener may cancel. */
package yesman.epicfight.world.entity.eventlistener;

public abstract class PlayerEvent {
    private boolean canceled;

    public void setCanceled(boolean value) {
        canceled = value;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
