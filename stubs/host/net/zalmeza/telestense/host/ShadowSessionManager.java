/*
 * Stand-in for a cast device and Play services' session handling under Robolectric: it keeps the
 * session listeners that the app adds, and startSession/endSession tell them that a device
 * connected or left, as Play services does when the user picks a device in the cast dialog. A
 * session's remote media client hands what the app loads to the device, which keeps it as the
 * queue it plays.
 */
package net.zalmeza.telestense.host;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

@Implements(SessionManager.class)
public class ShadowSessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    /** What the device plays: the queue that the app loaded last in the current session. */
    public final List<MediaQueueItem> queue = new ArrayList<>();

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

    /** A cast device connects; its session's remote media client loads onto this device. */
    public CastSession startSession() throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        current = (CastSession) unsafe.allocateInstance(CastSession.class);
        DeviceClient client = (DeviceClient) unsafe.allocateInstance(DeviceClient.class);
        client.device = this;
        for (Field member : CastSession.class.getDeclaredFields()) {
            if (member.getType() == RemoteMediaClient.class) {
                member.setAccessible(true);
                member.set(current, client);
            }
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(current, "stand-in");
        }
        return current;
    }

    /** The cast device leaves, and plays the app's queue no more. */
    public void endSession() {
        CastSession ended = current;
        current = null;
        queue.clear();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(ended, 0);
        }
    }

    /** The session's remote media client, with no Play services behind it: it talks to this device directly. */
    static class DeviceClient extends RemoteMediaClient {
        private ShadowSessionManager device;

        private DeviceClient() {
            super(null);
        }

        /** Loads the items onto the device, which plays them in place of what it played. */
        @Override
        public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
            device.queue.clear();
            device.queue.addAll(Arrays.asList(items));
            return null;
        }
    }
}
