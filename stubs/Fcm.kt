// Stands in for Firebase's token service, which can't be had here either: a Robolectric shadow of
// FirebaseMessaging that hands out this device's push token, and rotates it as Firebase may. Run with it as the start command and
// the tests do: @Config(shadows = [FakeFcm::class], instrumentedPackages = ["com.google.firebase.messaging"]).
package stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/** FirebaseMessaging with this device's token and no Google servers behind it. */
@Implements(FirebaseMessaging::class)
class FakeFcm {
    @Implementation fun getToken(): Task<String> = Tasks.forResult(token)

    companion object {
        const val TOKEN = "device-1"

        /** This device's current token: [TOKEN] until Firebase rotates it. */
        var token = TOKEN

        /** Firebase rotates this device's token and hands the new one to the app's messaging service. */
        fun rotate(service: FirebaseMessagingService, new: String) {
            token = new
            service.onNewToken(new)
        }

        /** An instance no constructor made, given its shadow as Robolectric's constructors do. */
        @JvmStatic @Implementation fun getInstance(): FirebaseMessaging =
            Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
                .let { it.javaClass.getMethod("allocateInstance", Class::class.java).invoke(it, FirebaseMessaging::class.java) as FirebaseMessaging }
                .also { ReflectionHelpers.callInstanceMethod<Unit>(it, "\$\$robo\$init") }
    }
}
