/*
 * Stand-in for a cast device and Play services' session handling under Robolectric: it keeps the
 * session listeners that the app adds, and startSession/endSession tell them that a device
 * connected or left, as Play services does when the user picks a device in the cast dialog.
 */
package net.zalmeza.telestense.host;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

@Implements(SessionManager.class)
public class ShadowSessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    @Implementation
    @SuppressWarnings("unchecked")
    protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    @Implementation
    protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
        listeners.remove(listener);
    }

    @Implementation
    protected CastSession getCurrentCastSession() {
        return current;
    }

    /** A cast device connects. Its session has no Play services behind it, so no remote client. */
    public CastSession startSession() throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        current = (CastSession) ((Unsafe) field.get(null)).allocateInstance(CastSession.class);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(current, "stand-in");
        }
        return current;
    }

    /** The cast device leaves. */
    public void endSession() {
        CastSession ended = current;
        current = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(ended, 0);
        }
    }
}
