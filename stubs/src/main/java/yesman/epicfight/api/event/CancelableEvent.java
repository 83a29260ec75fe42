// Stand-in for Epic Fight's event base: an event its listeners may cancel.
package yesman.epicfight.api.event;

public abstract class CancelableEvent {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
