// Stand-in for greenrobot EventBus 2.x (obfuscated name): hands on to the default
// de.greenrobot.event.EventBus, so handlers are public onEvent/onEventMainThread/... methods.
package a.a.a;

public class c_2 {

    private static final c_2 DEFAULT = new c_2(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    private c_2(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    /** getDefault(). */
    public static c_2 a() {
        return DEFAULT;
    }

    /** register(subscriber): throws as EventBus does when the subscriber has no handler. */
    public void a(Object subscriber) {
        bus.register(subscriber);
    }

    /** unregister(subscriber): nothing happens for a subscriber that is not registered. */
    public void b(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /** post(event). */
    public void c(Object event) {
        bus.post(event);
    }
}
