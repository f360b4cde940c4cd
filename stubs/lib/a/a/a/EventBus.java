// Stand-in for greenrobot EventBus under its readable name: the same bus as a.a.a.c_2.
package a.a.a;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        c_2.a().c(event);
    }
}
