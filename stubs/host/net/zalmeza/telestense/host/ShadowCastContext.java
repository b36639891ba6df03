/*
 * Stand-in for Google Play services' side of Cast under Robolectric, where Play services (a host
 * program) is missing and CastContext cannot initialize. Like Play services it reads the options
 * provider named in the manifest; the CastContext it hands out has a SessionManager whose sessions
 * a stand-in cast device starts and ends (ShadowSessionManager).
 */
package net.zalmeza.telestense.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(CastContext.class)
public class ShadowCastContext {
    private static CastContext instance;
    private static SessionManager sessionManager;
    private static CastOptions options;

    @Implementation
    protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
    }

    @Implementation
    public static CastContext getSharedInstance(Context context) throws Exception {
        if (instance == null) {
            Context app = context.getApplicationContext();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            OptionsProvider provider = (OptionsProvider) Class.forName(
                    info.metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY)).getDeclaredConstructor().newInstance();
            options = provider.getCastOptions(app);
            instance = ReflectionHelpers.callConstructor(CastContext.class,
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(CastOptions.class, options),
                    ClassParameter.from(List.class, provider.getAdditionalSessionProviders(app)));
            sessionManager = new SessionManager(null, app);
        }
        return instance;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes that the cast button offers: devices that run the options' receiver. */
    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()))
                .build();
    }

    @Resetter
    public static void reset() {
        instance = null;
        sessionManager = null;
        options = null;
    }
}
